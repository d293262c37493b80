/*
 * Holds app-wide static state shared between screens: a lock object for synchronized click
 * handling, two flags, and the one custom dialog currently tracked.
 */
package jp.co.solnevan.mtl.beslim;

import jp.co.solnevan.mtl.beslim.fragment.CustomDialogFragment;

/***
 * 画面間で共通の排他ロックオブジェクトを保持する
 * public staticフィールドにより参照を保持し、Synchronized区画に入れ込んで使用する
 *
 */
public class Exclusive {

    /** 相互排他ロックオブジェクト関連 */
    public static final Object mOnClickExclusiveLock = new Object();
    /** ExclusiveWelcomeDialog排他ロックオブジェクト関連 */
    public static boolean mOnClickExclusiveWelcomeFlag = false;
    /** ポップアップ表示中、画面遷移禁止ロックオブジェクト関連 */
    public static boolean displayingAnyPopup = false;

    public static CustomDialogFragment mDialogFragment;
    /**
     * Closes the tracked dialog if there is one and always clears the reference, so a second call
     * does nothing.
     */
    public static void closeDialogFragment() {
        if (mDialogFragment != null) {
            mDialogFragment.close();
        }
        mDialogFragment = null;
    }
}
