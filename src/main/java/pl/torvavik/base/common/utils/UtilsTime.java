package pl.torvavik.base.common.utils;

import android.support.annotation.Keep;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Unix time (seconds since 1970-01-01 UTC) to and from Java millis, and the date texts the app
 * shows. Formats use the default time zone; SimpleDateFormat is not thread safe, so each call
 * makes its own.
 */
@Keep
@SuppressWarnings("unused")
public class UtilsTime {

    /**
     * The servers' timestamp format, e.g. "2019-05-21 13:45:00"
     */
    private static final String SDF_UNIX = "yyyy-MM-dd HH:mm:ss";

    @Keep
    public static long millisToUnix(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    @Keep
    public static long unixToMillis(long unixSeconds) {
        return TimeUnit.SECONDS.toMillis(unixSeconds);
    }

    /**
     * A null value gives 0.
     */
    @Keep
    public static long unixToMillis(Integer unixSeconds) {
        return unixSeconds != null ? unixToMillis(unixSeconds.longValue()) : 0L;
    }

    @Keep
    public static long currentMillisToUnix() {
        return millisToUnix(System.currentTimeMillis());
    }

    @Keep
    public static String currentMillisToUnixAsString() {
        return String.valueOf(currentMillisToUnix());
    }

    @Keep
    public static String milsToUnixAsString(long millis) {
        return String.valueOf(millisToUnix(millis));
    }

    /**
     * Parses a server timestamp in {@link #SDF_UNIX} form.
     */
    @Keep
    public static Date getViaSDFUnix(String timestamp) throws ParseException {
        if (timestamp == null) {
            throw new ParseException("null timestamp", 0);
        }
        return new SimpleDateFormat(SDF_UNIX, Locale.US).parse(timestamp);
    }

    @Keep
    public static String getHHmmSS(long millis) {
        return format("HH:mm:ss", new Date(millis));
    }

    @Keep
    public static String getYYYYmmDD_HHmmSS(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    @Keep
    public static String getDDmmYY_HHmm(Date date) {
        return format("dd.MM.yy HH:mm", date);
    }

    @Keep
    public static String getDDmmYY_HHmm(long millis) {
        return getDDmmYY_HHmm(new Date(millis));
    }

    /** The day of millis as dd.MM.yyyy. */
    @Keep
    public String getDDmmYYYY(long millis) {
        return format("dd.MM.yyyy", new Date(millis));
    }

    /** The date and time of millis as dd.MM.yyyy HH:mm. */
    @Keep
    public String getDate(long millis) {
        return format("dd.MM.yyyy HH:mm", new Date(millis));
    }

    @Keep
    public static String getNow_DDmmYYYY_HHmmSS() {
        return format("dd.MM.yyyy HH:mm:ss", new Date());
    }

    /**
     * Seconds as days, hours, minutes and seconds, e.g. 93784 gives "1d 2h 3m 4s"; leading zero
     * units are left out. A negative value keeps its sign.
     */
    @Keep
    public static String secBreakdown(long seconds) {
        StringBuilder sb = new StringBuilder();
        if (seconds < 0) {
            sb.append('-');
            seconds = -seconds;
        }
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (days > 0) {
            sb.append(days).append("d ");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("h ");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            sb.append(minutes).append("m ");
        }
        return sb.append(secs).append('s').toString();
    }

    /**
     * Millis given as text shown as {@link #secBreakdown(long)}; text that is not a number is
     * returned as it is.
     */
    @Keep
    public static String convertMillis(String millis) {
        try {
            return secBreakdown(millisToUnix(Long.parseLong(millis.trim())));
        } catch (NumberFormatException | NullPointerException e) {
            return millis;
        }
    }

    private static String format(String pattern, Date date) {
        return date != null ? new SimpleDateFormat(pattern, Locale.getDefault()).format(date) : null;
    }
}
