/*
 * Holds the settings of a PAM authentication service, a debug flag and an account template name,
 * which the factory turns into a PamAuthenticationService and back again.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;

public class PamAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    private boolean debugEnabled;
    private String accountTemplate;
    /**
     * Public, static and mutable; PamAuthenticationService reads it at the start of each
     * AccountRequest it handles.
     */
    public static boolean eventFlipEnabled;
    private static final String description;

    public PamAuthenticationServiceDescriptor(boolean debugEnabled, String accountTemplate) {
        super();
        setDebugEnabled(debugEnabled);
        setAccountTemplate(accountTemplate);
    }

    /**
     * Leaves debugEnabled false and accountTemplate null, Java's field defaults.
     */
    public PamAuthenticationServiceDescriptor() {
    }

    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public String getAccountTemplate() {
        return this.accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    @Override
    public String toString() {
        return description;
    }

    static {
        // Decoded once at class initialisation and returned by every toString call.
        description = decodeString(toCharsXor(""));
    }



    private static char[]toCharsXor(String s) {
        char[] array = s.toCharArray();
        if(array.length==1) array[0]^='t';
        return array;
    }

    private static String decodeString(char[]s) {
        // Each char is XORed in place with a key picked by its index modulo 5, and the result is
        // interned.
        int l = s.length;
        for(int i=0; i<l; i++) {
            switch (i % 5) {case 0: s[i]^='#';break;case 1: s[i]^='H';break;case 2: s[i]^='s';break;case 3: s[i]^='|';break;default: s[i]^='t';break;}
        }
        return new String(s).intern();
    }
}
