/*
 * An expression that looks up its variable name in the context passed to evaluate, so one
 * expression yields different values for different contexts.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

public final class VariableExpression extends UnaryFunction<ExpressionContext, Object> {

  // ------------------------------ FIELDS ------------------------------

  private String variableName;

  // --------------------------- CONSTRUCTORS ---------------------------

  public VariableExpression(String variableName) {
    setVariableName(variableName);
  }

  public VariableExpression() {
    this("");
  }

  public String getVariableName() {
    return variableName;
  }

  public void setVariableName(String variableName) {
    Assert.notNull(variableName);
    this.variableName = variableName;
  }

  @Override
  public Object evaluate(ExpressionContext context) {
    // An unknown name gives null rather than an error. A null context throws a
    // NullPointerException here.
    return context.getValue(variableName);
  }

  // -------------------------- OTHER METHODS --------------------------

  @Override
  public String toString() {
    // Prints the bare name, so inside a BinaryExpression it appears as, for example, "(a op 1)".
    return variableName;
  }
}
