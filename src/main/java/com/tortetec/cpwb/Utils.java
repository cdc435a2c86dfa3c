package com.tortetec.cpwb;

import com.tortetec.album.ListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

/**
 * The sort orders of the file lists.
 */
public class Utils {

    /** Reads a decimal number; null or anything else gives Long.MIN_VALUE, which sorts last. */
    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Newest first. TIME is "yyyy/MM/dd HH:mm:ss" from the camera or epoch milliseconds from the
     * phone; a time that is neither sorts last.
     */
    public static class TimeComparator implements Comparator<ListItem> {
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

        private long time(String s) {
            long t = number(s);
            if (t != Long.MIN_VALUE || s == null) {
                return t;
            }
            try {
                return format.parse(s.trim()).getTime();
            } catch (ParseException e) {
                return Long.MIN_VALUE;
            }
        }

        @Override
        public int compare(ListItem a, ListItem b) {
            return Long.compare(time(b.getTime()), time(a.getTime()));
        }
    }

    /** Largest first. SIZE is bytes as a decimal string; a size that is not a number sorts last. */
    public static class SizeComparator implements Comparator<ListItem> {
        @Override
        public int compare(ListItem a, ListItem b) {
            return Long.compare(number(b.getSize()), number(a.getSize()));
        }
    }

    /** Names A to Z, ignoring case. */
    public static class NameComparator implements Comparator<ListItem> {
        @Override
        public int compare(ListItem a, ListItem b) {
            String x = a.getName() == null ? "" : a.getName();
            String y = b.getName() == null ? "" : b.getName();
            return x.compareToIgnoreCase(y);
        }
    }
}
