package com.elrorio.inet.mft.transport.web;

/**
 * How to sort a list of beans: by which property, ignoring case or not, in which direction.
 */
public interface SortDefinition {

    String getProperty();

    boolean isIgnoreCase();

    boolean isAscending();
}
