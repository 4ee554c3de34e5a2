package com.elrorio.util.serialization;

public interface DataFileFactory<T, K>    {
    DataFile<T> create(K key) throws DataFileFactory$CreationException;
}
