package com.elrorio.inet;

/**
 * Switches shared by the zlib classes; both stay 0.
 */
final class ZConstants {

    static int allocationCount;

    static int debugFlag;

    private ZConstants() {
    }
}
