/*
 * Robolectric tests for the file, movie and memory caches, covering storage, expiry and clearing.
 * Values with a zero or negative lifetime read back as null. The movie cache deletes files by age
 * once it goes over its size limit.
 */
package calvizo.core.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CachesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static final long MINUTE = 60000L;

    @Test
    public void fileCacheKeepsValuesUntilTheyExpireOrAreCleared() {
        FileCache<ArrayList<String>> cache = new FileCache<>(ctx);
        cache.set("weights", new ArrayList<>(Arrays.asList("65.0", "64.5")), MINUTE);
        // A lifetime of 0 means the entry has expired by the time it is read.
        cache.set("old", new ArrayList<>(Arrays.asList("70.0")), 0);

        assertEquals(Arrays.asList("65.0", "64.5"), cache.get("weights"));
        assertNull(cache.get("missing"));
        assertNull(cache.get("old"));
        // Reading an expired entry also deletes its backing file, not just returns null.
        assertFalse(cache.getCacheFile("old").exists());

        cache.clear();
        assertNull(cache.get("weights"));

        // The listener argument selects how values are written, here raw bytes and strings; the
        // default constructor handles the serialisable list above.
        FileCache<byte[]> bytes = new FileCache<>(ctx, new FileCache.OnByteArrayCacheListener());
        bytes.set("b", new byte[] { 1, 2, 3 }, MINUTE);
        assertArrayEquals(new byte[] { 1, 2, 3 }, bytes.get("b"));
        FileCache<String> strings = new FileCache<>(ctx, new FileCache.OnStringCacheListener());
        strings.set("s", "体重", MINUTE);
        assertEquals("体重", strings.get("s"));
    }

    /**
     * Writes size zero bytes and backdates the file. setLastModified can fail and return false, so
     * it is asserted to keep the age order reliable.
     */
    private static void write(File file, int size, long modified) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        assertTrue(file.setLastModified(modified));
    }

    @Test
    public void movieCacheCleansTheOldestFilesOverItsSizeLimit() throws IOException {
        // Background tasks run inline, so any cleanup started by set has finished before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MovieCache cache = new MovieCache(ctx, new FileCache.OnFileCacheListener());
        cache.cacheSize(100);
        long now = System.currentTimeMillis();
        File newest = cache.getCacheFile("a.mp4");
        File middle = cache.getCacheFile("b.mp4");
        File oldest = cache.getCacheFile("c.mp4");
        // Three 60-byte files are made, one, two and three seconds old, which puts the cache over
        // its limit of 100.
        write(newest, 60, now - 1000);
        write(middle, 60, now - 2000);
        write(oldest, 60, now - 3000);

        // The caller downloads into the cache file and then records it with its lifetime.
        File movie = cache.getCacheFile("d.mp4");
        write(movie, 10, now);
        cache.set("d.mp4", movie, MINUTE);

        // After set, the new movie is still there and the two newer files remain, while the oldest
        // by modification time has been deleted.
        assertEquals(movie, cache.get("d.mp4"));
        assertTrue(newest.exists() && middle.exists());
        assertFalse(oldest.exists());
    }

    @Test
    public void memoryCacheKeepsValuesForTheirLifetime() {
        MemoryCache<String> cache = new MemoryCache<>();
        cache.set("a", "65.0", MINUTE);
        // A negative lifetime, like zero, gives an entry that is already expired.
        cache.set("b", "64.0", -1);
        assertEquals("65.0", cache.get("a"));
        assertNull(cache.get("b"));
        cache.clear();
        assertNull(cache.get("a"));
    }
}
