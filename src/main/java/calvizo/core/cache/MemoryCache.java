/*
 * Holds entries in memory behind soft references, so the garbage collector may drop them, and
 * removes an entry on read once it has expired or been collected.
 */
package calvizo.core.cache;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache<T> implements Cache<T> {

	private final ConcurrentHashMap<String, SoftReference<CacheEntry<T>>> cache = new ConcurrentHashMap<String, SoftReference<CacheEntry<T>>>();

	public T get(String key) {

		SoftReference<CacheEntry<T>> ref = cache.get(key);
		if (ref != null) {
			CacheEntry<T> entry = ref.get();

			if (entry != null && (System.currentTimeMillis() < entry.lifetime)) {
				return entry.entry;
			}
			cache.remove(key);
		}

		return null;
	}

	public void set(String key, T entry, long lifetime) {

		CacheEntry<T> cacheEntry = new CacheEntry<T>();
		cacheEntry.entry = entry;
		// Stores an absolute expiry: lifetime 5000 set at T is returned until T + 4999 and removed
		// from T + 5000.
		cacheEntry.lifetime = System.currentTimeMillis() + lifetime;
		cache.put(key, new SoftReference<CacheEntry<T>>(cacheEntry));
	}

	public void clear() {

		cache.clear();
	}

	static class CacheEntry<E> {

		E entry;
		long lifetime;
	}

}
