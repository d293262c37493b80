/*
 * Returns a new StringBuilder whose contents start with the given string.
 */
package com.socdm.d.adgeneration;

public final class StringBuilderFactory {
  public static StringBuilder newBuilder(final String str) {
    StringBuilder builder = new StringBuilder();
    builder.append(str);

    return builder;
  }
}
