/*
 * Mutable holder of seven independent boolean flags, each false until set. It enforces no rules
 * between flags, and FileAttribute carries one.
 */
package com.elrorio.inet.listing;

public class ModeFlags {

    /**
     * Each flag has only a getter and a setter here and nothing in this class reads it otherwise,
     * so its meaning comes from the callers.
     */
    private boolean flag1;
    private boolean flag2;
    private boolean flag3;
    private boolean flag4;
    private boolean flag5;
    private boolean flag6;
    private boolean flag7;

    public void setFlag1(boolean flag1) {
        this.flag1 = flag1;
    }

    public boolean getFlag1() {
        return flag1;
    }

    public void setFlag2(boolean flag2) {
        this.flag2 = flag2;
    }

    public boolean getFlag2() {
        return flag2;
    }

    public void setFlag3(boolean flag3) {
        this.flag3 = flag3;
    }

    public boolean getFlag3() {
        return flag3;
    }

    public void setFlag4(boolean flag4) {
        this.flag4 = flag4;
    }

    public boolean getFlag4() {
        return flag4;
    }

    public void setFlag5(boolean flag5) {
        this.flag5 = flag5;
    }

    public boolean getFlag5() {
        return flag5;
    }

    public void setFlag6(boolean flag6) {
        this.flag6 = flag6;
    }

    public boolean getFlag6() {
        return flag6;
    }

    public void setFlag7(boolean flag7) {
        this.flag7 = flag7;
    }

    public boolean getFlag7() {
        return flag7;
    }
}
