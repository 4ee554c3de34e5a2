/*
 * Serializes the license message, type 17, in this order: name, company, email and note as
 * length-prefixed strings, then the optional expiry date as a length-prefixed byte block, then the
 * allowed descriptor classes by name, then two flags, and last the network interfaces through
 * XmlObjectAssembler. restore reads the same sequence back, rebuilds the LicenseRecord and then
 * the message. Two optional values are encoded as emptiness: a null note is sent as an empty
 * string and a null date as zero bytes, and the reader turns both back into null. Descriptor
 * classes are resolved with Class.forName, so each named class has to be loadable where the
 * message is restored.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.UInt32;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.LicenseRecord;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class LicenseMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Computed once at class load and passed as the text argument to every string read and write
     * here.
     */
    private static final String assemblerName = decodeString(prepareChars(""));

    public int getMessageType() {
        return 17;
    }

    public Class getMessageClass() {
        return LicenseMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream os) throws IOException {
        // A message of any other type makes this cast throw ClassCastException.
        LicenseMsg lmsg = (LicenseMsg) msg;

        LicenseRecord license = lmsg.getLicense();
        // Name, company and email are written as returned, with no substitute for null; only the
        // note gets one below.
        LengthPrefixedIO.writeString(license.getName(), assemblerName, os);
        LengthPrefixedIO.writeString(license.getCompany(), assemblerName, os);
        LengthPrefixedIO.writeString(license.getEmail(), assemblerName, os);

        String note = license.getNote();
        // A null note goes out as an empty string, which restore turns back into null.
        LengthPrefixedIO.writeString(note != null ? note : "", assemblerName, os);
        // The date travels as its own length-prefixed block, so a missing date costs only the
        // prefix.
        LengthPrefixedIO.writeBytes(storeDate(license.getExpiryDate()), os);

        // The descriptors must be written before the two flags, because restore reads them in that
        // order.
        storeDescriptors(lmsg.getAllowedDescriptors(), os);
        BooleanValue.writeFlag(lmsg.isClientKeysAllowed(), os);
        BooleanValue.writeFlag(lmsg.isAccountQuotaAllowed(), os);
        // The interfaces come last; restore casts whatever XmlObjectAssembler returns to
        // NetworkInterfaceInfo[].
        XmlObjectAssembler.store(lmsg.getInterfaces(), os);
    }

    public ManagerMsg restore(ClientSessionContext ctx, long id, InputStream is) throws IOException {
        String name = LengthPrefixedIO.readString(is, assemblerName);
        String company = LengthPrefixedIO.readString(is, assemblerName);
        String email = LengthPrefixedIO.readString(is, assemblerName);
        String note = LengthPrefixedIO.readString(is, assemblerName);
        // An empty block means no expiry date, and restoreDate then returns null.
        Date expiryDate = restoreDate(LengthPrefixedIO.readBytes(is));

        // Every empty note becomes null here, so a note that was empty rather than null on the
        // sending side also arrives as null.
        LicenseRecord license = new LicenseRecord(name, company, email, note.length() > 0 ? note : null, expiryDate);
        Class[] descriptors = restoreDescriptors(is);

        boolean clientKeysAllowed = BooleanValue.readFlag(is);
        boolean accountQuotaAllowed = BooleanValue.readFlag(is);

        // The cast throws ClassCastException if the XML payload restores to some other type.
        NetworkInterfaceInfo[] interfaces = (NetworkInterfaceInfo[])XmlObjectAssembler.restore(is);

        return new LicenseMsg(ctx, id, license, descriptors, clientKeysAllowed, accountQuotaAllowed, interfaces);
    }

    private byte[] storeDate(Date date) {
        // No date is encoded as an empty array, which restoreDate maps back to null.
        if(date == null) {
            return new byte[0];
        }
        // Eight bytes hold the millisecond value from getTime with the most significant byte
        // first; for example, getTime() of 258 gives 00 00 00 00 00 00 01 02.
        byte[] bytes = new byte[8];
        new BigEndianBits().putLong(date.getTime(), bytes, 0);
        return bytes;
    }

    private Date restoreDate(byte[] bytes) {
        // Any non-empty array is read back as a big-endian long from offset 0, which undoes
        // storeDate.
        return bytes.length > 0 ? new Date(new BigEndianBits().getLong(bytes, 0)) : null;
    }

    private void storeDescriptors(Class[] descriptors, OutputStream os) throws IOException {
        // The count is written as an unsigned 32-bit value, followed by each class's fully
        // qualified name from getName.
        UInt32.writeUInt32((long)descriptors.length, os);
        for(int i = 0; i < descriptors.length; i++) {
            LengthPrefixedIO.writeString(descriptors[i].getName(), assemblerName, os);
        }
    }

    private Class[] restoreDescriptors(InputStream is) throws IOException {
        try {
            // The unsigned count is narrowed to int, so a count from 2147483648 upward turns
            // negative and the array allocation throws NegativeArraySizeException; a count of 0
            // yields an empty array.
            Class[] descriptors = new Class[(int)UInt32.readUInt32(is)];
            for(int i = 0; i < descriptors.length; i++) {
                // Class.forName loads the class by its name and initializes it, so a class missing
                // on this side ends the read.
                descriptors[i] = Class.forName(LengthPrefixedIO.readString(is, assemblerName));
            }
            return descriptors;
        }
        catch(ClassNotFoundException e) {
            // Only the message of the ClassNotFoundException is kept; the exception itself is not
            // attached as a cause.
            throw new IOException(e.getMessage());
        }
    }

//region Obfuscated
    private static char[] prepareChars(String src) {
        char[] chars = src.toCharArray();
        // Only a one-character input is changed here, before decodeString applies its position-0
        // key.
        if(chars.length == 1) {
            chars[0] ^= 34;
        }
        return chars;
    }

    private static String decodeString(char[] obfuscated) {
        // Each char is XORed in place with one of five keys picked by its index modulo 5, and the
        // result is interned.
        for(int i = 0, n = obfuscated.length; i < n; i++) {
            char c = obfuscated[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 34;
                    break;
            }
            c ^= (char)key;
            obfuscated[i] = c;
        }
        return new String(obfuscated).intern();
    }

//endregion


}
