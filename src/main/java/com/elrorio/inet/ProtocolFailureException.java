/*
 * Checked exception with no message or cause; its protected constructor limits creation to this
 * package and subclasses.
 */
package com.elrorio.inet;

public class ProtocolFailureException extends Exception
{
    protected ProtocolFailureException() {
        super();
    }
}
