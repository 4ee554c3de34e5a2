package com.elrorio.util.serialization.xml.bean;

public interface Expression {
	Expression withParameter(Object parameter);

	Expression withData(String value);

	Object evaluate(Context context) throws Expression$EvaluationException;
}
