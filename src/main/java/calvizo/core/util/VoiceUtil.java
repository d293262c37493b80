/*
 * Starts the platform speech recognizer when a given view is clicked and reads the recognized
 * phrases back from the activity result. setVoiceRecognition sends the request with
 * VOICE_RECOGNITION_REQUEST, so the activity must pass its onActivityResult arguments to
 * getRecognizedTextList, which checks that same code.
 */
package calvizo.core.util;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import java.util.ArrayList;

/**
 * Voice ユーティリティ
 */
public class VoiceUtil {
	/**
	 * Request code shared by the launch and by getRecognizedTextList; results that carry any other
	 * code give null there.
	 */
	static final int VOICE_RECOGNITION_REQUEST = 100;

	/**
	 * コンストラクタ
	 */
	protected VoiceUtil() {
		super();
	}

	/**
	 * 音声認識処理の設定をします。
	 * @param activity activity
	 * @param viewId
	 * @param promptMessageId
	 * @param callback
	 */
	public static void setVoiceRecognition(final Activity activity, final int viewId, final int promptMessageId, final OnExceptionListener callback) {
		// The view must be in the activity's current layout, because findViewById gives null for
		// an id it cannot find.
		final View voiceRecogButton = activity.findViewById(viewId);
		voiceRecogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				try {
					// Representation of Intent to start Activity
					final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					// Asks the recognizer for up to 10 candidate phrases.
					intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
					// A prompt id of 0 means no resource, so a fixed default prompt text is used
					// instead.
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptMessageId == 0 ? "音声検索" : activity.getResources().getString(promptMessageId));
					activity.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST);
				} catch (final Exception e) {
					if (callback != null) {
						callback.onException(e);
					}
				}
			}
		});
	}

	public static ArrayList<String> getRecognizedTextList(int requestCode, int resultCode, Intent data) {
		// Canceled results and results of other requests give null, so callers must check for
		// null.
		if (resultCode == Activity.RESULT_OK && requestCode == VOICE_RECOGNITION_REQUEST) {
			return data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		}

		return null;
	}

	/**
	 * OnExceptionListener インターフェース
	 */
	public interface OnExceptionListener {
		/**
		 * 例外発生時に呼び出される。
		 * @param e 例外
		 */
		void onException(Exception e);
	}
}
