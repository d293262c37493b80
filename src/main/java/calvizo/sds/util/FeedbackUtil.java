/*
 * Builds feedback records and sends them to a server, queuing unsent ones in a serialized list
 * file. A record holds an opinion, an optional 0–10 evaluation and up to five extension items. The
 * public send reads any pending list from the file (reading deletes it) and appends the new
 * record. With an application it stamps every record with app and device values, builds the
 * "opinion/" URL and starts a FeedbackSendingTask for the first record. The callback receives the
 * whole list and the file. resendIfNeeded runs the same path for the stored list alone, and
 * printFeedback and appendFeedback write the list back through AtomicFile.
 */
package calvizo.sds.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.util.AtomicFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.IdUtil;
import calvizo.core.util.StringUtil;
import calvizo.sds.ws.callback.feedback.FeedbackCallback;
import calvizo.sds.ws.callback.feedback.FeedbackParser;
import calvizo.sds.ws.dto.feedback.FeedbackRequestDto;
import calvizo.sds.ws.task.feedback.FeedbackSendingTask;

/**
 * フィードバックユーティリティークラス.
 *
 */
public class FeedbackUtil {
    /**
     * 拡張項目のバイトサイズ上限
     */
    public static final int MAX_BYTE_EX_ITEM = 1000;

    /**
     * フィードバック情報のバイトサイズ上限
     */
    public static final int MAX_BYTE_OPINION_INFO = 8000;

    /**
     * フィードバックの文字コード
     */
    private static final String DATA_ENC = "UTF-8";

    /**
     * フィードバックユーティリティーに使用するファイル名の定義
     */
    private static final String R2FEEDBACKUTIL_SERIALIZED_FILE = "R2FEEDBACK.txt";

    /**
     * Sends feedback with no evaluation and no extension items.
     */
    public static void send(Application application, String opinion) {
        send(application, opinion, null);
    }

    /**
     * フィードバックを送信する。 引数はフィードバック内容、評価
     */
    public static void send(Application application, String opinion, Integer evaluation) {
        send(application, opinion, evaluation, null);
    }

    public static void send(Application application, String opinion, Integer evaluation,
                            Map<String, String> extensionItems) {
        // The default queue file is R2FEEDBACK.txt in the application's private files directory.
        send(application, opinion, evaluation, extensionItems, application.getFileStreamPath(R2FEEDBACKUTIL_SERIALIZED_FILE));
    }

    public static void send(Application application, String opinion, Integer evaluation, 
        Map<String, String> extensionItems, File feedbakDefferedSendFile) {
        // readFeedback deletes the file, so from here on the pending records exist only in this
        // list until it is written back or handed on.
        List<FeedbackRequestDto> feedbackRequestDtoList = readFeedback(feedbakDefferedSendFile);
        if (feedbackRequestDtoList == null) {
            feedbackRequestDtoList = new ArrayList<FeedbackRequestDto>();
        }

        // If encoding fails only the new record is dropped, and pending records still go ahead. An
        // IllegalArgumentException from too many extension items is not caught and reaches the
        // caller.
        try {
            feedbackRequestDtoList.add(createFeedbackRequestDto(opinion, evaluation, extensionItems));
        }
        catch (UnsupportedEncodingException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "フィードバック内容の整形失敗", e);
            }
        }

        // A null application reaches this point only through this overload, because the others
        // call getFileStreamPath on it. The list is then saved for a later resend.
        if (application == null) {
            printFeedback(feedbakDefferedSendFile, feedbackRequestDtoList);
            return;
        }

        try {
            send(application, feedbackRequestDtoList, feedbakDefferedSendFile);
        }
        catch (PackageManager.NameNotFoundException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "フィードバック送信失敗", e);
            }
        }
        catch (R2SystemException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "フィードバック送信失敗", e);
            }
        }
    }

    private static void send(Application application, List<FeedbackRequestDto> feedbackRequestDtoList, File fd)
        throws PackageManager.NameNotFoundException, R2SystemException {
        // System values are added to every record before the URL is built. Either step can throw
        // NameNotFoundException, which the public callers catch and log.
        appendSystemParams(feedbackRequestDtoList, application);
        sendFirstParam(application, feedbackRequestDtoList, fd, buildUrl(application));
    }

    /**
     * Only the first record's parameters are sent here. The full list, the file and the URL go to
     * FeedbackCallback. An empty list sends nothing.
     */
    public static void sendFirstParam(Application application, List<FeedbackRequestDto> feedbackRequestDtoList, File fd, String sdsServerUrl){
        if (feedbackRequestDtoList.size() < 1) {
            return;
        }

        FeedbackRequestDto firstDto = feedbackRequestDtoList.get(0);

        FeedbackSendingTask task = new FeedbackSendingTask(new FeedbackCallback(application, fd, firstDto, feedbackRequestDtoList, sdsServerUrl), new FeedbackParser());
        task.addParams(firstDto.toParam());
        task.execute(sdsServerUrl);
    }

    /**
     * フィードバックの再送信が必要か判断する。<br>
     * 必要であれば再送信する。
     *
     * @param application アプリケーション
     */
    public static void resendIfNeeded(Application application) {
        resendIfNeeded(application, application.getFileStreamPath(R2FEEDBACKUTIL_SERIALIZED_FILE));
    }

    public static void resendIfNeeded(Application application, File fd) {

        // Returns when no file exists. Otherwise the read also deletes the file.
        List<FeedbackRequestDto> feedbackRequestDtoList = readFeedback(fd);
        if (feedbackRequestDtoList == null) {
            return;
        }

        try {
            send(application, feedbackRequestDtoList, fd);
        }
        catch (PackageManager.NameNotFoundException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "フィードバック再送信失敗", e);
            }
        }
        catch (R2SystemException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "フィードバック再送信失敗", e);
            }
        }
    }

    /**
     * フィードバックをファイルに追記する。
     *
     * @param fd フィードバックを書き出すファイル
     * @param feedbackRequestDto 追記するフィードバック
     */
    public static void appendFeedback(File fd, FeedbackRequestDto feedbackRequestDto) {

        // This is a read-modify-write: reading deletes the file and printFeedback creates it again
        // with the extra record.
        List<FeedbackRequestDto> feedbackRequestDtoList = readFeedback(fd);
        if (feedbackRequestDtoList == null) {
            feedbackRequestDtoList = new ArrayList<FeedbackRequestDto>();
        }

        feedbackRequestDtoList.add(feedbackRequestDto);

        printFeedback(fd, feedbackRequestDtoList);
    }

    /**
     * フィードバックをファイルに書き出す。
     *
     * @param fd フィードバックを書き出すファイル
     * @param feedbackRequestDtoList 書き出すフィードバックリスト
     */
    public static void printFeedback(final File fd, final List<FeedbackRequestDto> feedbackRequestDtoList) {
        // AtomicFile writes through startWrite and commits only on finishWrite. On an IOException,
        // failWrite drops the partial write.
        AtomicFile atomicFile = new AtomicFile(fd);
        FileOutputStream outputStream = null;
        try {
            outputStream = atomicFile.startWrite();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            // Serializing requires the list and its DTOs to be serializable. A failure there is an
            // IOException and is handled below.
            objectOutputStream.writeObject(feedbackRequestDtoList);
            atomicFile.finishWrite(outputStream);
        }
        catch (IOException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "フィードバック書き出し失敗", e);
            }
            if (outputStream != null) {
                atomicFile.failWrite(outputStream);
            }
        }
    }

    /**
     * シリアライズされたファイルからフィードバックを読み込んで返す
     *
     * @param fd フィードバックを書き出した（する）ファイル
     * @return フィードバックリスト（該当ファイルが無い場合null）
     */
    @SuppressWarnings("unchecked")
    private static List<FeedbackRequestDto> readFeedback(final File fd) {

        // ファイルが存在しない場合は何もしない
        if (!fd.exists()) {
            // null means there is no pending feedback.
            return null;
        }

        AtomicFile atomicFile = new AtomicFile(fd);
        FileInputStream inputStream = null;
        try {
            inputStream = atomicFile.openRead();
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            // A stored object that is not a List fails this cast with ClassCastException, which is
            // caught below.
            return (List<FeedbackRequestDto>)objectInputStream.readObject();

        }
        catch (FileNotFoundException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "前回のフィードバックファイル無し", e);
            }
        }
        catch (IOException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "フィードバック読み込み失敗", e);
            }
        }
        catch (ClassNotFoundException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "フィードバックファイルのオブジェクト復元失敗", e);
            }
        }
        catch (ClassCastException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "フィードバックファイルのオブジェクトの型が違うので破棄します", e);
            }
        }
        finally {
            closeQuietly(inputStream);
            // The file is deleted after every read, successful or not, so reading uses up the
            // queue and an unreadable file is discarded.
            atomicFile.delete();
        }

        return null;
    }

    /**
     * フィードバックデータ再送信が必要かどうかチェックする
     *
     * @param feedbakDefferedSendFile, フィードバックデータ保持ファイル
     * @return True:再送信が必要、False:再送信不要
     */
    public static boolean isRequiredResending(File feedbakDefferedSendFile) {
        // Checks only that the file exists, not whether it holds readable records.
        if (feedbakDefferedSendFile != null && feedbakDefferedSendFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /** ここから下がプライベートメソッド **/

    private static String buildUrl(Context context) throws PackageManager.NameNotFoundException {
        // The base URL comes from the manifest meta-data key R2_SDS_SERVER_URL, or the default
        // when it is absent, and "opinion/" is appended as a path.
        ApplicationInfo applicationInfo =
            context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // metaData is null when the manifest declares no meta-data; the default URL is used then.
        String baseUrl = (applicationInfo.metaData != null)
            ? applicationInfo.metaData.getString("R2_SDS_SERVER_URL") : null;

        if (baseUrl == null) {
            baseUrl = "https://dev.sds.example/sds-api";
        }

        Uri uri = Uri.parse(baseUrl);

        uri = Uri.withAppendedPath(uri, "opinion/");

        return uri.toString();

    }

    private static void appendSystemParams(final List<FeedbackRequestDto> feedbackRequestDtoList, final Context ctx)
        throws PackageManager.NameNotFoundException, R2SystemException {
        // With no context, no package info or no package name, the records are sent without system
        // values.
        if (ctx == null) {
            return;
        }

        final PackageManager packageManager = ctx.getPackageManager();
        final String packageName = ctx.getPackageName();
        if (packageManager == null || packageName == null) {
            return;
        }
        final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        if (packageInfo == null) {
            return;
        }
        // Values are computed once and copied into every record, including older ones read back
        // from the file.
        final String appKey = ReportUtil.createAppKey(packageInfo.packageName);
        final String androidId = IdUtil.getUUID(ctx);
        final String osVersion = Integer.toString(Build.VERSION.SDK_INT);

        for (FeedbackRequestDto feedbackRequestDto : feedbackRequestDtoList) {

            feedbackRequestDto.addSystemValues(appKey, packageInfo.packageName, packageInfo.versionName, androidId,
                osVersion, Build.DEVICE, Build.MODEL);
        }
    }

    private static FeedbackRequestDto createFeedbackRequestDto(String opinion, Integer evaluation,
                                                               Map<String, String> keyVal) throws UnsupportedEncodingException {
        Map<String, String> extensionItems = null;
        if (keyVal != null) {
            // More than five entries throws IllegalArgumentException. With five or fewer, all are
            // kept.
            if (keyVal.size() > 5) {
                throw new IllegalArgumentException("拡張項目は6以上設定できません。");
            }
            extensionItems = new HashMap<String, String>(5);
            for (Map.Entry<String, String> e : keyVal.entrySet()) {
                final String key = e.getKey();
                // Only values are trimmed to 1,000 UTF-8 bytes. Keys are kept as given.
                final String value = substringByByteSize(e.getValue(), MAX_BYTE_EX_ITEM);

                extensionItems.put(key, value);
                if (extensionItems.size() >= 5) {
                    break;
                }
            }
        }

        // A null or empty opinion becomes "", otherwise it is trimmed to 8,000 bytes. An
        // evaluation outside 0–10 becomes null.
        return new FeedbackRequestDto((StringUtil.isEmpty(opinion)) ? "" : substringByByteSize(opinion,
            MAX_BYTE_OPINION_INFO), adjustIntegerValueWithin(evaluation, 0, 10), extensionItems);
    }

    /**
     * 日本語文字列の先頭から byteSize バイトまでの長さにした文字列を返します。
     */
    @SuppressWarnings({"HardcodedFileSeparator", "ObjectAllocationInLoop"})
    private static String substringByByteSize(String str, int byteSize) throws UnsupportedEncodingException {
        // null and empty strings are returned unchanged.
        if (StringUtil.isEmpty(str)) {
            return str;
        }

        final String original = str;
        while (true) {

            // バイト配列を取得(UTF-8では日本語は3バイト)
            int len = str.getBytes(DATA_ENC).length;
            if (len <= byteSize) {
                if (ConfigUtil.isDebug() && !StringUtil.equals(original, str)) {
                    Log.d("r2core", "文字列が超過していたので減らしました。 : " + str);
                }
                return str;
            }

            // Drops one character per 3 excess bytes, rounded up, and repeats until the string
            // fits. Example: 4,000 three-byte characters (12,000 bytes) with a limit of 8,000
            // gives ceil(4000/3)=1334 characters removed, leaving 2,666 characters or 7,998 bytes.
            final int reductionCnt = (int)Math.ceil((len - byteSize) / 3f);
            str = str.substring(0, str.length() - reductionCnt);
        }
    }

    /**
     * The range is inclusive, so 0 and 10 are kept and 11 or -1 becomes null. A null value passes
     * through as null.
     */
    private static Integer adjustIntegerValueWithin(Integer x, int min, int max) {
        if (x == null) {
            return null;
        }
        if (x >= min && x <= max) {
            return x;
        }
        else {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "評価の値が0-10以外だったので送信しません。");
            }
            return null;
        }
    }

    /**
     * Closeable を例外を無視して閉じます.
     */
    @Deprecated
    private static void closeQuietly(Closeable closeable) {
        // A null argument is ignored, and an IOException from close is suppressed.
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException ignored) {
            }
        }
    }
}
