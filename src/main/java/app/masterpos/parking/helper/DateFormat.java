/*
 * Turns an epoch-millisecond timestamp into a Spanish relative-age label measured against the
 * current clock, and into a calendar date once it is more than thirty days old.
 */
package app.masterpos.parking.helper;

import java.util.Calendar;
import java.util.Date;

public class DateFormat {

    public static String parseFecha(long fecha) {
        String[] meses = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
        String hora = "hora";
        String min = "min";
        String dia = "dia";
        int minuto = 60000;
        int hour = 3600000;
        int day = 86400000;
        Long month = 2592000000L;
        Long fechaNueva = new Date().getTime();
        Long nF = fecha;
        // A timestamp in the future gives a negative difference, which is below one minute and so
        // reads as "hace un momento".
        Long resta = fechaNueva - nF;
        if (resta < minuto) {
            return "hace un momento";
        }
        if (resta <= hour) {
            // Integer division truncates, so 150000 ms gives "2 min(s)", and exactly 3600000 ms
            // still lands here as 60.
            return Integer.parseInt(resta / minuto + "") + " " + min + "(s)";
        }
        if (resta <= day) {
            return Integer.parseInt(resta / hour + "") + " " + hora + "(s)";
        }
        if (resta <= month) {
            return Integer.parseInt(resta / day + "") + " " + dia + "(s)";
        }
        Date date = new Date(nF);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so it indexes the array directly, with 0 giving Enero.
        return meses[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.DAY_OF_MONTH) + ", " + calendar.get(Calendar.YEAR);
    }

}
