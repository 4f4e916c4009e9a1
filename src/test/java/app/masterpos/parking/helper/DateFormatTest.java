/*
 * Checks that DateFormat.parseFecha labels a timestamp in Spanish by how long ago it was, from
 * moments through minutes, hours and days, and writes an older moment as a full month, day and
 * year.
 */
package app.masterpos.parking.helper;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateFormatTest {
    private static final long MINUTE = 60_000L;

    /**
     * Subtracts from the current clock, so a negative amount yields a timestamp in the future.
     */
    private static String ago(long millis) {
        return DateFormat.parseFecha(System.currentTimeMillis() - millis);
    }

    @Test
    public void labelsEachBand() {
        assertEquals("hace un momento", ago(30_000));
        assertEquals("hace un momento", ago(-5 * MINUTE));
        assertEquals("2 min(s)", ago(150_000));
        assertEquals("2 hora(s)", ago(150 * MINUTE));
        assertEquals("3 dia(s)", ago(3 * 24 * 60 * MINUTE + 1000));

        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.MARCH, 5, 10, 0);
        assertEquals("Marzo 5, 2024", DateFormat.parseFecha(date.getTimeInMillis()));
    }
}
