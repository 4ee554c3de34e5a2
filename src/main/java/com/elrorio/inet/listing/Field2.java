package com.elrorio.inet.listing;

public class Field2 {

    private boolean flag1;
    private boolean flag2;
    private boolean flag3;
    private boolean flag4;
    private boolean flag5;
    private boolean flag6;
    private boolean flag7;
    private boolean flag8;
    private boolean flag9;
    private boolean flag10;
    private boolean flag11;
    private boolean flag12;
    private boolean flag13;
    private boolean flag14;
    private boolean flag15;
    private boolean flag16;
    private boolean flag17;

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

    public void setFlag8(boolean flag8) {
        this.flag8 = flag8;
    }

    public boolean getFlag8() {
        return flag8;
    }

    public void setFlag9(boolean flag9) {
        this.flag9 = flag9;
    }

    public boolean getFlag9() {
        return flag9;
    }

    public void setFlag10(boolean flag10) {
        this.flag10 = flag10;
    }

    public boolean getFlag10() {
        return flag10;
    }

    public void setFlag11(boolean flag11) {
        this.flag11 = flag11;
    }

    public boolean getFlag11() {
        return flag11;
    }

    public void setFlag12(boolean flag12) {
        this.flag12 = flag12;
    }

    public boolean getFlag12() {
        return flag12;
    }

    public void setFlag13(boolean flag13) {
        this.flag13 = flag13;
    }

    public boolean getFlag13() {
        return flag13;
    }

    public void setFlag14(boolean flag14) {
        this.flag14 = flag14;
    }

    public boolean getFlag14() {
        return flag14;
    }

    public void setFlag15(boolean flag15) {
        this.flag15 = flag15;
    }

    public boolean getFlag15() {
        return flag15;
    }

    public void setFlag16(boolean flag16) {
        this.flag16 = flag16;
    }

    public boolean getFlag16() {
        return flag16;
    }

    public void setFlag17(boolean flag17) {
        this.flag17 = flag17;
    }

    public boolean getFlag17() {
        return flag17;
    }

    // The flags are the access rights asked for: 1 read data, 2 list directory, 3 write data, 4 add file,
    // 5 append data, ... The callers name three of them as below.

    public void setRead(boolean value) { flag1 = value; }

    public boolean isEncrypted() { return flag1; }

    public void setEncrypted(boolean value) { flag1 = value; }

    public void setWrite(boolean value) { flag3 = value; }

    public boolean isSigned() { return flag3; }

    public void setSigned(boolean value) { flag3 = value; }

    public void setAppend(boolean value) { flag5 = value; }

    public boolean isCompressed() { return flag5; }

    public void setCompressed(boolean value) { flag5 = value; }
}
