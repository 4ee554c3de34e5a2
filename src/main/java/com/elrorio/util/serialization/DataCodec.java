/*
 * Combines DataWriter and DataReader, so one object both writes and reads values of type T.
 */
package com.elrorio.util.serialization;

public interface DataCodec<T> extends DataWriter<T>, DataReader<T> {
}
