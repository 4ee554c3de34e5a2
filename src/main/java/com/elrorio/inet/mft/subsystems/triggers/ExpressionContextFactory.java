package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.workflow.ExpressionContext;

/**
 * Makes the variables of an object (an event) into an expression context.
 */
public interface ExpressionContextFactory
{
    ExpressionContext create(Object o) throws ExpressionContextFactory$CreationException;
}
