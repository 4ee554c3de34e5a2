package com.elrorio.inet.transfer;

/**
 * A message that a {@link MessageRegistry} encodes with the {@link MessageCodec} of its class.
 */
public interface Message {
}
