package app.masterpos.parking.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats amounts as whole pesos grouped in thousands with '.', the separator SeparatorTextWatcher
 * uses, and gives the current date and time.
 */
public class UtilGlobal {

    private static final char SEPARATOR = '.';

    public static String formatNumber(double value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(SEPARATOR);
        return new DecimalFormat("#,##0", symbols).format(Math.round(value));
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
