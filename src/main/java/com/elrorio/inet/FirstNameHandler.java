/*
 * Lets ExceptionResultFactory recognise an ItemListMessage that carries names, and keeps the key
 * of its first name.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;

public class FirstNameHandler extends ExceptionResultFactory
{

    @Override
    protected boolean hasNames(ProtocolMessage msg)
    {
        // The exact class match rejects subclasses of ItemListMessage, and the length check keeps
        // index 0 valid when storeName runs afterwards.
        return msg.getClass().equals(ItemListMessage.class) && ((ItemListMessage) msg).getNames().length > 0;
    }

    @Override
    protected void storeName(ProtocolMessage msg)
    {
        encodedName = ((ItemListMessage) msg).getNames()[0].getKey();
    }

}
