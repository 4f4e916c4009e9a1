/*
 * Stand-in for the Sunmi built-in printer SDK (a device, not rebuilt here): only the members the
 * app calls. It reports one built-in printer, which writes what it is given to standard output.
 */
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;

public class BaseStyle {
    private Align align = Align.LEFT;

    public static BaseStyle getStyle() {
        return new BaseStyle();
    }

    public BaseStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    public Align getAlign() {
        return align;
    }
}
