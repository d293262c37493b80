/*
 * Extends the custom dialog with a progress bar, a "current/max" label and a bold percent label,
 * placed into the parent layout's contents area. Progress is stored in a field and pushed to the
 * bar only between onStart and onStop. Each change sends at most one pending message to a handler,
 * which reads the bar's progress and max and redraws both labels, so several quick changes
 * collapse into one redraw. The maximum comes from the DTO's int_param_01 when it is positive.
 */
package jp.co.solnevan.mtl.beslim.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.CustomDialogDto;

/**
 * プログレスダイアログフラグメント
 *
 */
public class ProgressDialogFragment extends CustomDialogFragment {

    private ProgressBar mProgress;

    private TextView mProgressNumber;

    /**
     * Formatted with (progress, max). The 1 and 2 are field widths, so progress 3 of max 5 shows
     * as "3/ 5".
     */
    private String mProgressNumberFormat;

    private TextView mProgressPercent;

    /**
     * Rounds to a whole percent; 30 of 200 gives 0.15, shown as 15% in an English locale.
     */
    private NumberFormat mProgressPercentFormat;

    /**
     * Last progress set; applied to the bar when the fragment starts.
     */
    private int mProgressVal;

    private boolean mIndeterminate;

    private Handler mViewUpdateHandler;

    /**
     * True between onStart and onStop; while false, setProgress only records the value.
     */
    private boolean mHasStarted;

    public static ProgressDialogFragment createDialogFragment(CustomDialogDto dto) {
        return newInstance(dto);
    }

    public static ProgressDialogFragment newInstance(CustomDialogDto dto) {

        ProgressDialogFragment fragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(CustomDialogFragment.ARG_DIALOG_DTO, dto);
        fragment.setArguments(args);

        return fragment;
    }

    public ProgressDialogFragment() {
        // Formats are set in the constructor so they exist before any view or handler code reads
        // them.
        initFormats();
    }

    private void initFormats() {
        mProgressNumberFormat = "%1d/%2d";
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The parent call comes first because it sets the dialog's content view; only after that
        // can the contents area be found.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Dialog dialog = getDialog();

        View progressView = inflater.inflate(R.layout.contents_progress, container, false);

        ViewGroup contentLayout = (dialog == null) ? null : (ViewGroup)dialog
                .findViewById(R.id.custom_dialog_fragment_contents);
        if (contentLayout != null) {
            contentLayout.addView(progressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contentLayout.setVisibility(View.VISIBLE);
        }

        // The handler is bound to the looper of the thread that creates it, which is the thread
        // running onCreateView.
        mViewUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // mProgress is null until the views below are looked up.
                if (mProgress == null) {
                    // Activity not longer available
                    return;
                }

                int progress = mProgress.getProgress();
                int max = mProgress.getMax();
                if (mProgressNumberFormat != null) {
                    String format = mProgressNumberFormat;
                    mProgressNumber.setText(String.format(format, progress, max));
                } else {
                    mProgressNumber.setText("");
                }
                if (mProgressPercentFormat != null) {
                    // For example, progress 50 of 100 gives 0.5, shown as 50%.
                    double percent = (double)progress / (double)max;
                    SpannableString tmp = new SpannableString(mProgressPercentFormat.format(percent));
                    tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tmp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mProgressPercent.setText(tmp);
                } else {
                    mProgressPercent.setText("");
                }
            }
        };

        if (dialog != null) {
            mProgress = (ProgressBar)dialog.findViewById(R.id.progress);
            mProgressNumber = (TextView)dialog.findViewById(R.id.progress_number);
            mProgressPercent = (TextView)dialog.findViewById(R.id.progress_percent);
            // When the value is zero or negative, the bar keeps the maximum from its layout.
            if (mDialogDto.int_param_01 > 0) {
                setMax(mDialogDto.int_param_01);
            }
            // This runs before onStart, so it only stores the value; onStart then applies it.
            if (mProgressVal > 0) {
                setProgress(mProgressVal);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mHasStarted = true;
        // The stored value, even 0, is pushed on every start, so progress set while stopped
        // appears on return.
        setProgress(mProgressVal);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHasStarted = false;
    }

    /**
     * Set the current progress.
     *
     * @param value the current progress, a value between 0 and {@link #setMax(int)}
     */
    public void setProgress(int value) {
        // The value is stored whether or not the fragment has started; no range check is made
        // here.
        mProgressVal = value;
        if (mHasStarted) {
            if (mProgress != null) {
                mProgress.setProgress(value);
            }
            onProgressChanged();
        }
    }

    /**
     * Set the maximum progress value.
     *
     * @param max the maximum progress value
     */
    public void setMax(int max) {
        // A maximum set before the views exist is dropped and not remembered, unlike progress.
        if (mProgress == null) {
            return;
        }
        mProgress.setMax(max);
        onProgressChanged();
    }

    private void onProgressChanged() {
        // Checking for a pending message 0 keeps at most one redraw queued.
        if ((mViewUpdateHandler != null) && !mViewUpdateHandler.hasMessages(0)) {
            mViewUpdateHandler.sendEmptyMessage(0);
        }
    }
}
