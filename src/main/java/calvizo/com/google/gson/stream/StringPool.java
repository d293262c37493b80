package calvizo.com.google.gson.stream;

/** Caches strings so that equal character sequences share one instance. */
final class StringPool {
  private final String[] pool = new String[512];

  /**
   * Returns a pooled instance equal to the given chars; a slot holds one string, so a collision
   * replaces the old entry rather than chaining.
   */
  public String get(char[] array, int start, int length) {
    int hashCode = 0;
    for (int i = start; i < start + length; i++) {
      hashCode = 31 * hashCode + array[i];
    }
    // Mix the higher bits of hashCode into the lower bits before indexing.
    hashCode ^= (hashCode >>> 20) ^ (hashCode >>> 12);
    hashCode ^= (hashCode >>> 7) ^ (hashCode >>> 4);
    // Pool length is a power of two (512), so masking keeps the index within 0..511 even when
    // hashCode is negative.
    int index = hashCode & (pool.length - 1);
    String result = pool[index];
    // A length mismatch proves inequality without comparing characters.
    if (result == null || result.length() != length) {
      result = new String(array, start, length);
      pool[index] = result;
      return result;
    }
    for (int i = 0; i < length; i++) {
      if (result.charAt(i) != array[start + i]) {
        result = new String(array, start, length);
        pool[index] = result;
        return result;
      }
    }
    return result;
  }
}
