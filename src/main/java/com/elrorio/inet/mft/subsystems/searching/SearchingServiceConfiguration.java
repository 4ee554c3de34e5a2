/*
 * Mutable holder for search settings: an indexing period plus four flags that choose whether the
 * file index is refreshed on upload or rename and whether the account or group index is refreshed
 * on update. The full constructor passes every value through the setters, while the no-argument
 * constructor leaves the period null and every flag false, so readers of getIndexingPeriod must
 * handle null. toString joins entries of a static text table, built once when the class loads,
 * with the current field values and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.searching;

public class SearchingServiceConfiguration {
    /**
     * toString reads these entries in the order 1, 2, 4, 3, 0, each placed before the field it
     * labels.
     */
    private static final String[] strings = {decode(encodedChars("")),
            decode(encodedChars("")),
            decode(encodedChars("")),
            decode(encodedChars("")),
            decode(encodedChars(""))};

    /**
     * Held as a Long, so it can be null, which the no-argument constructor leaves in place.
     */
    private Long indexingPeriod;
    private boolean updateFileIndexUponUpload;
    private boolean updateFileIndexUponRename;
    private boolean updateAccountIndexUponUpdating;
    private boolean updateGroupIndexUponUpdating;

    /**
     * No value is checked: a null, zero or negative period is stored as given.
     */
    public SearchingServiceConfiguration(Long indexingPeriod, boolean updateFileIndexUponUpload, boolean updateFileIndexUponRename,
                                         boolean updateAccountIndexUponUpdating, boolean updateGroupIndexUponUpdating) {
        this.setIndexingPeriod(indexingPeriod);
        this.setUpdateFileIndexUponUpload(updateFileIndexUponUpload);
        this.setUpdateFileIndexUponRename(updateFileIndexUponRename);
        this.setUpdateAccountIndexUponUpdating(updateAccountIndexUponUpdating);
        this.setUpdateGroupIndexUponUpdating(updateGroupIndexUponUpdating);
    }

    /**
     * Leaves indexingPeriod null and every flag false until a setter is called.
     */
    public SearchingServiceConfiguration() {
        
    }

    public Long getIndexingPeriod() {
        return indexingPeriod;
    }

    public void setIndexingPeriod(Long indexingPeriod) {
        this.indexingPeriod = indexingPeriod;
    }

    public boolean isUpdateFileIndexUponUpload() {
        return updateFileIndexUponUpload;
    }

    public void setUpdateFileIndexUponUpload(boolean updateFileIndexUponUpload) {
        this.updateFileIndexUponUpload = updateFileIndexUponUpload;
    }

    public boolean isUpdateFileIndexUponRename() {
        return updateFileIndexUponRename;
    }

    public void setUpdateFileIndexUponRename(boolean updateFileIndexUponRename) {
        this.updateFileIndexUponRename = updateFileIndexUponRename;
    }

    public boolean isUpdateAccountIndexUponUpdating() {
        return updateAccountIndexUponUpdating;
    }

    public void setUpdateAccountIndexUponUpdating(boolean updateAccountIndexUponUpdating) {
        this.updateAccountIndexUponUpdating = updateAccountIndexUponUpdating;
    }

    public boolean isUpdateGroupIndexUponUpdating() {
        return updateGroupIndexUponUpdating;
    }

    public void setUpdateGroupIndexUponUpdating(boolean updateGroupIndexUponUpdating) {
        this.updateGroupIndexUponUpdating = updateGroupIndexUponUpdating;
    }

    @Override
    public String toString() {
        // String concatenation prints a null period as the text null, so this works on an unset
        // configuration; for example, a period of 60000 with flags true, false, true, false gives
        // the table texts interleaved with 60000, true, false, true, false, then }.
        return SearchingServiceConfiguration.strings[1] + this.indexingPeriod + SearchingServiceConfiguration.strings[2] + this.updateFileIndexUponUpload + SearchingServiceConfiguration.strings[4] + this.updateFileIndexUponRename + SearchingServiceConfiguration.strings[3] + this.updateAccountIndexUponUpdating + SearchingServiceConfiguration.strings[0] + this.updateGroupIndexUponUpdating + '}';
    }

    /**
     * Flips a single-character input with a fixed char; longer or empty input is returned
     * unchanged.
     */
    private static char[] encodedChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= ' ';
        }
        return charArray;
    }

    // Removes the rotating XOR mask from an encoded string
    private static String decode(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            final char c = array[i];
            int n = 0;
            // The mask repeats every five positions; index 6 uses the same constant as index 1.
            switch (i % 5) {
                case 0: {
                    n = 86;
                    break;
                }
                case 1: {
                    n = 121;
                    break;
                }
                case 2: {
                    n = 33;
                    break;
                }
                case 3: {
                    n = 112;
                    break;
                }
                default: {
                    n = 32;
                    break;
                }
            }
            array[i] = (char)(c ^ n);
        }
        // Interning returns the shared String instance for equal text.
        return new String(array).intern();
    }
}
