package calvizo.sds.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** VersionUtil.compareVersion, which decides which server version entries are newer than the app. */
public class VersionUtilTest {

    @Test
    public void comparesPartByPartAsNumbers() {
        // The result is 1 when the second version is newer and -1 when the first is. Parts compare
        // as numbers, so 3.10.0 is newer than 3.9.0.
        assertEquals(1, VersionUtil.compareVersion("3.9.0", "3.9.1"));
        assertEquals(-1, VersionUtil.compareVersion("3.9.1", "3.9.0"));
        assertEquals(0, VersionUtil.compareVersion("3.9.0", "3.9.0"));
        assertEquals(1, VersionUtil.compareVersion("3.9.0", "3.10.0"));
        assertEquals(-1, VersionUtil.compareVersion("4.0.0", "3.10.9"));
        // Non-digits are dropped from a part; more parts after equal ones count as newer.
        assertEquals(1, VersionUtil.compareVersion("3.9.0", "3.9.1b"));
        assertEquals(1, VersionUtil.compareVersion("3.9", "3.9.0"));
        // The result is not symmetric: a missing trailing part counts as newer only in the second
        // argument.
        assertEquals(0, VersionUtil.compareVersion("3.9.0", "3.9"));
    }

    @Test
    public void aMissingVersionIsNeverNewer() {
        // A null on either side gives -1.
        assertEquals(-1, VersionUtil.compareVersion(null, "3.9.1"));
        assertEquals(-1, VersionUtil.compareVersion("3.9.0", null));
    }
}
