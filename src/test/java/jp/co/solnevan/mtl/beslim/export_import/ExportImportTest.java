/*
 * Runs export and import through the app's own activities under Robolectric. setUp captures
 * AsyncTask work in a list instead of running it, and runTasks drains that list between
 * main-looper idles, so a test can press Stop on the progress dialog before any background work
 * runs. Export is confirmed from SettingActivity, writes a CSV under the external files dir and
 * mails it through a FileProvider content URI; import opens a CSV through a VIEW intent that the
 * manifest routes to SplashActivity, shows a result dialog and then starts the next screen. key
 * reduces a day to its marked fields so records can be compared across a round trip.
 */
package jp.co.solnevan.mtl.beslim.export_import;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.DataControler;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.settings.SettingActivity;
import jp.co.solnevan.mtl.beslim.splash.PassCodeActivity;
import jp.co.solnevan.mtl.beslim.splash.SplashActivity;

/** Export by mail from Settings, and import of a CSV file opened with a VIEW intent. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    /**
     * Header shared by the hand-written inputs: three lines, a row of twelve labels and a row of
     * twelve values, whose third, 158.0, is expected back as the height setting.
     */
    private static final String HEAD = "\"RecStyle\"\n\"Version 1.0\"\n\"Num 1\"\n"
            + "\"a\",\"b\",\"c\",\"d\",\"e\",\"f\",\"g\",\"h\",\"i\",\"j\",\"k\",\"l\"\n"
            + "\"60.0\",\"-\",\"158.0\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\"\n";
    /**
     * Titles of the eleven record columns, from the date through weight, BMI, body fat, muscle,
     * waist and stamp to the memo.
     */
    private static final String COLUMNS = "\"日時\",\"体重(kg)\",\"体重(lb)\",\"BMI\",\"体脂肪率\",\"筋肉(kg)\","
            + "\"筋肉(lb)\",\"ウエスト(cm)\",\"ウエスト(in)\",\"スタンプ\",\"メモ\"\n";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * AsyncTask bodies queued by the overridden executor, waiting for runTasks.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        // From here on AsyncTask work is queued instead of run.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Mounted external storage gives export somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Store.saveFirstBootSettingFlag(app, false);
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Runs the queued AsyncTask work, then its results on the main thread. */
    private void runTasks() {
        // The first idle lets the activities submit their tasks; running them may post results,
        // which the last idle delivers.
        shadowOf(getMainLooper()).idle();
        // remove(0) keeps submission order, and tasks queued while others run are picked up by the
        // same loop.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Calendar months start at 0, so 1 is added; a day in March gives {year, 3, day}.
     */
    private static int[] ymd(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    private DailyUserData day(int[] d) {
        return DataControler.getDailyUserData(app, d[0], d[1], d[2]);
    }

    /** The written bits and the values they mark, in bit order. */
    private static String key(DailyUserData d) {
        // Entry i matches bit 1 << i, so a mask of 17 keeps entries 0 and 4, weight and waist,
        // giving "17|65.4|80.5"; unmarked values are left out of the comparison.
        String[] v = {d.weight, d.bmi, d.bodyfat, d.muscleMass, d.waist, "" + d.stamp, d.memo};
        StringBuilder k = new StringBuilder("" + d.data_writed_bit);
        for (int i = 0; i < v.length; i++) {
            if ((d.data_writed_bit & (1 << i)) != 0) {
                k.append('|').append(v[i]);
            }
        }
        return k.toString();
    }

    private Uri file(String name, byte[] bytes) throws Exception {
        // Written into the cache dir; reusing a name overwrites the earlier file.
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return Uri.fromFile(f);
    }

    /** A VIEW intent on the file, sent where the manifest's filters take it. */
    private Intent view(Uri uri) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/csv");
        // resolveActivity returns null when no activity takes text/csv views, which would end the
        // test with a NullPointerException here.
        return view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
    }

    /** Opens the file, checks the result dialog's message and presses OK; returns the next screen. */
    private Intent importWithDialog(Uri uri, String message) {
        // setup runs the activity through create, start and resume, which begins the import;
        // runTasks finishes it and brings up the result dialog.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view(uri)).setup().get();
        runTasks();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // OK closes the dialog and the splash moves on; the idle lets it start that next activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void clickProgressCancel(Activity activity) {
        shadowOf(getMainLooper()).idle();
        // The progress dialog is a DialogFragment found by the tag it is added under; its negative
        // button is the Stop that a user would press.
        DialogFragment progress = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CustomDialogFragment");
        progress.getDialog().findViewById(R.id.custom_dialog_fragment_negative_button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private SettingActivity confirmExport() {
        // Granted before the screen starts, so export can proceed without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The export row opens a confirmation dialog; its OK starts the export, whose work then
        // waits in the queue.
        settings.findViewById(R.id.exportLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exportInitOkButton).performClick();
        return settings;
    }

    @Test
    public void exportedFileImportsIntoFreshInstall() throws Exception {
        // Goals and height are saved so the import can be shown to bring them back after the
        // settings are wiped.
        Store.saveSettingWeightGoal(app, "55.5");
        Store.saveSettingHeight(app, "160.0");
        Store.saveSettingFatGoal(app, "22.0");
        Store.saveSettingMuscleGoal(app, "38.5");
        Store.saveSettingWaistGoal(app, "66.0");
        int[] today = ymd(0);
        int[] before = ymd(2);
        DailyUserData d = new DailyUserData(app);
        d.data_writed_bit = DailyUserData.WEIGHT_WRITED_BIT | DailyUserData.BMI_WRITED_BIT
                | DailyUserData.STAMP_WRITED_BIT | DailyUserData.MEMO_WRITED_BIT;
        // Today's memo has quotes and a comma, which have to survive CSV quoting on the way out
        // and back in.
        d.weight = "58.2";
        d.bmi = "22.7";
        d.stamp = DailyUserData.STAMP_ID_03 | DailyUserData.STAMP_ID_05;
        d.memo = "walked \"far\", then swam";
        Store.saveDailyUserData(app, d, today[0], today[1], today[2]);
        d = new DailyUserData(app);
        d.data_writed_bit = DailyUserData.FAT_WRITED_BIT | DailyUserData.MUSCLE_WRITED_BIT | DailyUserData.WAIST_WRITED_BIT;
        d.bodyfat = "25.1";
        d.muscleMass = "39.4";
        d.waist = "70.5";
        Store.saveDailyUserData(app, d, before[0], before[1], before[2]);
        // Keys come from what DataControler reads back, so both sides of the later comparison pass
        // through the same loading.
        String todayKey = key(day(today));
        String beforeKey = key(day(before));

        SettingActivity settings = confirmExport();
        runTasks();

        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The mail carries a FileProvider content URI for the exported file, not its file path.
        assertEquals("content://jp.co.solnevan.mtl.beslim.fileProvider/recstyle_data/RecStyleData.csv", uri.toString());
        File exported = new File(app.getExternalFilesDir(null), "recstyle_data/RecStyleData.csv");
        String csv = new String(Files.readAllBytes(exported.toPath()), "UTF-8");
        // The file opens with a UTF-8 byte order mark before the first header line.
        assertTrue(csv.startsWith("\uFEFF\"RecStyle\"\n\"Version "));
        // HEAD and COLUMNS make six lines, leaving three for the day rows.
        assertEquals(6 + 3, csv.split("\n").length);

        // A fresh install, set up: no records, no goals.
        Store.clearAllDailyUserData(app);
        // Wipes the setting preferences file directly, then sets the first-boot flag back as setUp
        // does.
        app.getSharedPreferences("setting", 0).edit().clear().commit();
        Store.saveFirstBootSettingFlag(app, false);
        assertEquals("no_data", Store.loadDailyUserData(app, today[0], today[1], today[2]));

        // After a successful import the splash moves on to InputActivity.
        Intent next = importWithDialog(uri, app.getString(R.string.import_string_success));
        assertEquals(InputActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(todayKey, key(day(today)));
        assertEquals(beforeKey, key(day(before)));
        // The day in between, never recorded, reads back with an empty mask.
        assertEquals("0", key(day(ymd(1))));
        assertEquals("55.5", Store.loadSettingWeightGoal(app, false));
        assertEquals("160.0", Store.loadSettingHeight(app));
        assertEquals("22.0", Store.loadSettingFatGoal(app));
        assertEquals("38.5", Store.loadSettingMuscleGoal(app));
        assertEquals("66.0", Store.loadSettingWaistGoal(app));
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        InputActivity input = Robolectric.buildActivity(InputActivity.class, next).setup().get();
        // The imported weight shows with two decimals, 58.2 as 58.20.
        assertEquals("58.20", ((TextView) input.findViewById(R.id.weight_value_open)).getText().toString());
    }

    @Test
    public void cancelInProgressDialogStopsExport() {
        SettingActivity settings = confirmExport();
        // Stop is pressed while the export task still waits in the queue.
        clickProgressCancel(settings);
        runTasks();
        // Neither a file nor a mail intent results from the stopped export.
        assertFalse(new File(app.getExternalFilesDir(null), "recstyle_data/RecStyleData.csv").exists());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void exportActivitySendsFileThroughFileProvider() {
        File f = new File(app.getExternalFilesDir(null), "recstyle_data/RecStyleData.csv");
        // The file is not created here; the URI is built from the path alone.
        Intent intent = new Intent(app, ExportActivity.class).putExtra("FILE_PATH", f.getPath());
        // create is enough, because the mail intent is started while the activity is being
        // created.
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, intent).create().get();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("content://jp.co.solnevan.mtl.beslim.fileProvider/recstyle_data/RecStyleData.csv",
                mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void utf8AndShiftJisFilesImportTheSameDay() throws Exception {
        String text = HEAD + COLUMNS
                + "\"2024/5/3\",\"58.2\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\",\"[運動][お通じ]\",\"散歩した\"\n";
        String ok = app.getString(R.string.import_string_success);
        // The same text in UTF-8 and in Shift_JIS has to import the same, so the importer must
        // read either encoding.
        for (byte[] bytes : new byte[][]{text.getBytes("UTF-8"), text.getBytes("Shift_JIS")}) {
            // Cleared on each pass so the second encoding is checked on its own.
            Store.clearAllDailyUserData(app);
            importWithDialog(file("in.csv", bytes), ok);
            DailyUserData d = DataControler.getDailyUserData(app, 2024, 5, 3);
            assertEquals("58.2", d.weight);
            assertEquals(DailyUserData.STAMP_ID_03 | DailyUserData.STAMP_ID_05, d.stamp);
            assertEquals("散歩した", d.memo);
            assertEquals("158.0", Store.loadSettingHeight(app));
        }
    }

    @Test
    public void brokenFilesGiveErrorDialogsAndStopIsQuiet() throws Exception {
        String failed = app.getString(R.string.import_string_failed);
        String openQuote = HEAD + COLUMNS
                + "\"2024/5/3\",\"58.2\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\",\"open memo\n";
        // A failed import shows the failed message with an error code appended, and saves nothing.
        importWithDialog(file("q.csv", openQuote.getBytes("UTF-8")), failed + "(imp-2230)");
        assertEquals("no_data", Store.loadDailyUserData(app, 2024, 5, 3));

        // A title row with three other names in place of COLUMNS, so the file's kind is not
        // recognised.
        String unknownKind = HEAD + "\"Date\",\"Weight\",\"Memo\"\n\"2024/5/3\",\"58.2\",\"-\"\n";
        // With the password lock on, the splash goes to PassCodeActivity after the dialog instead
        // of InputActivity.
        Store.saveSettingPasswordLock(app, true);
        Intent next = importWithDialog(file("k.csv", unknownKind.getBytes("UTF-8")), failed + "(imp-2040)");
        assertEquals(PassCodeActivity.class.getName(), next.getComponent().getClassName());

        // The progress dialog's Stop button: no dialog, no records, straight on.
        String good = HEAD + COLUMNS + "\"2024/5/3\",\"58.2\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\"\n";
        // Kept so the stopped import can be shown to add no dialog of its own.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        Uri stopped = file("s.csv", good.getBytes("UTF-8"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view(stopped)).setup().get();
        // Stop is pressed before any queued task has run.
        clickProgressCancel(splash);
        runTasks();
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("no_data", Store.loadDailyUserData(app, 2024, 5, 3));
        // Even after Stop, startup still continues to the passcode screen, since the lock stays
        // on.
        assertEquals(PassCodeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
