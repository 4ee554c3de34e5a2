/*
 * Contract for one node in a tree of expressions: children supply values through withParameter,
 * text arrives through withData, and evaluate produces the node's value using the shared Context.
 * Failures during evaluation are reported as the checked EvaluationException.
 */
package com.elrorio.util.serialization.xml.bean;

public interface Expression {
	Expression withParameter(Object parameter);

	Expression withData(String value);

	Object evaluate(Context context) throws Expression.EvaluationException;

    class EvaluationException extends Exception {

        public EvaluationException() {
        }

        public EvaluationException(String string) {
            super(string);
        }

        public EvaluationException(String string, Throwable throwable) {
            super(string, throwable);
        }

        public EvaluationException(Throwable throwable) {
            super(throwable);
        }
    }

}
