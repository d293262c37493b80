/*
 * Keyed store whose entries expire a given number of milliseconds after being set.
 */
package calvizo.core.cache;

public interface Cache<T> {

	public abstract T get(String key);

	public abstract void set(String key, T value, long lifetime);

	public abstract void clear();
}
