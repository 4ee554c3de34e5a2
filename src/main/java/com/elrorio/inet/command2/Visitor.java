package com.elrorio.inet.command2;

/**
 * Visitor for Abstract Request pattern.
 */
public interface Visitor {

    /**
     * Visits FolderCommand visitable
     *
     * @param c visitable
     */
    void visit(FolderCommand c);

    /**
     * Visits DirectoryCommand visitable
     *
     * @param c visitable
     */
    void visit(DirectoryCommand c);

    /**
     * Visits ReadCommand visitable
     *
     * @param c visitable
     */
    void visit(ReadCommand c);

    /**
     * Visits WriteCommand visitable
     *
     * @param c visitable
     */
    void visit(WriteCommand c);

    /**
     * Visits SeekCommand visitable
     *
     * @param c visitable
     */
    void visit(SeekCommand c);

    /**
     * Visits ListCommand visitable
     *
     * @param c visitable
     */
    void visit(ListCommand c);

    /**
     * Visits CopyCommand visitable
     *
     * @param c visitable
     */
    void visit(CopyCommand c);

    /**
     * Visits MoveCommand visitable
     *
     * @param c visitable
     */
    void visit(MoveCommand c);

    /**
     * Visits AttributesCommand visitable
     *
     * @param c visitable
     */
    void visit(AttributesCommand c);

    /**
     * Visits RenameCommand visitable
     *
     * @param c visitable
     */
    void visit(RenameCommand c);

    /**
     * Visits TextCommand visitable
     *
     * @param c visitable
     */
    void visit(TextCommand c);

}
