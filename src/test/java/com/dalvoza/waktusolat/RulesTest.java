/*
 * Plain JUnit tests, without Robolectric, of three helpers: the order AlphanumComparator gives,
 * and JSONHelper reading a month of prayer times and a list of mosques from JSON answers.
 */
package com.dalvoza.waktusolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvoza.waktusolat.util.AlphanumComparator;
import com.dalvoza.waktusolat.util.JSONHelper;
import com.dalvoza.waktusolat.util.WaktuSolatDbData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The rules the screens rest on: the order of times, and reading the servers' answers.
 */
public class RulesTest {

    @Test
    public void timesSortAsNumbers() {
        // Digit runs compare as numbers, not character by character: 999 sorts before 1000 though
        // '9' > '1', a9 before a10, and a9b after a9 but before a10 because 9 < 10 decides first;
        // the two a9 stay side by side.
        List<String> times = Arrays.asList("\"1000\"", "\"999\"", "a10", "a9", "a9b", "a9");
        times.sort(new AlphanumComparator());
        assertEquals("[\"999\", \"1000\", a9, a9, a9b, a10]", times.toString());
    }

    @Test
    public void aMonthIsReadDayByDayAndUnreadableInputGivesNothing() {
        List<WaktuSolatDbData> month = JSONHelper.getWaktuSolatMonthly("{\"zone\":\"SGR03\",\"month\":3,\"year\":2027,\"prayerTime\":["
                + "{\"day\":1,\"imsak\":1,\"subuh\":2,\"syuruk\":3,\"dhuha\":4,\"zohor\":5,\"asar\":6,\"maghrib\":7,\"isyak\":8},"
                + "{\"day\":2,\"imsak\":9,\"subuh\":10,\"syuruk\":11,\"dhuha\":12,\"zohor\":13,\"asar\":14,\"maghrib\":15,\"isyak\":16}]}");
        assertEquals(2, month.size());
        WaktuSolatDbData second = month.get(1);
        // The zone comes back lower-cased, so SGR03 gives sgr03, and day, month and year come back
        // as strings.
        assertEquals("sgr03 2 3 2027", second.getZone() + " " + second.getDay() + " " + second.getMonth() + " " + second.getYear());
        // A day's eight times are joined into one comma-separated string of quoted values, in
        // order from imsak to isyak.
        assertEquals("\"9\",\"10\",\"11\",\"12\",\"13\",\"14\",\"15\",\"16\"", second.getPraytimes());

        assertTrue(JSONHelper.getWaktuSolatMonthly(null).isEmpty());
        assertTrue(JSONHelper.getWaktuSolatMonthly("{\"error\":\"unknown zone\"}").isEmpty());
        // A day without its times also gives an empty result.
        assertTrue(JSONHelper.getWaktuSolatMonthly("{\"zone\":\"x\",\"month\":1,\"year\":2027,\"prayerTime\":[{\"day\":1}]}").isEmpty());
    }

    @Test
    public void mosquesAreReadOnlyFromASuccessfulAnswer() throws Exception {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        JSONHelper.parseMasjidJSON("{\"meta\":{\"code\":200},\"response\":{\"venues\":[{\"id\":\"m1\",\"name\":\"Masjid A\","
                + "\"location\":{\"lat\":3.5,\"lng\":101.5,\"distance\":850}}]}}", list);
        assertEquals(1, list.size());
        // The venue's id and name and its location fields become one flat map of strings; the
        // TreeMap only sorts the keys so the printed form is fixed.
        assertEquals("{distance=850, id=m1, lat=3.5, lng=101.5, name=Masjid A}", new TreeMap<>(list.get(0)).toString());
        // A non-200 meta code adds nothing and leaves what the list already holds.
        JSONHelper.parseMasjidJSON("{\"meta\":{\"code\":400}}", list);
        assertEquals(1, list.size());
    }
}
