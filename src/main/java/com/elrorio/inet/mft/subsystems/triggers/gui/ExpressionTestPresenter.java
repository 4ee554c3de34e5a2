package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Collection;

/**
 * Evaluates a trigger expression with values the user enters for its properties.
 */
public interface ExpressionTestPresenter {

    void testExpression(UnaryFunction<ExpressionContext, Object> expression, Collection<ObjectProperty> properties);
}
