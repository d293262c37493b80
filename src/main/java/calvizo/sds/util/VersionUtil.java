/*
 * Compares dotted version strings numerically, segment by segment.
 */
package calvizo.sds.util;

import android.util.Log;

import calvizo.core.util.ConfigUtil;

public class VersionUtil {
  private static final String VERSION_SPLIT_REGEX = "\\.";
  protected VersionUtil() {
  }

  /**
   * Returns 1 when to is newer, 0 when equal, and -1 when from is newer or either is null.
   * Non-digits are stripped, so "1.2b" against "1.10" gives 1. "1.2" against "1.2.1" gives 1
   * through the length check, while "1.2.0" against "1.2" gives 0.
   */
  public static int compareVersion(String from, String to) {
    // TODO フォーマットチェック
    if (from == null || to == null) {
      return -1;
    }

    // 同じであれば処理しない
    if (from.equals(to)) {
      return 0;
    }

    String[] fromSplit = from.split(VERSION_SPLIT_REGEX);
    String[] toSplit = to.split(VERSION_SPLIT_REGEX);
    int lenFromSplit = fromSplit.length;
    int lenToSplit = toSplit.length;

    int length =  Math.min(lenFromSplit, lenToSplit);

    for (int i = 0; i < length; i++) {
      int iFrom = Integer.parseInt(fromSplit[i].replaceAll("[^0-9]", ""));
      int iTo = Integer.parseInt(toSplit[i].replaceAll("[^0-9]", ""));

      if (iFrom > iTo) {
        if (ConfigUtil.isDebug()) {
          Log.d("r2core", "no update");
        }
        return -1;
      }
      if (iFrom < iTo) {
        return 1;
      }

    }

    if (lenFromSplit < lenToSplit) {
      return 1;
    }

    return 0;
  }

}
