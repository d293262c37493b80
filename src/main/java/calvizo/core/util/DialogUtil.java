package calvizo.core.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog Util
 */
public class DialogUtil {

    /**
     * Constructor
     */
    protected DialogUtil() {}

    /**
     * Create Dialog
     * @param context Context
     * @param iconId Icon ID
     * @param titleId Title ID
     * @param msgId Message ID
     * @param listener DialogInterface.OnClickListener
     * @return AlertDialog.Builder
     */
    public static AlertDialog.Builder createDialog(final Context context,
            final int iconId, final int titleId, final int msgId,
            final DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder;
        // The icon is always set, unlike the title and message.
        builder = new AlertDialog.Builder(context).setIcon(iconId);
        // Resource ID 0 is never valid, so passing 0 leaves the title out.
        if (titleId != 0) {
            builder = builder.setTitle(titleId);
        }
        // As with the title, 0 leaves the message out.
        if (msgId != 0) {
            builder = builder.setMessage(msgId);
        }
        // The dialog has only an OK button. It is returned unbuilt so callers can add buttons or
        // options before create() or show().
        builder = builder.setPositiveButton(android.R.string.ok, listener);

        return builder;
    }

    /**
     * Create Alert Dialog
     * @param context Context
     * @param titleId Title ID
     * @param msgId Message ID
     * @param listener DialogInterface.OnClickListener
     * @return AlertDialog.Builder
     */
    public static AlertDialog.Builder createAlertDialog(
            final Context context, final int titleId, final int msgId,
            final DialogInterface.OnClickListener listener) {
        return createDialog(context,
                android.R.drawable.ic_dialog_alert, titleId, msgId, listener);
    }

    /**
     * Create Information Dialog
     * @param context Context
     * @param titleId Title ID
     * @param msgId Message ID
     * @param listener DialogInterface.OnClickListener
     * @return AlertDialog.Builder
     */
    public static AlertDialog.Builder createInfoDialog(
            final Context context, final int titleId, final int msgId,
            final DialogInterface.OnClickListener listener) {
        return createDialog(context,
                android.R.drawable.ic_dialog_info, titleId, msgId, listener);
    }

    /**
     * Create confirmation Dialog
     * @param context Context
     * @param titleId Title ID
     * @param msgId Message ID
     * @param posListener Positive DialogInterface.OnClickListener
     * @param negListener Negative DialogInterface.OnClickListener
     * @return AlertDialog.Builder
     */
    public static AlertDialog.Builder createConfirmDialog(
            final Context context, final int titleId, final int msgId,
            final DialogInterface.OnClickListener posListener,
            final DialogInterface.OnClickListener negListener) {

        AlertDialog.Builder builder;
        // This confirmation uses the info icon, not the alert icon.
        builder = new AlertDialog.Builder(context).setIcon(
                android.R.drawable.ic_dialog_info);
        if (titleId != 0) {
            builder = builder.setTitle(titleId);
        }
        if (msgId != 0) {
            builder = builder.setMessage(msgId);
        }
        // OK and Cancel take separate listeners, and either may be null.
        builder = builder.setPositiveButton(
                android.R.string.ok, posListener).setNegativeButton(
                android.R.string.cancel, negListener);

        return builder;
    }

    /**
     * Create Progress Dialog
     * @param context Context
     * @param style Progress Dialog style
     * @param titleId Title ID
     * @param msgId Message ID
     * @param maxValue Max value of Progress.
     * @param onCancelListener OnCancelListener for cancelable.
     * @return Progress Dialog
     */
    public static ProgressDialog createProgressDialog(final Context context,
            final int style, final int titleId, final int msgId,
            final int maxValue,
            final DialogInterface.OnCancelListener onCancelListener) {

        ProgressDialog progressDialog = new ProgressDialog(context);
        if (titleId != 0) {
            progressDialog.setTitle(titleId);
        }
        if (msgId != 0) {
            // The ID is resolved to text here because the message is set as a CharSequence.
            progressDialog.setMessage(context.getString(msgId));
        }
        // The cancel listener is set even when null.
        progressDialog.setOnCancelListener(onCancelListener);
        progressDialog.setProgressStyle(style);
        // The maximum applies only to the horizontal style. For other styles maxValue is ignored,
        // so the spinner's 0 has no effect.
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            progressDialog.setMax(maxValue);
        }

        return progressDialog;
    }

    /**
     * Create spinner Progress Dialog
     * @param context Context
     * @param titleId Title ID
     * @param msgId Message ID
     * @param onCancelListener OnCancelListener for cancelable.
     * @return Progress Dialog
     */
    public static ProgressDialog createSpinnerProgressDialog(
            final Context context, final int titleId, final int msgId,
            final DialogInterface.OnCancelListener onCancelListener) {
        // This passes 0 as the maximum, which the spinner style never reads.
        return createProgressDialog(context, ProgressDialog.STYLE_SPINNER,
                titleId, msgId, 0, onCancelListener);
    }

    /**
     * Create horizontal Progress Dialog
     * @param context Context
     * @param titleId Title ID
     * @param msgId Message ID
     * @param maxValue Max value of Progress.
     * @param onCancelListener OnCancelListener for cancelable.
     * @return Progress Dialog
     */
    public static ProgressDialog createHorizontalProgressDialog(
            final Context context, final int titleId, final int msgId,
            final int maxValue,
            final DialogInterface.OnCancelListener onCancelListener) {
        // Progress then runs from 0 to maxValue.
        return createProgressDialog(context, ProgressDialog.STYLE_HORIZONTAL,
                titleId, msgId, maxValue, onCancelListener);
    }

}
