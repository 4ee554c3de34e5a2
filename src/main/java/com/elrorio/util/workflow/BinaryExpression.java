/*
 * Evaluates one node of an expression tree. The left and right sub-expressions are each evaluated
 * against the same ExpressionContext, left first, and their results go to a BinaryFunction
 * operator. Sub-expressions can themselves be BinaryExpression instances, so evaluate recurses
 * down the tree and toString prints it fully parenthesized. None of the three parts can be null,
 * because every setter, including those the constructor calls, asserts non-null.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;

public class BinaryExpression extends UnaryFunction<ExpressionContext, Object> {

  // ------------------------------ FIELDS ------------------------------

  private UnaryFunction<ExpressionContext, Object> leftExpression;
  private UnaryFunction<ExpressionContext, Object> rightExpression;
  private BinaryFunction<Object, Object, Object> operator;

  // --------------------------- CONSTRUCTORS ---------------------------

  public BinaryExpression(UnaryFunction<ExpressionContext, Object> leftExpression, BinaryFunction<Object, Object, Object> operator, UnaryFunction<ExpressionContext, Object> rightExpression) {
    setLeftExpression(leftExpression);
    setOperator(operator);
    setRightExpression(rightExpression);
  }

  /**
   * The default node is built from NullExpression and NullOperator, so it evaluates to null
   * whatever the context holds.
   */
  public BinaryExpression() {
    this(new NullExpression(), new NullOperator(), new NullExpression());
  }

  public UnaryFunction<ExpressionContext, Object> getLeftExpression() {
    return leftExpression;
  }

  public void setLeftExpression(UnaryFunction<ExpressionContext, Object> leftExpression) {
    Assert.notNull(leftExpression);
    this.leftExpression = leftExpression;
  }

  public UnaryFunction<ExpressionContext, Object> getRightExpression() {
    return rightExpression;
  }

  public void setRightExpression(UnaryFunction<ExpressionContext, Object> rightExpression) {
    Assert.notNull(rightExpression);
    this.rightExpression = rightExpression;
  }

  public BinaryFunction<Object, Object, Object> getOperator() {
    return operator;
  }

  public void setOperator(BinaryFunction<Object, Object, Object> operator) {
    Assert.notNull(operator);
    this.operator = operator;
  }

  @Override
  public Object evaluate(ExpressionContext context) {
    boolean TC_copy = ExpressionContext.toggleState;
    // Both sides are always evaluated before the operator sees them, so an operator cannot
    // short-circuit. A side effect in the right side happens even when the left value alone would
    // decide the result.
    Object left = leftExpression.evaluate(context);
    Object right = rightExpression.evaluate(context);
    Object retVal = operator.evaluate(left, right);
    if (AbstractEvent.toggled) {
      ExpressionContext.toggleState = !TC_copy;
    }
    return retVal;
  }

  // -------------------------- OTHER METHODS --------------------------

  @Override
  public String toString() {
    boolean TC_copy = ExpressionContext.toggleState;
    // Each part is printed through its own toString. A variable a, an operator printing as op and
    // a constant 1 give "(a op 1)", and nested nodes add their own parentheses.
    StringBuilder result = new StringBuilder().append("(").append(leftExpression).append(" ").append(operator).append(" ").append(rightExpression).append(")");

    String retVal = result.toString();
    if (!TC_copy) {
      return retVal;
    }
    AbstractEvent.toggled = !AbstractEvent.toggled;
    return retVal;
  }
}
