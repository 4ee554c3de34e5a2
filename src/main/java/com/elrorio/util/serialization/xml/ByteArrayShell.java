package com.elrorio.util.serialization.xml;

import com.elrorio.util.Base64Format;
import java.io.Serializable;

/**
 * Bytes wrapped as a bean, so that XML serialization writes them as Base64 text.
 */
public class ByteArrayShell implements Serializable {

    private byte[] data = new byte[0];

    public ByteArrayShell() {
    }

    public ByteArrayShell(byte[] data) {
        this.data = data.clone();
    }

    /** @param data the bytes as Base64 text */
    public ByteArrayShell(String data) {
        setData(data);
    }

    /** @return the bytes as Base64 text */
    public String getData() {
        return Base64Format.formatData(data);
    }

    public void setData(String data) {
        this.data = Base64Format.parseData(data);
    }

    public byte[] toByteArray() {
        return data.clone();
    }

}
