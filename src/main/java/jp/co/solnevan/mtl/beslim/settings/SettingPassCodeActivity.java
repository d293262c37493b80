/*
 * Runs a four-digit passcode setup screen on a ten-key pad: the user types a code, then types it
 * again to confirm. Each tap goes through onClick, which adds to two buffers and redraws four dot
 * images with setImage. At 4 and at 8 digits in total, onClick removes all key listeners and posts
 * a delayed task. The first task stores the first four digits and switches to the confirm prompt.
 * The second compares both entries and either saves the code and lock flag and opens
 * SettingActivity, or shows the error prompt for another confirm attempt.
 */
package jp.co.solnevan.mtl.beslim.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;

public class SettingPassCodeActivity extends Activity implements View.OnClickListener {

	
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
	 * Delay in milliseconds before the step triggered by the fourth or eighth digit runs; the keys
	 * stay detached for that time.
	 */
	private static final int PASSCODE_WAIT_TIME = 200;
	
	/**
	 * Starts as the stored code, but reenterPassCode replaces it with the first four digits before
	 * setPassCode ever compares it.
	 */
	private String passcode;
	/**
	 * Every digit of both entries: positions 0–3 hold the first code and 4–7 the confirmation, so
	 * its length decides the phase.
	 */
	private StringBuilder enteredPasscode = new StringBuilder();
	/**
	 * Only the digits of the current entry. It is reset after the first four digits and after a
	 * failed confirmation, and compared with passcode at eight digits.
	 */
	private StringBuilder nextPasscode = new StringBuilder();
	/**
	 * Set once the first four digits are taken and never cleared, so any later return to length 4
	 * counts as the confirm phase.
	 */
	private boolean firstPasscodeEnteredFlag;
	
	LinearLayout setImage;
	LinearLayout setNextImage;
	LinearLayout errorImage;
	
	ImageView entryImage1;
	ImageView entryImage2;
	ImageView entryImage3;
	ImageView entryImage4;

	/**
	 * Runs after the delay. Listeners are reattached only when the step is done, so taps during
	 * the wait are lost rather than added.
	 */
	private final Runnable reenterPassCodeWaitTask = new Runnable() {
		public void run() {
			reenterPassCode();
			setClickListener();
		}
	};
	
	private final Runnable setPassCodeWaitTask = new Runnable() {
		public void run() {
			setPassCode();
			setClickListener();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.setting_passcode);	
		
		// 保存済みのパスコードを取得
		passcode = Store.loadSettingPassword(this);
		
		setImage = (LinearLayout)findViewById(R.id.passcodeSetLayout);		// 設定
		setNextImage = (LinearLayout)findViewById(R.id.passcodeSetNextLayout);		// 次
		errorImage = (LinearLayout)findViewById(R.id.passcodeSetErrorLayout);		// エラー
		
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
		
		setClickListener();

	}

	/**
	 * A digit tap appends one digit to both buffers; delete removes the last digit from both.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tenkey0button:
			enteredPasscode.append("0");
			nextPasscode.append("0");
			break;
		case R.id.tenkey1button:
			enteredPasscode.append("1");
			nextPasscode.append("1");
			break;
		case R.id.tenkey2button:
			enteredPasscode.append("2");
			nextPasscode.append("2");
			break;
		case R.id.tenkey3button:
			enteredPasscode.append("3");
			nextPasscode.append("3");
			break;
		case R.id.tenkey4button:
			enteredPasscode.append("4");
			nextPasscode.append("4");
			break;
		case R.id.tenkey5button:
			enteredPasscode.append("5");
			nextPasscode.append("5");
			break;
		case R.id.tenkey6button:
			enteredPasscode.append("6");
			nextPasscode.append("6");
			break;
		case R.id.tenkey7button:
			enteredPasscode.append("7");
			nextPasscode.append("7");
			break;
		case R.id.tenkey8button:
			enteredPasscode.append("8");
			nextPasscode.append("8");
			break;
		case R.id.tenkey9button:
			enteredPasscode.append("9");
			nextPasscode.append("9");
			break;
		case R.id.tenkeyDelbutton:
			// Both buffers must be non-empty. In the confirm phase nextPasscode starts empty, so
			// delete can't reach back into the first four digits held in enteredPasscode.
			if(enteredPasscode.length() > 0 && nextPasscode.length() > 0){
				 enteredPasscode.deleteCharAt(enteredPasscode.length()-1);	// 終端の文字が削除される。
				 if(nextPasscode.length() > 0)
					 nextPasscode.deleteCharAt(nextPasscode.length()-1);
			}
			break;
		}
		
		setImage();

		// The first time four digits are reached, control passes to reenterPassCode. If length 4
		// is reached again by deleting confirm digits, all dots are cleared, because setImage has
		// just drawn four filled dots for 4 % 4 = 0.
		if(enteredPasscode.length() == 4){
			if(firstPasscodeEnteredFlag == false){
				firstPasscodeEnteredFlag = true;
				unsetClickListener();
				new Handler().postDelayed(reenterPassCodeWaitTask, PASSCODE_WAIT_TIME);
			}else{
				setImageUninputted();
			}
		}
		
		// Eight digits means the confirmation entry is complete.
		if(enteredPasscode.length() == 8){
			unsetClickListener();
			new Handler().postDelayed(setPassCodeWaitTask, PASSCODE_WAIT_TIME);
		}
	}
	
	/**
	 * Takes the four entered digits as the code to confirm, empties the confirm buffer and shows
	 * the next prompt with empty dots. enteredPasscode keeps its four digits, so the next tap
	 * makes it 5.
	 */
	private void reenterPassCode() {
		passcode = enteredPasscode.toString();
		nextPasscode = new StringBuilder();
		setNextImage.setVisibility(View.VISIBLE);
		setImage.setVisibility(View.INVISIBLE);
		setImageUninputted();
	}
	
	/**
	 * On a match, saves the lock flag and the code and leaves; otherwise shows the error prompt.
	 */
	private void setPassCode() {
		if(passcode.equals(nextPasscode.toString())){
			Store.saveSettingPasswordLock(this, true);
			Store.saveSettingPassword(this, passcode);
			goSettingScreen();
		} else {
			setNextImage.setVisibility(View.INVISIBLE);
			errorImage.setVisibility(View.VISIBLE);
			setImageUninputted();
			// Rolls enteredPasscode back to the four first digits, so the user only retypes the
			// confirmation and the eight-digit check can fire again.
			enteredPasscode = new StringBuilder(passcode);
			nextPasscode = new StringBuilder();
		}
		
	}

	private void setImageUninputted() {
		entryImage1.setImageResource(R.drawable.cmn_locknum_uninputted);
		entryImage2.setImageResource(R.drawable.cmn_locknum_uninputted);
		entryImage3.setImageResource(R.drawable.cmn_locknum_uninputted);
		entryImage4.setImageResource(R.drawable.cmn_locknum_uninputted);
	}
	
	/**
	 * The dots show the digits of the current entry. Length mod 4 gives the filled count, and 0
	 * (length 4 or 8) fills all four; for example, length 6 gives 6 % 4 = 2 filled dots.
	 */
	private void setImage() {
		
		int nowLen = enteredPasscode.length();
		if (nowLen > 0) {
			switch (nowLen % 4) {
			case 1:
				entryImage1.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage2.setImageResource(R.drawable.cmn_locknum_uninputted);
				entryImage3.setImageResource(R.drawable.cmn_locknum_uninputted);
				entryImage4.setImageResource(R.drawable.cmn_locknum_uninputted);
				break;
			case 2:
				entryImage1.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage2.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage3.setImageResource(R.drawable.cmn_locknum_uninputted);
				entryImage4.setImageResource(R.drawable.cmn_locknum_uninputted);
				break;
			case 3:
				entryImage1.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage2.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage3.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage4.setImageResource(R.drawable.cmn_locknum_uninputted);
				break;
			default:
				entryImage1.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage2.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage3.setImageResource(R.drawable.cmn_locknum_inputted);
				entryImage4.setImageResource(R.drawable.cmn_locknum_inputted);
				break;
			}

		} else{
			setImageUninputted();
		}
	}
	/**
	 * Opens SettingActivity and finishes this one, so the passcode screen is not left on the back
	 * stack.
	 */
	private void goSettingScreen() {
		// intent
		final Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
		
		//アクティビティ終了
		finish();
	}
	/**
	 * Back leaves for the settings screen without saving anything entered here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 戻るボタン押下
		case KeyEvent.KEYCODE_BACK:
			goSettingScreen();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * The same listener serves all eleven keys; onClick tells them apart by view id.
     */
    private void setClickListener() {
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
     * Clearing the listeners blocks input while a delayed step is pending.
     */
    private void unsetClickListener() {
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
