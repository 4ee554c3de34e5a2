/*
 * Marker type with no methods. Message-specific handler interfaces such as OkMsg$OKMessageHandler
 * extend it.
 */
package com.elrorio.inet.mft.management.common;

public interface ManagerMsg$MessageHandler {
    }
