/*
 * Checks the three ListItem comparators in Utils by sorting items whose name equals the sorted
 * field's value, so the order of the names shows the comparator's order directly.
 */
package com.tortetec.cpwb;

import static org.junit.Assert.assertEquals;

import com.tortetec.album.ListItem;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UtilsTest {
    /** Items named after their field value, sorted by cmp; returns the names in order. */
    private static List<String> sorted(Comparator<ListItem> cmp, String field, String... values) {
        List<ListItem> items = new ArrayList<>();
        for (String v : values) {
            ListItem item = new ListItem();
            item.setName(v);
            // Name sorting sets no extra field, since the name already holds the value.
            if (field.equals("time")) item.setTime(v);
            if (field.equals("size")) item.setSize(v);
            items.add(item);
        }
        Collections.sort(items, cmp);
        List<String> names = new ArrayList<>();
        for (ListItem item : items) names.add(item.getName());
        return names;
    }

    @Test
    public void timeComparatorPutsNewestFirstAcrossCameraAndPhoneTimes() throws Exception {
        // The phone time is epoch milliseconds as text, parsed in the default time zone, while
        // camera times stay as yyyy/MM/dd HH:mm:ss; newest first across both forms is 10:00, then
        // 09:00, then the previous year.
        String phone = "" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("2024/01/02 09:00:00").getTime();
        assertEquals(Arrays.asList("2024/01/02 10:00:00", phone, "2023/12/31 23:59:59"),
                sorted(new Utils.TimeComparator(), "time", "2023/12/31 23:59:59", phone, "2024/01/02 10:00:00"));
    }

    @Test
    public void sizeComparatorPutsLargestFirstWhateverTheDigitCount() {
        // Five, three and two digits: text order would put 900 before 10000, so this expects
        // numeric, largest-first order.
        assertEquals(Arrays.asList("10000", "900", "25"), sorted(new Utils.SizeComparator(), "size", "900", "25", "10000"));
    }

    @Test
    public void nameComparatorSortsAToZ() {
        // The lowercase b placed between A and C requires an order that ignores case.
        assertEquals(Arrays.asList("A.JPG", "b.MP4", "C.MP4"), sorted(new Utils.NameComparator(), "name", "C.MP4", "A.JPG", "b.MP4"));
    }
}
