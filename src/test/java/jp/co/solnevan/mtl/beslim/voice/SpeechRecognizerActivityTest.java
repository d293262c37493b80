/*
 * Each test opens SpeechRecognizerActivity with a voice kind extra. It takes the recogniser the
 * activity created, through Robolectric's shadow, and fires its error or results callback by hand.
 * The activity's reply is then read from its result code, the result buttons it shows and the
 * latest toast.
 */
package jp.co.solnevan.mtl.beslim.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import jp.co.solnevan.mtl.beslim.R;

/** The voice screen with Robolectric's recogniser in the host's part. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerActivityTest {

    private ActivityController<SpeechRecognizerActivity> open(int kind) {
        // The kind extra chooses what is being spoken; kinds 0, 2 and 5 are used below.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SpeechRecognizerActivity.class).putExtra("INTENT_KEY_VOICE_KIND", kind);
        return Robolectric.buildActivity(SpeechRecognizerActivity.class, i).setup();
    }

    private static ShadowSpeechRecognizer recognizer() {
        // The latest SpeechRecognizer created is the one the activity made during setup, and its
        // shadow lets the test fire its callbacks.
        return Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void recognizerErrorCancelsAndShowsItsToast() {
        ActivityController<SpeechRecognizerActivity> c = open(0);
        // A no-match error is expected to finish the activity with a cancelled result.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        // The toast is checked only after the activity has been paused, stopped and destroyed.
        c.pause().stop().destroy();
        assertEquals(c.get().getString(R.string.toast_voice_error_recognition), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numbersAreFilteredToRangeAndDeduplicated() {
        ActivityController<SpeechRecognizerActivity> c = open(2);
        Bundle b = new Bundle();
        // Of five candidates only 22.5 is expected to survive. 22.5 percent and 22.50 both become
        // 22.5 and are merged, 98 and 1.2 are expected to fall outside kind 2's range, and twenty
        // is not digits. That leaves the second result button hidden.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(List.of("22.5 percent", "22.50", "98", "1.2", "twenty")));
        recognizer().triggerOnResults(b);
        Button first = c.get().findViewById(R.id.dlg_voice_resultButton1);
        assertEquals("22.5", first.getText().toString());
        assertEquals(View.GONE, c.get().findViewById(R.id.dlg_voice_resultButton2).getVisibility());
    }

    @Test
    public void memoTextOverHundredCharactersIsRefused() {
        ActivityController<SpeechRecognizerActivity> c = open(5);
        Bundle b = new Bundle();
        // 101 characters, one over the limit, cancel the result and show the too-long toast.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("a".repeat(101))));
        recognizer().triggerOnResults(b);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        assertEquals(c.get().getString(R.string.toast_voice_too_long), ShadowToast.getTextOfLatestToast());
    }
}
