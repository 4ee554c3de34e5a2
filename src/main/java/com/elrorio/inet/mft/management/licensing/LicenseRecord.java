/*
 * Keeps license fields in Settings, each stored under its own key. Name, company and email pass
 * through Assert.isValidString. An absent note or expiry date is stored as a sentinel string, so
 * the setters always store a string. The five-argument constructor fills every key through the
 * setters, and the getters turn sentinels back into null.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.Settings;
import com.elrorio.util.Assert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseRecord extends Settings {

    private static final String dateFormat = decode(xorChars(""));
    private static final String nullValue = decode(xorChars(""));
    private static final String emptyValue = decode(xorChars(""));
    private static final String nameKey = decode(xorChars(""));
    private static final String companyKey = decode(xorChars(""));
    private static final String emailKey = decode(xorChars(""));
    private static final String noteKey = decode(xorChars(""));
    private static final String expiryDateKey = decode(xorChars(""));


    public static int runCounter = 0;

    public LicenseRecord(String name, String company, String email, String note, Date expiryDate) {
        setName(name);
        setCompany(company);
        setEmail(email);
        setNote(note);
        setExpiryDate(expiryDate);
    }

    /**
     * Builds from existing Settings without running the setters, so these values skip the checks
     * and sentinel mapping done on write.
     */
    public LicenseRecord(Settings settings) {
        super(settings);
    }

    public LicenseRecord() {
        super();
    }

    public String getName() {
        return (String)getValue(nameKey);
    }

    public void setName(String name) {
        // Validity is decided by Assert.isValidString before the value is stored.
        Assert.isValidString(name);
        setValue(nameKey, name);
    }

    public String getCompany() {
        return (String)getValue(companyKey);
    }

    public void setCompany(String company) {
        Assert.isValidString(company);
        setValue(companyKey, company);
    }

    public String getEmail() {
        return (String)getValue(emailKey);
    }

    public void setEmail(String email) {
        Assert.isValidString(email);
        setValue(emailKey, email);
    }

    /**
     * Both a missing key and the emptyValue sentinel read as null, so setNote(null) followed by
     * getNote() returns null.
     */
    public String getNote() {
        String note = (String)getValue(noteKey);
        if (note == null || emptyValue.equals(note)) {
            note = null;
        }
        return note;
    }

    public void setNote(String note) {
        // A note whose text equals emptyValue is stored the same way as no note, so the two cannot
        // be told apart later.
        if (note == null || emptyValue.equals(note)) {
            note = emptyValue;
        }
        setValue(noteKey, note);
    }

    /**
     * Text that does not parse returns null without an error, the same as an absent date; a new
     * formatter is built on each call.
     */
    public Date getExpiryDate() {
        String dateStr = (String)getValue(expiryDateKey);
        Date date = null;
        try {
            if (dateStr != null && !nullValue.equals(dateStr)) {
                date = new SimpleDateFormat(dateFormat).parse(dateStr);
            }
        } catch (ParseException ignore) {
        }
        return date;
    }

    public void setExpiryDate(Date date) {
        // Only what the dateFormat pattern keeps survives a store and read; any finer detail of
        // the Date is lost.
        setValue(expiryDateKey, date != null ? new SimpleDateFormat(dateFormat).format(date) : nullValue);
    }

    /**
     * Only one-character input gets the 0x6d XOR before decode applies its five-value key.
     */
    private static char[] xorChars(String str){
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    // XOR-decodes a string constant in place with a five-value key.
    private static String decode(char[] chars){
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x04;
                case 1 -> 0x74;
                case 2 -> 0x21;
                case 3 -> 0x11;
                default -> 0x6d;
            };
        }
        return (new String(chars)).intern();
    }

}
