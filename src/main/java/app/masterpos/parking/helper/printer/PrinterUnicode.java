package app.masterpos.parking.helper.printer;

/**
 * ESC/POS alignment commands (ESC a n).
 */
public class PrinterUnicode {
    public static final byte[] ESC_ALIGN_LEFT = {0x1b, 'a', 0x00};
    public static final byte[] ESC_ALIGN_CENTER = {0x1b, 'a', 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = {0x1b, 'a', 0x02};
}
