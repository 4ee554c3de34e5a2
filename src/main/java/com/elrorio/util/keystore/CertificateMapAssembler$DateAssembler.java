/*
 * Writes the creation date of every record as one Int64 millisecond value per alias, in getAliases
 * order, forming a trailing block after the certificates. read applies the values by position to
 * records in the order they were read.
 */
package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class CertificateMapAssembler$DateAssembler {

    public static void write(CertificateMap map, OutputStream out) throws IOException {
        String[] aliases = map.getAliases();
        for (int i = 0; i < aliases.length; i++) {
            Int64.writeValue(map.get(aliases[i]).getCreationDate().getTime(), out);
        }
    }

    public static void read(CertificateRecord[] records, InputStream in) throws IOException {
        // An empty remaining stream is treated as a missing date block, so data written without
        // dates still loads and the records keep their existing dates.
        if (in.available() == 0) return;
        for (int i = 0; i < records.length; i++) {
            long date = Int64.readValue(in);
            records[i].setCreationDate(new Date(date));
        }
    }

    private CertificateMapAssembler$DateAssembler() {}
}
