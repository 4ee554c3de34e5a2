/*
 * Turns text into a typed object using variables from an ExpressionContext.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.workflow.ExpressionContext;

public interface ValueFactory
{
    Object create(Class type, String value, ExpressionContext context) throws ValueFactory$CreationException;
}
