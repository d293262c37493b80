/*
 * Tests the multi-intent app chooser and a popup window inside a Robolectric FragmentActivity that
 * is set up afresh before each test. offer registers a fake activity for an intent with the shadow
 * package manager so the chooser's queries find it; shownDialog drains the main looper before
 * fetching the latest dialog, so any posted work has run; click performs an item click with a
 * freshly built row view. The two intents are fields reused across offers and chooser calls, which
 * lets a test check that the chooser leaves the caller's intents as they were.
 */
package calvizo.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import calvizo.core.R;

@RunWith(RobolectricTestRunner.class)
public class CoreWidgetsTest {

    private FragmentActivity activity;
    /**
     * The same Intent objects serve as keys for offer and as the chooser's input.
     */
    private final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
    private final Intent sendTo = new Intent(Intent.ACTION_SENDTO);

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    /**
     * Each call adds one resolve entry for the intent; the label comes from nonLocalizedLabel so
     * no resources are needed, and the class name is the package plus ".Share", which the started
     * intent is later checked against.
     */
    private void offer(Intent intent, String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The position doubles as the item id.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void chooserListsTheAppsOfItsIntentsAndStartsTheChosenOne() {
        offer(send, "com.beta", "Beta");
        offer(sendTo, "com.alpha", "Alpha");
        offer(sendTo, "com.beta", "Beta again");
        // com.beta is reached by both intents and com.alpha by one, so two apps are expected, not
        // three.
        MultiIntentAppChooser.createChooser(activity, Arrays.asList(send, sendTo), null);

        AlertDialog dialog = shownDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.which_application), shadowOf(dialog).getTitle().toString());
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        // Alpha comes first even though Beta was offered first.
        assertEquals("Alpha", first.getText().toString());

        // Each app comes with the first intent that reached it.
        click(list, 1);
        // Row 1 is Beta; the started intent is the SEND one, from the first intent in the list
        // that reached Beta.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("com.beta.Share", started.getComponent().getClassName());
        assertFalse(dialog.isShowing());

        // The caller's intent stays as it was: offered again, it shows the choice again.
        assertNull(send.getComponent());
        // A second call with the same intents again finds both apps.
        MultiIntentAppChooser.createChooser(activity, Arrays.asList(send, sendTo), null);
        assertEquals(2, shownDialog().getListView().getAdapter().getCount());
    }

    @Test
    public void chooserHandsTheChoiceToItsListenerAndSkipsTheDialogForOneApp() {
        List<String> chosen = new ArrayList<>();
        MultiIntentAppChooser.OnAppSelectedListener listener =
                (app, intent) -> chosen.add(app.activityInfo.packageName + " " + intent.getAction());

        offer(send, "com.beta", "Beta");
        // With a single app the listener is called at once with that app and its intent, and no
        // dialog appears.
        MultiIntentAppChooser.createChooser(activity, Collections.singletonList(send), listener);
        assertEquals(Arrays.asList("com.beta " + Intent.ACTION_SEND), chosen);
        assertNull(shownDialog());

        offer(sendTo, "com.alpha", "Alpha");
        MultiIntentAppChooser.createChooser(activity, Arrays.asList(send, sendTo), listener);
        // Row 0 is Alpha, reached only through SENDTO.
        click(shownDialog().getListView(), 0);
        assertEquals(Arrays.asList("com.beta " + Intent.ACTION_SEND, "com.alpha " + Intent.ACTION_SENDTO), chosen);
        // When a listener is given, the chooser starts no activity itself.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void chooserWithNoAppSaysSo() {
        // No offers at all: the dialog shows the no_applications message in place of a list.
        MultiIntentAppChooser.createChooser(activity, Collections.singletonList(send), null);
        assertEquals(activity.getString(R.string.no_applications), shadowOf(shownDialog()).getMessage().toString());
    }

    /**
     * Gives the popup a single TextView as its content, built from the anchor's context.
     */
    static class Popup extends AbstractPopupWindow {
        Popup(Button anchor) {
            super(anchor);
        }

        @Override
        protected void onCreate() {
            TextView content = new TextView(anchor.getContext());
            content.setText("menu");
            setContentView(content);
        }
    }

    @Test
    public void popupShowsItsContentBelowTheAnchorAndDismisses() {
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        // Attached and laid out first so the anchor has a screen position and height for the popup
        // to be placed against.
        shadowOf(Looper.getMainLooper()).idle();
        Popup popup = new Popup(anchor);

        popup.showAsPopDownMenu(0, 0, 0);
        assertTrue(popup.window.isShowing());
        assertSame(popup.root, popup.window.getContentView());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.root.isAttachedToWindow());
        // With zero offsets the content's top is the anchor's top plus its height, e.g. an anchor
        // at y 100 that is 48 px tall puts the content at 148.
        int[] a = new int[2], r = new int[2];
        anchor.getLocationOnScreen(a);
        popup.root.getLocationOnScreen(r);
        assertEquals(a[1] + anchor.getHeight(), r[1]);
        popup.dismiss();
        assertFalse(popup.window.isShowing());

        // A touch outside the shown window dismisses it.
        popup.showAsDialog(0);
        // ACTION_OUTSIDE is the action a window receives for touches beyond its bounds; delivered
        // to the popup's root, it dismisses the window.
        popup.root.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(popup.window.isShowing());
    }
}
