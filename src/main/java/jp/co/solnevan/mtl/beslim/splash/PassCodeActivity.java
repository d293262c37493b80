/*
 * Shows a four-digit passcode lock screen. On creation it sends a broadcast, loads the stored
 * password and wires the ten digit keys and a delete key to one click handler. Each key press
 * edits a digit buffer, repaints four indicator images, and at four digits compares the buffer
 * with the stored password. A match opens the input screen and finishes this one. A mismatch
 * detaches every key, then after a short delay shows the error layout, empties the buffer and
 * reattaches the keys.
 */
package jp.co.solnevan.mtl.beslim.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;

public class PassCodeActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Delay in milliseconds between a wrong fourth digit and the reset, during which all four
	 * indicators stay filled.
	 */
	private static final int PASSCODE_WAIT_TIME = 200;

	// LOG-CAT TAG
	private static final String TAG = "PassCodeActivity";

	/*
	 * フィールド
	 */
	private String passcode;
	private Button tenkey0;
	private Button tenkey1;
	private Button tenkey2;
	private Button tenkey3;
	private Button tenkey4;
	private Button tenkey5;
	private Button tenkey6;
	private Button tenkey7;
	private Button tenkey8;
	private Button tenkey9;
	private Button delkey;
	/**
	 * Digits typed so far; after a mismatch it is replaced with a new builder rather than cleared
	 * in place.
	 */
	private StringBuilder enteredPasscode = new StringBuilder();
	LinearLayout mainImage;
	LinearLayout errorImage;
	ImageView entryImage1;
	ImageView entryImage2;
	ImageView entryImage3;
	ImageView entryImage4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendBroadcast(new Intent("jp.co.solnevan.mtl.dronpachat.android.ALL_STACK_CLEAR"));
		setContentView(R.layout.passcode);

		// The stored password is read once here, so a change made while this screen is open is not
		// seen; if it is null, the equals check in checkPassCode never matches.
		passcode = Store.loadSettingPassword(this);

		mainImage = (LinearLayout)findViewById(R.id.mainLayout);
		errorImage = (LinearLayout)findViewById(R.id.errorLayout);
		entryImage1 = (ImageView)findViewById(R.id.passcodeImageView1);
		entryImage2 = (ImageView)findViewById(R.id.passcodeImageView2);
		entryImage3 = (ImageView)findViewById(R.id.passcodeImageView3);
		entryImage4 = (ImageView)findViewById(R.id.passcodeImageView4);
		tenkey0 = (Button)findViewById(R.id.tenkey0button);
		tenkey1 = (Button)findViewById(R.id.tenkey1button);
		tenkey2 = (Button)findViewById(R.id.tenkey2button);
		tenkey3 = (Button)findViewById(R.id.tenkey3button);
		tenkey4 = (Button)findViewById(R.id.tenkey4button);
		tenkey5 = (Button)findViewById(R.id.tenkey5button);
		tenkey6 = (Button)findViewById(R.id.tenkey6button);
		tenkey7 = (Button)findViewById(R.id.tenkey7button);
		tenkey8 = (Button)findViewById(R.id.tenkey8button);
		tenkey9 = (Button)findViewById(R.id.tenkey9button);
		delkey = (Button)findViewById(R.id.tenkeyDelbutton);

		// Listeners are attached only after every key field has been looked up, because
		// setClickListener dereferences each of them.
		setClickListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tenkey0button:{
					enteredPasscode.append("0");
					break;
				}
			case R.id.tenkey1button:{
					enteredPasscode.append("1");
					break;
				}
			case R.id.tenkey2button:{
					enteredPasscode.append("2");
					break;
				}
			case R.id.tenkey3button:{
					enteredPasscode.append("3");
					break;
				}
			case R.id.tenkey4button:{
					enteredPasscode.append("4");
					break;
				}
			case R.id.tenkey5button:{
					enteredPasscode.append("5");
					break;
				}
			case R.id.tenkey6button:{
					enteredPasscode.append("6");
					break;
				}
			case R.id.tenkey7button:{
					enteredPasscode.append("7");
					break;
				}
			case R.id.tenkey8button:{
					enteredPasscode.append("8");
					break;
				}
			case R.id.tenkey9button:{
					enteredPasscode.append("9");
					break;
				}
			case R.id.tenkeyDelbutton:{
					// A delete on an empty buffer is ignored rather than throwing.
					if (enteredPasscode.length() > 0){
						enteredPasscode.deleteCharAt(enteredPasscode.length()-1);
					}
					break;
				}
		}

		// Indicators are repainted on every press, deletes included, before the length check, so a
		// fourth digit shows as filled before it is verified.
		setImage();

		// Comparison runs only at exactly four digits, e.g. typing 1, 2, 3 does nothing and a
		// following 4 checks "1234"; a stored password of any other length can never match.
		if (enteredPasscode.length() == 4){
			checkPassCode();
		}
	    return;
	}

	public static String getTag(){
		return TAG;
	}

	/*
	 * useful method
	 */

	private void checkPassCode(){
		if (enteredPasscode.toString().equals(passcode)){
			Intent intent = new Intent(PassCodeActivity.this, InputActivity.class);
			intent.putExtra("INTENT_KEY_INPUT_WEIGHT_OPEN", true);
			startActivity(intent);
			overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
			// Finishing removes this screen from the back stack, so going back from the input
			// screen does not return to the lock.
			finish();
		} else {
			// Keys are detached before the reset is scheduled so no digit can be appended to the
			// full buffer during the wait.
			unsetClickListener();
			// The handler is created from the click callback on the main thread, so the delayed
			// task runs there and may touch views.
			Handler handler = new Handler();
			handler.postDelayed(reenterPassCodeWaitTask, PASSCODE_WAIT_TIME);
		}
	}

	private void setImageUninputted(){
		entryImage1.setImageResource(R.drawable.cmn_locknum_uninputted);
		entryImage2.setImageResource(R.drawable.cmn_locknum_uninputted);
		entryImage3.setImageResource(R.drawable.cmn_locknum_uninputted);
		entryImage4.setImageResource(R.drawable.cmn_locknum_uninputted);
	}

	private void setImage(){
		int passcodeNum = enteredPasscode.length();
		if (passcodeNum > 0){
			// Here the length is 1 to 4, so the remainder selects how many indicators to fill; 4 %
			// 4 is 0 and falls through to the last branch, which fills all four, while e.g. 2
			// fills the first two.
			int num = passcodeNum % 4;
			if (num == 1){
				entryImage1.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage2.setImageResource(R.drawable.cmn_locknum_uninputted);
				entryImage3.setImageResource(R.drawable.cmn_locknum_uninputted);
				entryImage4.setImageResource(R.drawable.cmn_locknum_uninputted);
			} else if (num == 2) {
				entryImage1.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage2.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage3.setImageResource(R.drawable.cmn_locknum_uninputted);
				entryImage4.setImageResource(R.drawable.cmn_locknum_uninputted);
			} else if (num == 3) {
				entryImage1.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage2.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage3.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage4.setImageResource(R.drawable.cmn_locknum_uninputted);
			} else {
				entryImage1.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage2.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage3.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage4.setImageResource(R.drawable.cmn_locknum_inputted);
			}
		}else{
			setImageUninputted();
		}
	}

	/**
	 * The buffer is replaced and the listeners restored last, so keys only respond once the
	 * indicators are back to empty.
	 */
	private final Runnable reenterPassCodeWaitTask =
		new Runnable(){
			public void run(){
				mainImage.setVisibility(View.INVISIBLE);
				errorImage.setVisibility(View.VISIBLE);
				setImageUninputted();
				enteredPasscode = new StringBuilder();
				setClickListener();
			}
		};

	/**
	 * All keys share this activity as their listener; onClick tells them apart by view id.
	 */
	private void setClickListener(){
		tenkey0.setOnClickListener(this);
		tenkey1.setOnClickListener(this);
		tenkey2.setOnClickListener(this);
		tenkey3.setOnClickListener(this);
		tenkey4.setOnClickListener(this);
		tenkey5.setOnClickListener(this);
		tenkey6.setOnClickListener(this);
		tenkey7.setOnClickListener(this);
		tenkey8.setOnClickListener(this);
		tenkey9.setOnClickListener(this);
		delkey.setOnClickListener(this);
	}

	/**
	 * A null listener stops click dispatch; this is used only for the wait after a mismatch.
	 */
	private void unsetClickListener(){
		tenkey0.setOnClickListener(null);
		tenkey1.setOnClickListener(null);
		tenkey2.setOnClickListener(null);
		tenkey3.setOnClickListener(null);
		tenkey4.setOnClickListener(null);
		tenkey5.setOnClickListener(null);
		tenkey6.setOnClickListener(null);
		tenkey7.setOnClickListener(null);
		tenkey8.setOnClickListener(null);
		tenkey9.setOnClickListener(null);
		delkey.setOnClickListener(null);
	}
}
