/*
 * Converts between Calendar and ISO 8601 strings with a colon in the zone offset. It also turns
 * such a string into a locale date followed by the hour and minute for display.
 */
package jaldato.org.wallclaimerV2.util;

import jaldato.org.wallclaimerV2.App;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class ISO8601 {

    public static String fromCalendar(final Calendar calendar) {
        Date date = calendar.getTime();
        String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .format(date);
        // SimpleDateFormat writes the zone as +hhmm after the 19-character date-time. Inserting a
        // colon after index 22 turns +0100 into +01:00.
        return formatted.substring(0, 22) + ":" + formatted.substring(22);
    }


    public static String now(){
        Calendar now = GregorianCalendar.getInstance();
        return fromCalendar(now);
    }

    /**
     * The input must contain a fractional-seconds part, since the pattern expects a dot after the
     * seconds; without one, parse throws ParseException.
     */
    public static Calendar toCalendar(final String iso8601string) throws ParseException {
        Calendar calendar = GregorianCalendar.getInstance();
        String s = iso8601string.replace("Z", "+00:00");
        // "S" reads the whole fraction as milliseconds, so digits past the third are cut off.
        s = s.replaceFirst("(\\.\\d{3})\\d+", "$1");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSSZ");
        Date date = sdf2.parse(s);
        calendar.setTime(date);
        return calendar;
    }


    // Formats as the locale's date followed by HH:mm, without seconds; empty string if parsing fails
    public static String toReadableString(String iso8601String){
        String notTooAccurateTimeFormat = "";
        try {
            Calendar calendar = ISO8601.toCalendar(iso8601String);
            Date date = calendar.getTime();

            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(App.getActiveApplicationContext());

            DateFormat formatter = new SimpleDateFormat("HH:mm");
            notTooAccurateTimeFormat = dateFormat.format(date) + " " + formatter.format(date);
        } catch (Exception e) {

        }
        return notTooAccurateTimeFormat;
    }
}
