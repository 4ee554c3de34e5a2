/*
 * Holds an expression as a tree. A BinaryExpression is split into its operator and two child nodes
 * only when each side is itself binary or a constant TRUE; otherwise it stays whole as a leaf.
 * Each node is either a leaf, with expression set and operator, left and right null, or an inner
 * node with the reverse. toExpression walks the tree and rebuilds a single expression from it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;

class ExpressionNode {

    private BinaryFunction<Object, Object, Object>       operator;
    private UnaryFunction<ExpressionContext, Object>     expression;
    private ExpressionNode                               left;
    private ExpressionNode                               right;

    public ExpressionNode(UnaryFunction<ExpressionContext, Object> expression) {
        setExpression(expression);
    }

    public BinaryFunction<Object, Object, Object> getOperator() {
        return operator;
    }

    public UnaryFunction<ExpressionContext, Object> getExpression() {
        return expression;
    }

    public ExpressionNode getLeft() {
        return left;
    }

    public ExpressionNode getRight() {
        return right;
    }

    /**
     * A leaf returns its stored expression. An inner node creates a new BinaryExpression from its
     * rebuilt children and its operator, so a TRUE-constant child comes back as that same
     * constant.
     */
    public UnaryFunction<ExpressionContext, Object> toExpression() {
        if (expression != null) {
            return expression;
        }
        return new BinaryExpression(left.toExpression(), operator, right.toExpression());
    }

    /**
     * Each call replaces the node's whole state and discards any old children. Folding recurses
     * through the child constructors. Example: X op TRUE, where X is binary, becomes an inner node
     * with a TRUE leaf on the right. X is then folded further only if both of its own sides are
     * binary or TRUE.
     */
    public void setExpression(UnaryFunction<ExpressionContext, Object> expression) {
        Assert.notNull(expression);
        if (isFoldable(expression)) {
            BinaryExpression binaryExpression = (BinaryExpression)expression;
            operator = binaryExpression.getOperator();
            this.expression = null;
            left = new ExpressionNode(binaryExpression.getLeftExpression());
            right = new ExpressionNode(binaryExpression.getRightExpression());
        } else {
            operator = null;
            this.expression = expression;
            left = null;
            right = null;
        }
    }

    /**
     * Leaves print their expression, while inner nodes print only their operator.
     */
    @Override public String toString() {
        return expression != null ? expression.toString() : operator.toString();
    }

    private boolean isFoldable(UnaryFunction<ExpressionContext, Object> expression) {
        if (!isBinary(expression)) {
            return false;
        }
        BinaryExpression binaryExpression = (BinaryExpression)expression;
        UnaryFunction<ExpressionContext, Object> le = binaryExpression.getLeftExpression();
        UnaryFunction<ExpressionContext, Object> re = binaryExpression.getRightExpression();
        // Both sides must qualify. A FALSE constant, a non-Boolean constant or any other
        // non-binary side on either side keeps the whole expression as one leaf.
        return (isBinary(le)||isTrueConstant(le))&&(isBinary(re)||isTrueConstant(re));

    }

    private boolean isBinary(UnaryFunction<ExpressionContext, Object> expression) {
        return expression instanceof BinaryExpression;
    }

    /**
     * Returns true only for a ConstantExpression whose value is Boolean TRUE.
     */
    private boolean isTrueConstant(UnaryFunction<ExpressionContext, Object> expression) {
        if (!(expression instanceof ConstantExpression)) {
            return false;
        }
        ConstantExpression constantExpression = (ConstantExpression)expression;
        if (!(constantExpression.getValue() instanceof Boolean)) {
            return false;
        }
        return (Boolean)constantExpression.getValue();
    }
}
