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
}
