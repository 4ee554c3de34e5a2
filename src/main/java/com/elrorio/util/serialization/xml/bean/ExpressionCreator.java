package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public interface ExpressionCreator {
	Expression create(Map<String, String> attributes) throws ExpressionCreator$CreationException;
}
