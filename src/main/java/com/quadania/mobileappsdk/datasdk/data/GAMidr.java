/*
 * Static setters that return a MIDR word with one field replaced, all through set.
 */
package com.quadania.mobileappsdk.datasdk.data;

/**
 * ARM MIDR 寄存器的字段：implementer 31-24，variant 23-20，architecture 19-16，part 15-4，revision 3-0。
 */
public class GAMidr {
    private static final int IMPLEMENTER_MASK = 0xFF000000;
    private static final int VARIANT_MASK = 0x00F00000;
    private static final int ARCHITECTURE_MASK = 0x000F0000;
    private static final int PART_MASK = 0x0000FFF0;
    private static final int REVISION_MASK = 0x0000000F;

    private static int set(int midr, int value, int mask, int offset) {
        // Clearing the field first keeps bits outside it intact, and masking the shifted value
        // drops excess high bits. For example, set(0, 0x41, IMPLEMENTER_MASK, 24) gives
        // 0x41000000. A part of 0x1234 shifted by 4 is 0x12340, which the mask cuts to 0x2340.
        return (midr & ~mask) | ((value << offset) & mask);
    }

    public static int midr_set_implementer(int midr, int implementer) {
        return set(midr, implementer, IMPLEMENTER_MASK, 24);
    }

    public static int midr_set_variant(int midr, int variant) {
        return set(midr, variant, VARIANT_MASK, 20);
    }

    public static int midr_set_architecture(int midr, int architecture) {
        return set(midr, architecture, ARCHITECTURE_MASK, 16);
    }

    public static int midr_set_part(int midr, int part) {
        return set(midr, part, PART_MASK, 4);
    }

    public static int midr_set_revision(int midr, int revision) {
        return set(midr, revision, REVISION_MASK, 0);
    }
}
