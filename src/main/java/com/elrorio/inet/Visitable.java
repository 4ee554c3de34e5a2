package com.elrorio.inet;

/**
 * Interface for objects that accept a visitor.
 */
public interface Visitable {
    /**
     * Accepts a MessageVisitor2.
     *
     * @param visitor the handler.
     */
    void accept(MessageVisitor2 visitor);
}
