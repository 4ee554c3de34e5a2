/*
 * Mutable set of eleven boolean options, all false on construction, passed to FileEntry2.open to
 * choose how an entry is opened. Besides the numbered getters and setters, named accessors below
 * read and write the same fields, so several names alias one option. For example, isStrict and
 * isHeavy both read option1, and setExtended and setTruncate both write option2. Setting any alias
 * changes what every other name for that field reports.
 */
package com.elrorio.inet.listing;

public class Node {

    protected boolean option1;
    protected boolean option2;
    protected boolean option3;
    protected boolean option4;
    protected boolean option5;
    protected boolean option6;
    protected boolean option7;
    protected boolean option8;
    protected boolean option9;
    protected boolean option10;
    protected boolean option11;

    public boolean getOption1() {
        return option1;
    }

    public void setOption1(boolean option) {
        this.option1 = option;
    }

    public boolean getOption2() {
        return option2;
    }

    public void setOption2(boolean option) {
        this.option2 = option;
    }

    public boolean getOption3() {
        return option3;
    }

    public void setOption3(boolean option) {
        this.option3 = option;
    }

    public boolean getOption4() {
        return option4;
    }

    public void setOption4(boolean option) {
        this.option4 = option;
    }

    public boolean getOption5() {
        return option5;
    }

    public void setOption5(boolean option) {
        this.option5 = option;
    }

    public boolean getOption6() {
        return option6;
    }

    public void setOption6(boolean option) {
        this.option6 = option;
    }

    public boolean getOption7() {
        return option7;
    }

    public void setOption7(boolean option) {
        this.option7 = option;
    }

    public boolean getOption8() {
        return option8;
    }

    public void setOption8(boolean option) {
        this.option8 = option;
    }

    public boolean getOption9() {
        return option9;
    }

    public void setOption9(boolean option) {
        this.option9 = option;
    }

    public boolean getOption10() {
        return option10;
    }

    public void setOption10(boolean option) {
        this.option10 = option;
    }

    public boolean getOption11() {
        return option11;
    }

    public void setOption11(boolean option) {
        this.option11 = option;
    }

    // The options are the open flags of a file: 1 create new, 2 create or truncate, 3 open existing,
    // 4 open or create, 5 truncate existing, 6 append, 7 append atomically, 8 text mode, 9 block reads,
    // 10 block writes, 11 block deletes. The callers name them as below.

    public boolean isStrict() { return option1; }

    public void setStrict(boolean value) { option1 = value; }

    /**
     * isHeavy returns option1 just as isStrict does, so the two can never differ.
     */
    public boolean isHeavy() { return option1; }

    public boolean isExtended() { return option2; }

    public void setExtended(boolean value) { option2 = value; }

    /**
     * isBalanced is another reader of option2, which either setExtended or setTruncate can write.
     */
    public boolean isBalanced() { return option2; }

    public void setTruncate(boolean value) { option2 = value; }

    /**
     * setRandomAccess and setPreserve both write option3, the option EntryInputStream sets when
     * opening for reading.
     */
    public void setRandomAccess(boolean value) { option3 = value; }

    public void setPreserve(boolean value) { option3 = value; }

    /**
     * option4 is read by isAuthenticated and isBasic and written by setAuthenticated and
     * setCreate; EntryOutputStream sets it when opening for writing.
     */
    public boolean isAuthenticated() { return option4; }

    public void setAuthenticated(boolean value) { option4 = value; }

    public boolean isBasic() { return option4; }

    public void setCreate(boolean value) { option4 = value; }

    /**
     * setCompressed is the only named setter for option6, while option5, option7 and option11 have
     * only numbered accessors.
     */
    public void setCompressed(boolean value) { option6 = value; }

    /**
     * isCustom, setCustom and setLineMode all use option8.
     */
    public boolean isCustom() { return option8; }

    public void setCustom(boolean value) { option8 = value; }

    public void setLineMode(boolean value) { option8 = value; }

    /**
     * setBuffered writes option9 and setFlushOnWrite writes option10, the fields EntryInputStream
     * and EntryOutputStream set.
     */
    public void setBuffered(boolean value) { option9 = value; }

    public void setFlushOnWrite(boolean value) { option10 = value; }
}
