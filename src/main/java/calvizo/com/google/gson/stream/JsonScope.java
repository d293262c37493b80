package calvizo.com.google.gson.stream;

/** Scopes of the JSON structure currently being read or written. */
enum JsonScope {

  /**
   * A JSON array with no elements yet.
   */
  EMPTY_ARRAY,

  /**
   * A JSON array with at least one value.
   */
  NONEMPTY_ARRAY,

  /**
   * A JSON object with no values yet.
   */
  EMPTY_OBJECT,

  /**
   * A JSON object whose most recent name has no value yet.
   */
  DANGLING_NAME,

  /**
   * A JSON object with at least one value.
   */
  NONEMPTY_OBJECT,

  /**
   * A JSON document with no top level value yet.
   */
  EMPTY_DOCUMENT,

  /**
   * A JSON document whose top level value has been defined.
   */
  NONEMPTY_DOCUMENT,

  /**
   * A JSON document that has been closed.
   */
  CLOSED;
}
