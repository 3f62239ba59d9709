/*
 * Constants only: the private constructor blocks instances, so callers read the arrays through the
 * class.
 */
package com.developer.digital_parking.aemprinter;

/**
 * ESC/POS command bytes sent to the thermal printer.
 */
public final class PrinterCommands {
    private PrinterCommands() {
    }

    /** ESC a 0: left justification. */
    public static final byte[] ESC_ALIGN_LEFT = new byte[]{0x1B, 0x61, 0x00};
}
