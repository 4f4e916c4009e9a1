/*
 * Stand-in for the Sunmi built-in printer SDK (a device, not rebuilt here): only the members the
 * app calls. It reports one built-in printer, which writes what it is given to standard output.
 */
package com.sunmi.printerx.api;

import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.enums.DividingLine;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

public class LineApi {
    private static final String PREFIX = "[sunmi] ";

    public void initLine(BaseStyle style) throws SdkException {
        System.out.println(PREFIX + "[align " + style.getAlign() + "]");
    }

    public void printText(String text, TextStyle style) throws SdkException {
        for (String line : text.split("\n")) System.out.println(PREFIX + line);
    }

    public void addText(String text, TextStyle style) throws SdkException {
        printText(text, style);
    }

    public void printQrCode(String message, QrStyle style) throws SdkException {
        System.out.println(PREFIX + "[QR " + message + "]");
    }

    public void printDividingLine(DividingLine line, int height) throws SdkException {
        System.out.println(PREFIX + "[line " + line + " " + height + "]");
    }

    public void autoOut() throws SdkException {
        System.out.println(PREFIX + "[cut]");
    }
}
