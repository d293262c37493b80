package calvizo.core.util;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.SoftReference;

/**
 * Toast ユーティリティ
 */
public class ToastUtil {
	/**
	 * Both fields are read and written under the class lock taken by the synchronized overloads.
	 */
	private static SoftReference<Toast> sToastRef;
	private static long lastShowToast;

	/**
	 * コンストラクタ
	 */
	protected ToastUtil() {
		super();
	}

	/**
	 * Toast を表示します。
	 * @param context Context
	 * @param resId message の resource id
	 * @param duration duration
	 * @param gravity gravity
	 * @param xOffset xOffset
	 * @param yOffset yOffset
	 * @param horizontalMargin horizontalMargin
	 * @param verticalMargin verticalMargin
	 */
	public static void showToast(final Context context, final int resId, final int duration, final int gravity, final int xOffset, final int yOffset, final int horizontalMargin, final int verticalMargin) {
		// Overloads that take a resource id resolve it with Context.getString before any reuse
		// check.
		showToast(context, context.getString(resId), duration, gravity, xOffset, yOffset, horizontalMargin, verticalMargin);
	}

	/**
	 * Toast を表示します。
	 * @param context Context
	 * @param resId message の resource id
	 */
	public static void showToast(final Context context, final int resId) {
		showToast(context, context.getString(resId), (OnCreateToastListener)null);
	}

	/**
	 * Toast を表示します。
	 * @param context Context
	 * @param resId message の resource id
	 * @param duration duration
	 */
	public static void showToast(final Context context, final int resId, final int duration) {
		showToast(context, context.getString(resId), duration);
	}

	/**
	 * Toast を表示します。
	 * @param context Context
	 * @param resId message の resource id
	 * @param listener OnCreateToastListener
	 */
	public static void showToast(final Context context, final int resId, final OnCreateToastListener listener) {
		showToast(context, context.getString(resId), listener);
	}

	/**
	 * Toast を表示します。
	 * @param context Context
	 * @param message message
	 * @param duration duration
	 * @param gravity gravity
	 * @param xOffset xOffset
	 * @param yOffset yOffset
	 * @param horizontalMargin horizontalMargin
	 * @param verticalMargin verticalMargin
	 */
	public static void showToast(final Context context, final String message, final int duration, final int gravity, final int xOffset, final int yOffset, final int horizontalMargin,
			final int verticalMargin) {
		// The listener captures the layout arguments, so they apply only when a new toast is
		// created, not when a cached one is reused.
		showToast(context, message, new OnCreateToastListener() {
			@Override
			public Toast onCreateToast(final Context context, final String message) {
				final Toast toast = Toast.makeText(context, message, duration);
				toast.setGravity(gravity, xOffset, yOffset);
				toast.setMargin(horizontalMargin, verticalMargin);
				return toast;
			}
		});
	}

	/**
	 * Toast を表示します。
	 * @param context Context
	 * @param message message
	 */
	public synchronized static void showToast(final Context context, final String message) {
		showToast(context, message, (OnCreateToastListener)null);
	}

	/**
	 * Toast を表示します。
	 * @param context Context
	 * @param message message
	 * @param duration duration
	 */
	public synchronized static void showToast(final Context context, final String message, final int duration) {
		showToast(context, message, new OnCreateToastListener() {
			@Override
			public Toast onCreateToast(final Context context, final String message) {
				return Toast.makeText(context, message, duration);
			}
		});
	}

	/**
	 * Toast を表示します。
	 * @param context Context
	 * @param message message
	 * @param listener OnCreateToastListener
	 */
	public synchronized static void showToast(final Context context, final String message, final OnCreateToastListener listener) {
		// A cached toast is reused only while the time stamp from its last show has not passed, so
		// rapid calls replace the visible text instead of stacking new toasts.
		if (sToastRef != null) {
			final Toast toast = sToastRef.get();
			// Once the window has passed, or the SoftReference has been cleared under memory
			// pressure, a fresh toast is built below.
			if (toast != null && System.currentTimeMillis() < lastShowToast) {
				// A reused toast keeps its original duration, gravity and margins, and any
				// listener passed to this call is ignored.
				toast.setText(message);
				toast.show();
				updateLastShowToast(toast);
				return;
			}
		}

		final Toast toast;
		if (listener != null) {
			toast = listener.onCreateToast(context, message);
		} else {
			// With no listener, the default toast is LENGTH_LONG.
			toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		}

		toast.show();
		updateLastShowToast(toast);
		// Only the newest toast is remembered, held softly so the cache does not keep it alive.
		sToastRef = new SoftReference<Toast>(toast);
	}

	/**
	 * Sets the reuse deadline from the toast's duration: LENGTH_SHORT gives now plus 3000 ms, and
	 * any other duration gives now plus 5000 ms.
	 */
	private static void updateLastShowToast(final Toast toast) {
		if (toast.getDuration() == Toast.LENGTH_SHORT) {
			lastShowToast = System.currentTimeMillis() + 3000;
		} else {
			lastShowToast = System.currentTimeMillis() + 5000;
		}
	}

	/**
	 * Toast インスタンスの作成時コールバックリスナー
	 */
	public interface OnCreateToastListener {
		/**
		 * Toast インスタンスの作成時。
		 * @param context context
		 * @param message message
		 * @return toast
		 */
		Toast onCreateToast(Context context, String message);
	}
}
