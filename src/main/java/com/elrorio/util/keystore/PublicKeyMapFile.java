package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores a map of public keys in a data source.
 */
public class PublicKeyMapFile
implements DataFile<PublicKeyMap> {

	/**
	 * The data source for this file.
	 */
	private final DataSource source;

	/**
	 * Constructs a new <code>PublicKeyMapFile</code> instance.
	 * <p>
	 * @param source the data source.
	 */
	public PublicKeyMapFile(DataSource source) {
		Assert.notNull(source);
		this.source = source;
	}

	/**
	 * Returns a flag that indicates whether the data can be written.
	 * <p>
	 * @return a flag that indicates whether the data can be written.
	 */
	public boolean writeAllowed() {
		return source.writeAllowed();
	}

	/**
	 * Returns a flag that indicates whether the data can be read.
	 * <p>
	 * @return a flag that indicates whether the data can be read.
	 */
	public boolean readAllowed() {
		return source.readAllowed();
	}

	/**
	 * Writes the data to the data source.
	 * <p>
	 * @param map the keys to write to the data source.
	 * @throws IOException in case of an I/O error.
	 */
	public void write(PublicKeyMap map) throws IOException {
		OutputStream out = source.getOutputStream();
		try {
			PublicKeyMapAssembler.write(map,out);
		} finally {
			IOTools.close(out);
		}
	}

	/**
	 * Reads and returns the data from the data source.
	 * <p>
	 * @return the read public key map.
	 * @throws IOException in case of an I/O error.
	 */
	public PublicKeyMap read() throws IOException {
		InputStream in = source.getInputStream();
		try {
			return PublicKeyMapAssembler.read(in);
		} finally {
			IOTools.close(in);
		}
	}

}
