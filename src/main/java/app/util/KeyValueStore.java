package app.util;

/**
 * Key-value storage contract for strings and longs.
 */
public interface KeyValueStore {
	String getString(String key);

	void putLong(String key, long value);

	void putString(String key, String value);

	void remove(String key);

	void setAlias(String key, String alias);

	String getValue(String key);

	long getLong(String key);

	void clearKey(String key);
}
