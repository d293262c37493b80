/*
 * Shows a time picker dialog built from its own layout, with its own icon, title and OK/Cancel
 * buttons. The constructor inflates the layout and seeds the TimePickerEx with the initial hour,
 * minute and 24-hour mode. It routes both buttons into onClick. OK passes BUTTON_POSITIVE, which
 * reports the picker's time to the listener, and then dismisses the dialog. Cancel passes
 * BUTTON_NEGATIVE, which cancels the dialog. The picker's hour, minute and 24-hour flag are
 * written into the saved instance-state bundle and put back on restore.
 */
package jp.co.solnevan.mtl.beslim.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.appcompat.widget.DialogTitle;

import jp.co.solnevan.mtl.beslim.R;

public class TimePickerDialogEx extends AlertDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

	/**
	 * Called only from the OK path, with the picker's values at the moment of the click.
	 */
	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hourOfDay, int minute);
	}

	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
	 */
	private static final String HOUR = "hour";
	private static final String MINUTE = "minute";
	private static final String IS_24_HOUR = "is24hour";

	private final TimePickerEx mTimePicker;
	private final OnTimeSetListener mTimeSetListener;
	private final ImageView mIcon;
	private final DialogTitle mAlertTitle;
	private final Button mOkButton;
	private final Button mCancelButton;
	private final int mInitialHourOfDay;
	private final int mInitialMinute;
	private final boolean mIs24HourView;

	public TimePickerDialogEx(Context context, int theme, OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, theme);
		mTimeSetListener = listener;
		mInitialHourOfDay = hourOfDay;
		mInitialMinute = minute;
		mIs24HourView = is24HourView;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dlg_time_picker, null);
		// Every view below is looked up in this inflated layout, and the cast at the picker
		// requires the layout's timePicker id to be a TimePickerEx.
		setView(view);

		mTimePicker = (TimePickerEx) view.findViewById(R.id.timePicker);
		mTimePicker.setIs24HourView(mIs24HourView);
		mTimePicker.setCurrentHour(mInitialHourOfDay);
		mTimePicker.setCurrentMinute(mInitialMinute);
		mTimePicker.setOnTimeChangedListener(this);
		mIcon = (ImageView) view.findViewById(R.id.icon);
		mAlertTitle = (DialogTitle) view.findViewById(R.id.alertTitle);

		//  OKボタンの設定
		mOkButton = (Button) view.findViewById(R.id.dlg_time_picker_ok_button);
		mOkButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				TimePickerDialogEx.this.onClick(TimePickerDialogEx.this, BUTTON_POSITIVE);
				// Dismisses after the listener has returned; when no listener was given, the
				// dialog still closes.
				TimePickerDialogEx.this.dismiss();
			}
		});

		//  CANCELボタンの設定
		mCancelButton = (Button) view.findViewById(R.id.dlg_time_picker_cancel_button);
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				TimePickerDialogEx.this.onClick(TimePickerDialogEx.this, BUTTON_NEGATIVE);
			}
		});
	}

	/**
	 * Sets only the layout's own icon view and skips the superclass, so AlertDialog's standard
	 * title area is left alone; without an icon view the call does nothing.
	 */
	@Override
	public void setIcon(int resId) {
		if (mIcon == null) {
			return;
		}
		mIcon.setImageResource(resId);
	}

	@Override
	public void setTitle(CharSequence title) {
		if (mAlertTitle == null) {
			return;
		}
		mAlertTitle.setText(title);
	}

	/**
	 * Values of which other than the two button constants are ignored.
	 */
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case BUTTON_NEGATIVE:
			cancel();
			break;
		case BUTTON_POSITIVE:
			if (mTimeSetListener != null) {
				mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
			}
			break;
		}
	}

	/**
	 * Moves the picker only; the listener is not notified.
	 */
	public void updateTime(int hourOfDay, int minutOfHour) {
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minutOfHour);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt(HOUR, mTimePicker.getCurrentHour());
		state.putInt(MINUTE, mTimePicker.getCurrentMinute());
		state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A missing key reads as 0, and the 24-hour flag as false.
		int hour = savedInstanceState.getInt(HOUR);
		int minute = savedInstanceState.getInt(MINUTE);
		mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
	}

	/**
	 * Registered on the picker in the constructor; the time is read from the picker only when OK
	 * is pressed.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// 何もしない
	}

}
