/*
 * Checks size formatting in steps of 1024. For example, 1536 shows as 1.5KB, 1234 splits into 1.2
 * and KB, and toMegabytes drops the fraction, so 1.9 MB gives 1.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SizeFormatterTest {
    @Test
    public void unitsStepBy1024AndAgreeWithTheValue() {
        assertEquals("1023", SizeFormatter.formatSize(1023, false));
        assertEquals("1.5KB", SizeFormatter.formatSize(1536, true));
        assertEquals("2G", SizeFormatter.formatSize(2L << 30, false));
        assertEquals("M", SizeFormatter.formatSizeValue(5L << 20, false, true));
        assertArrayEquals(new String[]{"1.2", "KB"}, SizeFormatter.splitSize(1234));
        assertEquals(1, SizeFormatter.toMegabytes((long) (1.9 * 1048576)));
    }
}
