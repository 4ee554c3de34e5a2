package com.elrorio.util.workflow;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import org.junit.Test;

/**
 * A trigger's condition: an operator applied to a variable of the context and a constant.
 */
public class BinaryExpressionTest {

    @Test
    public void conditionIsEvaluatedInTheContext() {
        ExpressionContext context = new ExpressionContext().setVariable("size", Long.valueOf(2048))
            .setVariable("name", "report.csv");
        assertEquals(Boolean.TRUE, new BinaryExpression(new VariableExpression("size"), new NumberGreaterOperator(),
            new ConstantExpression(Integer.valueOf(1024))).evaluate(context));
        assertEquals(Boolean.FALSE, new BinaryExpression(new VariableExpression("name"), new StringMatchesOperator(),
            new ConstantExpression(".*\\.txt")).evaluate(context));
        assertEquals(Boolean.FALSE, new BinaryExpression(new VariableExpression("absent"), new NumberGreaterOperator(),
            new ConstantExpression(Integer.valueOf(0))).evaluate(context));
    }

    @Test
    public void conditionsCombineWithAndAndOr() {
        ExpressionContext context = new ExpressionContext().setVariable("size", Long.valueOf(0))
            .setVariable("name", "report.csv");
        BinaryExpression named = new BinaryExpression(new VariableExpression("name"), new StringEqualsOperator(),
            new ConstantExpression("REPORT.CSV"));
        BinaryExpression filled = new BinaryExpression(new VariableExpression("size"), new NumberNotEqualOperator(),
            new ConstantExpression(Integer.valueOf(0)));
        assertEquals(Boolean.TRUE, named.evaluate(context));
        assertEquals(Boolean.FALSE, new BinaryExpression(named, new BooleanAndOperator(), filled).evaluate(context));
        assertEquals(Boolean.TRUE, new BinaryExpression(filled, new BooleanOrOperator(), named).evaluate(context));
        assertEquals(Boolean.FALSE, new BinaryExpression(new VariableExpression("absent"), new BooleanOrOperator(),
            named).evaluate(context));
    }
}
