/*
 * Stand-in for the Sunmi built-in printer SDK (a device, not rebuilt here): only the members the
 * app calls. It reports one built-in printer, which writes what it is given to standard output.
 */
package com.sunmi.printerx;

import android.content.Context;

import com.sunmi.printerx.api.LineApi;

import java.util.Collections;
import java.util.List;

public class PrinterSdk {
    private static final PrinterSdk INSTANCE = new PrinterSdk();
    private final Printer builtIn = new Printer("SUNMI built-in printer");

    public static PrinterSdk getInstance() {
        return INSTANCE;
    }

    public void getPrinter(Context context, PrinterListen listen) throws SdkException {
        listen.onDefPrinter(builtIn);
        listen.onPrinters(Collections.singletonList(builtIn));
    }

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }

    public static class Printer {
        private final String name;
        private final LineApi lineApi = new LineApi();

        Printer(String name) {
            this.name = name;
        }

        public LineApi lineApi() {
            return lineApi;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
