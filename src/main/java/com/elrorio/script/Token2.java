/*
 * Token record with kind, start and end positions, text and links to its neighbours; toString
 * returns the text, and create returns a fresh token for any kind.
 */
package com.elrorio.script;

public class Token2 {
    public int kind;
    public int startLine;
    public int startColumn;
    public int endLine;
    public int endColumn;
    public String text;
    public Token2 next;
    public Token2 previous;

    @Override
    public String toString() {
        return this.text;
    }

    public static final Token2 create(int i) {
        switch (i) {
        }
        return new Token2();
    }
}
