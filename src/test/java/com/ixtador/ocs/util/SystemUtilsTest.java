/*
 * Checks two time helpers of SystemUtils against instants built from wall-clock fields in the
 * default time zone.
 */
package com.ixtador.ocs.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {
    private static long at(int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the milliseconds and every field that is not set, so the instant is
        // exactly the given time.
        cal.clear();
        cal.set(2024, Calendar.JUNE, day, hour, minute, second);
        return cal.getTimeInMillis();
    }

    @Test
    public void timeInRangeComparesHoursAndMinutesExclusively() {
        assertTrue(SystemUtils.isTimeInRange(at(3, 12, 0, 0), "08:00", "17:00"));
        assertTrue(SystemUtils.isTimeInRange(at(3, 8, 1, 0), "08:00", "17:00"));
        // Seconds are ignored: 08:00:30 counts as 08:00, which equals the start and so lies
        // outside, and the end is excluded in the same way.
        assertFalse(SystemUtils.isTimeInRange(at(3, 8, 0, 30), "08:00", "17:00"));
        assertFalse(SystemUtils.isTimeInRange(at(3, 17, 0, 0), "08:00", "17:00"));
        assertFalse(SystemUtils.isTimeInRange(at(3, 7, 59, 0), "08:00", "17:00"));
        assertFalse(SystemUtils.isTimeInRange(at(3, 18, 0, 0), "08:00", "17:00"));
        assertTrue(SystemUtils.isTimeInRange(at(3, 23, 58, 0), "00:00", "23:59"));
        // A start that is not in HH:mm form still gives true here, for 03:00, which is before the
        // 17:00 end.
        assertTrue(SystemUtils.isTimeInRange(at(3, 3, 0, 0), "早上", "17:00"));
    }

    @Test
    public void dayOfWeekStartsOnMonday() {
        // 2024-06-03 is a Monday
        assertEquals(1, SystemUtils.getDayOfWeek(at(3, 0, 0, 1)));
        // Days 3, 7, 8 and 9 give 1, 5, 6 and 7, so Sunday is 7 rather than Calendar's 1, and the
        // first and last seconds of a day belong to that day.
        assertEquals(5, SystemUtils.getDayOfWeek(at(7, 12, 0, 0)));
        assertEquals(6, SystemUtils.getDayOfWeek(at(8, 23, 59, 59)));
        assertEquals(7, SystemUtils.getDayOfWeek(at(9, 12, 0, 0)));
    }
}
