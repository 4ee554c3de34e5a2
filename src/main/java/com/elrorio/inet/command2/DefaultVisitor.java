/*
 * Implements every Visitor method with an empty body, so a subclass can override only the command
 * types it handles while the rest do nothing.
 */
package com.elrorio.inet.command2;

public class DefaultVisitor implements Visitor {

    public void visit(FolderCommand c) {
    }

    public void visit(DirectoryCommand c) {
    }

    public void visit(ReadCommand c) {
    }

    public void visit(WriteCommand c) {
    }

    public void visit(SeekCommand c) {
    }

    public void visit(ListCommand c) {
    }

    public void visit(CopyCommand c) {
    }

    public void visit(MoveCommand c) {
    }

    public void visit(AttributesCommand c) {
    }

    public void visit(RenameCommand c) {
    }

    public void visit(TextCommand c) {
    }

}
