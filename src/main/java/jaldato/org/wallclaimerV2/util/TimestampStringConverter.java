package jaldato.org.wallclaimerV2.util;

import android.content.Context;
import android.text.format.DateFormat;

import jaldato.org.wallclaimerV2.App;

import java.util.Date;

public class TimestampStringConverter {
    /**
     * Timestamp is in seconds. Future timestamps give "just now". Values are rounded, so 90 s
     * gives "2 minutes ago", 59m50s gives "60 minutes ago" and 36 h gives "2 days ago".
     */
    public static String Convert(long Timestamp){
        // Converts a timestamp (in seconds) to a readable date/time.
        // Gives strings in minutes/hours/days if appropriate. Or gives dates

        long curTime = System.currentTimeMillis() / 1000;
        long passedTime = curTime - Timestamp;
        String passedTimeString;

        double PassedSeconds = (double) passedTime;

        if (passedTime < 30){
            passedTimeString = "just now";
            return passedTimeString;
        }

        if (passedTime <90){
            passedTimeString = "1 minute ago";
            return passedTimeString;
        }

        if (passedTime < 60*60){
            long PassedMinutes = Math.round(PassedSeconds / 60);
            passedTimeString = String.valueOf(PassedMinutes)+ " minutes ago";
            return passedTimeString;
        }

        if (passedTime <1.5*60*60){
            passedTimeString = "1 hour ago";
            return passedTimeString;
        }

        if (passedTime <24*60*60){
            long PassedHours = Math.round(PassedSeconds / 60 / 60);
            passedTimeString = String.valueOf(PassedHours)+ " hours ago";
            return passedTimeString;
        }

        if (passedTime < 3*24*60*60){
            int PassedDays = (int) Math.round(PassedSeconds /24/ 60 /60);
            if (PassedDays == 1) {
                passedTimeString = "1" + " day ago";
            } else {
                passedTimeString = String.valueOf(PassedDays) + " days ago";
            }
            return passedTimeString;
        }

        // Seconds are multiplied by 1000 because Date takes milliseconds.
        Date date = new Date(Timestamp*1000);
        // Past three days the date is formatted for the device locale, which needs a resumed
        // activity, so that the application context is non-null.
        Context context = App.getActiveApplicationContext();
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context.getApplicationContext());

        passedTimeString = dateFormat.format(date);

        return passedTimeString;
    }
}
