/*
 * A DataFile whose copy method makes a new file of the same kind over a different DataSource.
 */
package com.elrorio.util.serialization;

public interface DataSourceFile<T> extends DataFile<T> {
    DataSourceFile<T> copy(DataSource newSource);
}
