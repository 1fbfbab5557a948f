package app.toolkit;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class TimeUtils {

    /**
     * Days are dropped and hours show only when above zero. For example 3725 gives 01"02'05, and
     * 65 gives 01'05.
     */
    public static String formatDuration(long seconds) {
        int h = (int) Math.floor((seconds % 86400) / 3600);
        int m = (int) Math.floor((seconds % 3600) / 60);
        long s = seconds % 60;

        String hours = String.valueOf(h);
        if (h >= 0 && h < 10) hours = "0" + hours;
        String mins = String.valueOf(m);
        if (m >= 0 && m < 10) mins = "0" + mins;
        String secs = String.valueOf(s);
        if (s >= 0 && s < 10) secs = "0" + secs;

        String ret = "";
        if (h > 0) {
            ret += hours + '"';
        }

        ret += mins + "'";
        ret += secs;

        return ret;
    }

    /**
     * An invalid pattern gives "" instead of throwing.
     */
    public static String formatDate(String format) {
        String dateStr = "";
        try {
            dateStr = new SimpleDateFormat(format).format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Seconds since the epoch, truncated from milliseconds.
     */
    public static long currentUnixTime() {
        long value = 0;
        try {
            value = (new Date()).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
