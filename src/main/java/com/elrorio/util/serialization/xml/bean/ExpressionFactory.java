package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public interface ExpressionFactory {
    Expression create(String expressionName, Map<String, String> attributes) throws ExpressionFactory$CreationException;
}
