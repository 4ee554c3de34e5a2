package com.elrorio.inet;

import com.elrorio.inet.listing.Field2;
import com.elrorio.inet.listing.Node;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transfer options with an additional custom flag.
 */
public class ExtendedOptions extends TransferOptions {
	/** the custom flag */
	protected static final int FLAG_CUSTOM = 0x40;

	protected boolean custom = false;

	/**
	 * Reads the option flags from the given stream.
	 *
	 * @param in the input stream containing the option settings
	 * @param charset the charset to use for reading strings if any
	 * @return a new TransferOptions instance
	 * @throws IOException for read errors
	 */
	 public static TransferOptions readFrom(InputStream in, String charset)
			 throws IOException {
		ExtendedOptions options = new ExtendedOptions();
		int flags = UInt32.readInt(in);
		options.setEncrypted((flags & 1) != 0);
		options.setSigned((flags & 2) != 0);
		options.setCompressed((flags & 4) != 0);
		options.setModes(
		(flags & 8) != 0, (flags & 0x10) != 0,
		(flags & 0x20) != 0);
		options.setCustom((flags & FLAG_CUSTOM) != 0);
		return options;
	 }

	/**
	 * Generates an option flag field grounded on the supplied
	 * configurations.
	 *
	 * @param config the config to use to set mode flags
	 * @param settings the defaults to use to set other flags
	 * @param out the stream to write the field to
	 * @throws IOException for write errors
	 */
	public static void writeWithConfig(Node config, Field2 settings, OutputStream out)
			throws IOException {
		TransferOptions options = fromConfig(config, settings);
		options.writeTo(out);
	}

	/**
	 * Generates an option flag field grounded on the supplied
	 * configurations.
	 *
	 * @param config the config to use to set mode flags
	 * @param settings the defaults to use to set other flags
	 * @return a TransferOptions object
	 */
	protected static TransferOptions fromConfig(Node config, Field2 settings) {
		Assert.notNull(config);
		Assert.notNull(settings);
		boolean modeSet =
			config.isHeavy() || (config.isBalanced() || config.isBasic()
		);
		boolean sigChoice = config.isBalanced();
		boolean speedChoice = config.isHeavy();
		ExtendedOptions options = new ExtendedOptions();
		options.setModes(modeSet, sigChoice, speedChoice);
		options.setEncrypted(settings.isEncrypted());
		options.setSigned(settings.isSigned());
		options.setCompressed(settings.isCompressed());
		options.setCustom(config.isCustom());
		return options;
	}

	/**
	 * Returns whether the custom flag is set.
	 *
	 * @return <code>true</code> if the custom flag is set;<code>false</code>
	 * otherwise
	 */
	public boolean isCustom() {
		return custom;
	}

	/**
	 * Sets the custom flag.
	 *
	 * @param custom the value
	 */
	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	/**
	 * Returns an <code>int</code> containing the flags.
	 *
	 * @return an <code>int</code> containing the flag field
	 */
	@Override
	protected int toFlags() {
		int flags = super.toFlags();
		if (isCustom()) {
			flags |= FLAG_CUSTOM;
		}
		return flags;
	}

	/**
	 * Returns an {@link Node} instance containing the
	 * options as defined by this object.
	 *
	 * @return an <code>Node</code> with the same properties
	 * as this object
	 */
	@Override
	public Node toOptions() {
		Node options = super.toOptions();
		options.setCustom(isCustom());
		return options;
	}
}
