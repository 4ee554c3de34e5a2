/*
 * Sets up DataEvent handling on a session and answers requests with a status through SendTask.
 * handle binds this object for DataEvent on the session carried by the event payload, then
 * registers two codecs. sendSuccess and sendFailure override the superclass and answer a request
 * id through a SendTask.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ErrorAwareHandlerSet
	extends DeleteFileHandler
{

	//~ Static fields/initializers /////////////////////////////////////////////

    private static final String[] strings = { decodeToString(decodeToChars("")),
                                              decodeToString(decodeToChars("")),
                                              decodeToString(decodeToChars(""))
    };
	/**
	 * Static, so every instance registers the same two codec objects on each session.
	 */
	private static final MessageCodec5[] handlers = new MessageCodec5[]
																				   {
																				   new Frame13Codec(),
																				   new ExtendedMessageCodec()
																				   };

	//~ Methods ////////////////////////////////////////////////////////////////

	@Override
	public void handle(PayloadEvent2 anEvent)
	{
		ClientSessionContext context = anEvent.getPayload();
		context.bind(DataEvent.class, this);

		registerAll(context, handlers);
	}

	@Override
	protected void sendSuccess(ClientSessionContext aContext, long aRequest)
	{
		// Success carries status 0 and empty texts.
		new SendTask(aContext, aRequest, 0, "", "").fire();
	}

	@Override
	protected void sendFailure(ClientSessionContext aContext, long aRequest,
		Throwable aThrowable)
	{
		// A HandleException gets status 3 with strings[0]. Any other throwable gets status 4 with
		// strings[2]. Both carry strings[1] as the last text.
		if(aThrowable instanceof HandleException)
		{
			new SendTask(aContext, aRequest, 3, strings[0], strings[1]).fire();
		}
		else
		{
			new SendTask(aContext, aRequest, 4, strings[2], strings[1]).fire();
		}
	}




    /**
     * A single-character input gets one XOR here before decodeToString applies its keys.
     */
    private static char[] decodeToChars(String s)
    {
        char chars[] = ((s).toCharArray());

        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 87);
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index modulo 5, then interns
     * the string.
     */
    private static String decodeToString(char[] chars)
    {
        char key[];
        int counter = 0;
        for (int length = chars.length; length > counter; counter++)
        {
            char[] tmp = chars;
            int tmpIdx = counter;

            switch (counter % 5)
            {
                case 0:
                    key = new char[]{47};
                    break;
                case 1:
                    key = new char[]{41};
                    break;
                case 2:
                    key = new char[]{85};
                    break;
                case 3:
                    key = new char[]{42};
                    break;
                default:
                    key = new char[]{87};
                    break;
            }

            tmp[tmpIdx] = (char) (tmp[tmpIdx] ^ key[0]);
        }
        return new String(chars).intern();
    }
}
