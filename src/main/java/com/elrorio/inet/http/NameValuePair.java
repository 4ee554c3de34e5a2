/*
 * Serializable holder for a name, a value and a secure flag. The flag defaults to false and can be
 * set through the three-argument constructor or setSecure.
 */
package com.elrorio.inet.http;

import java.io.Serializable;

public class NameValuePair implements Serializable {
    private String name;
    private String value;
    private boolean secure = false;

    public NameValuePair (String name, String value) {
        this.name = name;
        this.value = value;
    }

    public NameValuePair (String name, String value, boolean secure) {
        this(name, value);
        this.secure = secure;
    }

    public void setName (String name) {
        this.name = name;
    }

    public void setValue (String value) {
        this.value = value;
    }

    public String getName () {
        return name;
    }

    public String getValue () {
        return value;
    }
    
    /**
     * Compares name and value and ignores secure. It calls getName().equals on the other pair, so
     * a pair whose name is null throws NullPointerException.
     */
    public boolean equals (Object obj) {
        if(obj instanceof NameValuePair) {
            NameValuePair pair = (NameValuePair)obj;
            return (pair.getName().equals(name)&&pair.getValue().equals(value));
        }
        return false;
    }
    
    public boolean getSecure() {
      return secure;
    }
    
    public void setSecure(boolean secure) {
      this.secure = secure;
    }
}
