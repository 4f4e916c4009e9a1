/*
 * Stand-in for the Sunmi built-in printer SDK (a device, not rebuilt here): only the members the
 * app calls. It reports one built-in printer, which writes what it is given to standard output.
 */
package com.sunmi.printerx.style;

public class QrStyle {
    public static QrStyle getStyle() {
        return new QrStyle();
    }
}
