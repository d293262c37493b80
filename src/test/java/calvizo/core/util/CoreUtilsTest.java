/*
 * Robolectric tests for the core utilities: bitmap decode, sampling, resize and rotate; cached
 * device features; dialogs and toasts; URL query building; voice recognition; SQLite binding and
 * closing; file writing; list index; and package, debug-flag and network facts. Each test builds
 * its own inputs through Robolectric shadows and checks the utility's result.
 */
package calvizo.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import calvizo.core.R;
import calvizo.core.exception.R2IOException;
import calvizo.core.exception.R2SystemException;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapsDecodeWithSamplingAndResizeAndRotate() {
        // The source is 400x200 and blue, with its left 200x200 square painted red.
        Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        src.setPixels(redPixels(200 * 200), 0, 200, 0, 0, 200, 200);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.PNG, 100, png);

        // For a target width of 100, a 400-pixel-wide image gives a sample size of 4. A target of
        // 500, which is wider than the image, gives 1, so the image is never upsampled.
        assertEquals(4, BitmapUtil.getWidthScaleDownSampleSize(png.toByteArray(), 100));
        assertEquals(1, BitmapUtil.getWidthScaleDownSampleSize(png.toByteArray(), 500));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 4;
        // With inSampleSize 4 the 400x200 PNG decodes to 100x50.
        Bitmap small = BitmapUtil.getBitmap(png.toByteArray(), opts);
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());

        Bitmap resized = BitmapUtil.resize(small, 30, 20);
        assertEquals(30, resized.getWidth());
        assertEquals(20, resized.getHeight());
        // A quarter turn clockwise brings the red left half to the top.
        Bitmap rotated = BitmapUtil.rotate(small, 90);
        // A 90-degree turn swaps the sides, so 100x50 becomes 50x100.
        assertEquals(50, rotated.getWidth());
        assertEquals(100, rotated.getHeight());
        // The red half now fills rows 0 to 49, so (25,10) is red and (25,90) is blue.
        assertEquals(Color.RED, rotated.getPixel(25, 10));
        assertEquals(Color.BLUE, rotated.getPixel(25, 90));

        // Bytes that are not an image decode to null rather than throwing.
        assertNull(BitmapUtil.getBitmap(new byte[] { 1, 2, 3 }));
    }

    private static int[] redPixels(int n) {
        int[] pixels = new int[n];
        Arrays.fill(pixels, Color.RED);
        return pixels;
    }

    @Test
    public void featuresAreThoseOfTheDeviceAsFirstAsked() {
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        pm.setSystemFeature(PackageManager.FEATURE_NFC, false);
        pm.addSystemSharedLibraryName("com.google.android.maps");
        // Camera and NFC follow the shadowed system features, and the maps check follows the
        // shared library name added above.
        assertTrue(FeatureUtil.hasCamera(ctx));
        assertFalse(FeatureUtil.hasNFC(ctx));
        assertTrue(FeatureUtil.hasGoogleMap(ctx));

        // After the device feature is switched off, hasCamera still answers true, so the first
        // answer is kept for later calls.
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertTrue(FeatureUtil.hasCamera(ctx));
    }

    @Test
    public void dialogsAndToastsShowTheGivenTexts() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Integer> clicks = new ArrayList<>();
        // The title and message are given as string resources, and each listener records the
        // button id it receives.
        AlertDialog dialog = DialogUtil.createConfirmDialog(activity, R.string.which_application,
                R.string.no_applications, (d, which) -> clicks.add(which), (d, which) -> clicks.add(which)).show();
        assertEquals(ctx.getString(R.string.which_application), shadowOf(dialog).getTitle().toString());
        assertEquals(ctx.getString(R.string.no_applications), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click handler is posted to the main looper, so the looper is idled before checking
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the negative listener fired, with BUTTON_NEGATIVE as its which value.
        assertEquals(Collections.singletonList(DialogInterface.BUTTON_NEGATIVE), clicks);

        List<DialogInterface> cancelled = new ArrayList<>();
        // Builds a determinate horizontal progress dialog with a maximum of 50; cancelling it
        // passes the dialog to the given cancel listener.
        ProgressDialog progress = DialogUtil.createHorizontalProgressDialog(activity, 0,
                R.string.no_applications, 50, cancelled::add);
        progress.show();
        assertEquals(50, progress.getMax());
        assertFalse(progress.isIndeterminate());
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(progress), cancelled);

        ToastUtil.showToast(ctx, "Saved");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Without a duration argument, showToast uses Toast.LENGTH_LONG.
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        // While that toast is still up, the next message reuses it.
        ToastUtil.showToast(ctx, R.string.no_applications, Toast.LENGTH_SHORT);
        // While the first toast is still showing, the same Toast object is reused and only its
        // text changes.
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals(ctx.getString(R.string.no_applications), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlBuilderAppendsEncodedQueryParameters() throws R2SystemException {
        // The first parameter gets "?" and later ones "&". Values are encoded as UTF-8 form data,
        // so a space becomes "+", "&" becomes %26 and each byte of a non-ASCII character becomes a
        // %XX escape.
        assertEquals("http://localhost/api?q=%E4%BD%93%E9%87%8D+%26+fat&n=1",
                UrlBuilderUtil.build("http://localhost/api").append("q", "体重 & fat").append("n", "1").toUrlString());
        // A base URL that already has a query is continued with "&", and "/" in a value is encoded
        // as %2F.
        assertEquals("http://localhost/api?v=2&k=a%2Fb",
                UrlBuilderUtil.build("http://localhost/api?v=2").append("k", "a/b").toUrlString());
    }

    @Test(expected = R2SystemException.class)
    public void urlBuilderRejectsAnUnknownEncoding() throws R2SystemException {
        // With a charset the JVM does not know, R2SystemException is expected by the time a
        // parameter is appended.
        UrlBuilderUtil.build("http://localhost/api", "NO-SUCH-CHARSET").append("q", "x");
    }

    @Test
    public void voiceButtonStartsTheRecogniserAndItsResultIsRead() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Button button = new Button(activity);
        button.setId(View.generateViewId());
        activity.setContentView(button);
        List<Exception> errors = new ArrayList<>();
        // Hooks the button with the given id so that a click starts speech recognition with the
        // prompt string; failures go to the listener.
        VoiceUtil.setVoiceRecognition(activity, button.getId(), R.string.which_application, errors::add);

        button.performClick();
        // The click starts the recogniser for a result, with ACTION_RECOGNIZE_SPEECH and the
        // prompt in EXTRA_PROMPT.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        assertEquals(ctx.getString(R.string.which_application), started.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("65 kg", "65 g"));
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard);
        // The heard list is returned only when the request code matches the one used and the
        // result is RESULT_OK; a cancelled result or another request code gives null.
        assertEquals(heard, VoiceUtil.getRecognizedTextList(started.requestCode, Activity.RESULT_OK, data));
        assertNull(VoiceUtil.getRecognizedTextList(started.requestCode, Activity.RESULT_CANCELED, data));
        assertNull(VoiceUtil.getRecognizedTextList(started.requestCode + 1, Activity.RESULT_OK, data));

        // Without a recogniser on the device the listener hears of it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        button.performClick();
        assertTrue(errors.get(0) instanceof ActivityNotFoundException);
    }

    @Test
    public void dbUtilBindsNullsAndValuesAndClosesQuietly() {
        // A null path gives an in-memory database that exists only for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (s TEXT, l INTEGER, d REAL)");
        SQLiteStatement insert = db.compileStatement("INSERT INTO t VALUES (?, ?, ?)");
        DbUtil.bindString(insert, 1, "memo");
        DbUtil.bindLong(insert, 2, 65);
        // The float 64.5 is exact in binary, so reading it back as a double can be compared with
        // no tolerance.
        DbUtil.bindDouble(insert, 3, 64.5f);
        insert.executeInsert();
        // Passing null to each binder binds SQL NULL, and the second row checks that all three
        // columns are null.
        DbUtil.bindString(insert, 1, null);
        DbUtil.bindLong(insert, 2, null);
        DbUtil.bindDouble(insert, 3, null);
        insert.executeInsert();

        Cursor c = db.rawQuery("SELECT s, l, d FROM t ORDER BY rowid", null);
        assertTrue(c.moveToFirst());
        assertEquals("memo", c.getString(0));
        assertEquals(65, c.getLong(1));
        assertEquals(64.5, c.getDouble(2), 0);
        assertTrue(c.moveToNext());
        assertTrue(c.isNull(0) && c.isNull(1) && c.isNull(2));

        DbUtil.closeQuietly(c);
        DbUtil.closeQuietly(insert);
        DbUtil.closeQuietly(db);
        // A null cursor is accepted without an exception.
        DbUtil.closeQuietly((Cursor) null);
        assertTrue(c.isClosed());
        assertFalse(db.isOpen());
    }

    @Test
    public void fileUtilWritesAStreamToAFile() throws Exception {
        File file = new File(ctx.getFilesDir(), "out.csv");
        FileUtil.write(new ByteArrayInputStream("2020/01/01,65.0".getBytes("UTF-8")), file);
        assertArrayEquals("2020/01/01,65.0".getBytes("UTF-8"), Files.readAllBytes(file.toPath()));
    }

    @Test(expected = R2IOException.class)
    public void fileUtilReportsAFileThatCannotBeWritten() throws R2SystemException {
        // The target is a directory, so the write fails, and the failure is expected to come back
        // as R2IOException.
        FileUtil.write(new ByteArrayInputStream(new byte[1]), ctx.getFilesDir());
    }

    @Test
    public void collectionLastIndex() {
        assertEquals(2, CollectionUtil.getLastIndex(Arrays.asList("a", "b", "c")));
        assertEquals(0, CollectionUtil.getLastIndex(Collections.emptyList()));
        // The last index is size minus one, and both an empty list and null give 0, never -1.
        assertEquals(0, CollectionUtil.getLastIndex(null));
    }

    @Test
    public void applicationFactsAndDebugModeComeFromThePackage() throws R2SystemException {
        // Version name and meta-data are the values the package under test declares; an absent
        // meta-data key gives null.
        assertEquals("3.9.0", ApplicationUtil.getVersionName(ctx));
        assertEquals("http://localhost:8080/sds", ApplicationUtil.getMetaDataAsString(ctx, "R2_SDS_SERVER_URL"));
        assertNull(ApplicationUtil.getMetaDataAsString(ctx, "NO_SUCH_KEY"));
        // A package counts as installed only if the package manager knows it.
        assertTrue(ApplicationUtil.isInstalledApplication(ctx, ctx.getPackageName()));
        assertFalse(ApplicationUtil.isInstalledApplication(ctx, "com.example.absent"));

        ConfigUtil.setDebug(ctx);
        // setDebug(ctx) follows the application's FLAG_DEBUGGABLE bit, so debug mode is off until
        // the test sets that bit.
        assertFalse(ConfigUtil.isDebug());
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ConfigUtil.setDebug(ctx);
        assertTrue(ConfigUtil.isDebug());
        // The debug flag is global state, so it is reset to keep other tests from seeing debug
        // mode on.
        ConfigUtil.setDebug(false);

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network counts as connected but not as Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ApplicationUtil.isNetworkConnected(ctx));
        assertFalse(ApplicationUtil.isWifiConnected(ctx));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ApplicationUtil.isWifiConnected(ctx));
        // With no active network, isNetworkConnected returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ApplicationUtil.isNetworkConnected(ctx));
    }
}
