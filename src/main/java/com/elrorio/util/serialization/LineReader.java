package com.elrorio.util.serialization;

import java.io.IOException;

public interface LineReader {

    //region LineReader interface
    String read() throws IOException;

    void close();
    //endregion
}
