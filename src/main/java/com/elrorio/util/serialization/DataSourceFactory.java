package com.elrorio.util.serialization;

import com.elrorio.util.Disposable;

public interface DataSourceFactory<T> extends Disposable {
    DataSource create(T data) throws DataSourceFactory$CreationException;
}
