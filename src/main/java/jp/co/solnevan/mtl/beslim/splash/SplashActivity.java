/*
 * On launch it first records the portrait screen size, the boot count and the update-notice state
 * in Store. Then it either runs an import task or moves on at once. The import path ends in one of
 * three public methods: the success or failure dialog, or onImportCancelled. Each clears
 * mImportAsyncTask and reaches startNextActivity, directly or from the dialog's OK button.
 * startNextActivity starts the next screen and finishes this one.
 */
package jp.co.solnevan.mtl.beslim.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.constants.CommonConstData;
import jp.co.solnevan.mtl.beslim.data.CustomDialogDto;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.export_import.ImportAsyncTask;
import jp.co.solnevan.mtl.beslim.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.model.api.response.ImportResultDto;
import jp.co.solnevan.mtl.beslim.welcome.WelcomeActivity;

import calvizo.core.util.DisplayUtil;

/**
 * 起動画面 (launcher)
 * Routes to the first-run setup, the passcode screen or the input screen, and imports a CSV file
 * opened with a VIEW intent first. It has no screen of its own. It extends Activity, not
 * BaseActivity: BaseActivity asks for the passcode on restart, and the passcode screen's stack
 * clear broadcast would finish this screen in the middle of an import.
 */
public class SplashActivity extends Activity implements CustomDialogFragment.CustomDialogListener {

	public static final String TAG = "SplashActivity";

	/** インポート進捗ダイアログID (ImportAsyncTask) */
	private static final int DIALOG_ID_IMPORT_PROGRESS = 300;

	private ImportAsyncTask mImportAsyncTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 画面サイズ(縦向きのピクセル)と起動回数を保存
		int width = DisplayUtil.getDisplayWidth(this);
		int height = DisplayUtil.getDisplayHeight(this);
		// Width takes the shorter side and height the longer, so the stored pair is always
		// portrait; a 1920x1080 landscape read is saved as 1080 wide and 1920 high.
		Store.saveDisplayWidth(this, Math.min(width, height));
		Store.saveDisplayHeight(this, Math.max(width, height));
		Store.countUpBootCount(this);
		// 旧バージョンから更新した場合: 初回起動日を一度だけずらし、更新のお知らせを出す
		Store.firstBootTime5YearShift(this);
		// Raises the notice state from 0 to 1 only for a user past first-run setup whose state is
		// still 0, so a new install never gets it and an updated one gets it once.
		if (!Store.loadFirstBootSettingFlag(this) && Store.loadUpdateDialogViewState(this) == 0) {
			Store.saveUpdateDialogViewState(this, 1);
		}

		// CSVファイルを開いた場合はインポートしてから遷移する
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// An import runs only for a VIEW intent that carries a data URI. The early return skips
		// startNextActivity, because the import's ending methods call it.
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null) {
			mImportAsyncTask = new ImportAsyncTask(this, uri);
			mImportAsyncTask.execute();
			return;
		}

		startNextActivity();
	}

	/**
	 * 初回起動はウェルカム画面、パスコード設定時はパスコード画面、それ以外は入力画面へ遷移する。
	 */
	private void startNextActivity() {
		Intent nextIntent;
		// Checks run in order, so first-run setup wins over the passcode even when a lock is set.
		if (Store.loadFirstBootSettingFlag(this)) {
			nextIntent = new Intent(this, WelcomeActivity.class);
		} else if (Store.loadSettingPasswordLock(this)) {
			nextIntent = new Intent(this, PassCodeActivity.class);
		} else {
			nextIntent = new Intent(this, InputActivity.class);
			nextIntent.putExtra(CommonConstData.INTENT_KEY_INPUT_WEIGHT_OPEN, true);
		}
		startActivity(nextIntent);
		// Finishing here keeps this screen out of the back stack, so Back from the next screen
		// does not return to it.
		finish();
	}

	public void showImportSuccessDialog() {
		showImportResultDialog(getString(R.string.import_string_success));
	}

	public void onImportCancelled() {
		mImportAsyncTask = null;
		startNextActivity();
	}

	public void showImportFailueDialog(ImportResultDto dto) {
		// The message is the failure text followed by the error prefix and code in brackets.
		showImportResultDialog(getString(R.string.import_string_failed)
				+ "(" + CommonConstData.ErrorCord.IMP_HEAD + dto.getErrorCode() + ")");
	}

	private void showImportResultDialog(String message) {
		mImportAsyncTask = null;
		// If the activity is already finishing, no dialog is shown and no next screen is started.
		if (isFinishing()) {
			return;
		}
		// Not cancelable, so the OK button is the only way out and it always leads to the next
		// screen.
		new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.label_dialog_button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startNextActivity();
					}
				})
				.show();
	}

	@Override
	public void onCustomDialogPosiClick(CustomDialogDto dto) {
	}

	@Override
	public void onCustomDialogNegaClick(CustomDialogDto dto) {
		cancelImport(dto);
	}

	@Override
	public void onCustomDialogCancel(CustomDialogDto dto) {
		cancelImport(dto);
	}

	/**
	 * 進捗ダイアログの中断でインポートを止める。タスクは次の行で止まり、onImportCancelledを呼ぶ。
	 */
	private void cancelImport(CustomDialogDto dto) {
		// Cancel and negative clicks stop the import only for the import progress dialog and only
		// while a task is held; other dialogs are ignored.
		if (dto.dialog_id == DIALOG_ID_IMPORT_PROGRESS && mImportAsyncTask != null) {
			mImportAsyncTask.setIsCancelled(true);
		}
	}
}
