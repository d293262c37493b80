/*
 * Stores values as files in a cache directory, one file per key named after the key's hash, and
 * uses each file's modification time as its expiry. A pluggable listener turns values into file
 * contents and back; the nested listeners cover file references, bitmaps, byte arrays, UTF-8
 * strings and Java-serialized objects (the default). set may first start a background cleanup,
 * then writes through the listener and rewrites the timestamp; get checks that timestamp and
 * deletes expired files. A static counter shared by all instances throttles cleanups, which trim
 * the directory to a byte budget, and clear and cleanup lock the same directory object.
 */
package calvizo.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import calvizo.core.R2Constants;
import calvizo.core.exception.R2IOException;
import calvizo.core.exception.R2SystemException;
import calvizo.core.util.BitmapUtil;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.FileUtil;

/**
 * キャッシュディレクトリにファイルとして保存するキャッシュ
 *
 * @see MemoryCache
 */
public class FileCache<T> implements Cache<T> {

    /** キャッシュ容量 1 MB */
    protected static final long DEFAULT_MAX_CACHE_SIZE = 1000000L;
    /** キャッシュタイム: 1年 */
    protected static final long TIME_ALIGNMENT = 60 * 60 * 24 * 365 * 1000L; //1000ms * 60sec * 60min * 24h * 365day
    /**
     * Buffer size for the deprecated stream helpers below; getBytes also uses it as the initial
     * ByteArrayOutputStream capacity.
     */
    @Deprecated
    private static final int IO_BUFFER_SIZE = 4 * 1024; // 4 kbyte
    /**
     * Subdirectory of the app cache dir used by the constructors, so instances built from a
     * Context share one directory, and the same key in two of them maps to one file.
     */
    private static final String R2CACHE_NAME = "r2cache";
    /** キャッシュの保存ディレクトリ */
    protected File mCacheDir;
    /** キャッシュ容量 Byte */
    protected long mCacheSize = DEFAULT_MAX_CACHE_SIZE;
    /** キャッシュのシリアライズ Byte->Object の処理を委譲する */
    protected OnObjectCacheListener<T> mListener;
    /**
     * Static, so it counts set calls across every FileCache instance; processCleanTask uses it to
     * start a cleanup only now and then.
     */
    private static final AtomicInteger sAccessCount = new AtomicInteger(0);

    /**
     * The listener is called by get and set without a null check, so it must be non-null.
     */
    public FileCache(Context context, OnObjectCacheListener<T> listener) {

        cacheDir(new File(context.getCacheDir(), R2CACHE_NAME));
        mListener = listener;
    }

    public FileCache(Context context) {

        // The default listener uses Java serialization, so set only succeeds when the value is
        // Serializable.
        this(context, new OnDefaultObjectCacheListener<T>());
    }

    /**
     * A mkdirs failure is only logged when ConfigUtil.isDebug() is true; writes then fail inside
     * the listener and reads miss.
     */
    public FileCache<T> cacheDir(File cacheDir) {

        mCacheDir = cacheDir;
        if (!mCacheDir.exists()) {
            if (!mCacheDir.mkdirs()) {
                if (ConfigUtil.isDebug()) {
                    Log.w(R2Constants.LOG_TAG, "Failed to create " + mCacheDir.getAbsolutePath());
                }
            }
        }

        return this;
    }

    /**
     * Fluent twin of setCacheSize; the budget is read only when a cleanup task is created, so it
     * affects later cleanups only.
     */
    public FileCache<T> cacheSize(long cacheSize) {

        mCacheSize = cacheSize;
        return this;
    }

    @Override
    public T get(String filename) {

        File cacheFile = getCacheFile(filename);

        if (cacheFile.exists()) {
            long currentTime = System.currentTimeMillis();

            // Live while stamp > now - TIME_ALIGNMENT, which with the stamp written in set means
            // storeTime + lifetime > now. Example: lifetime 60000 stored at T gives stamp T - 1y +
            // 60000; at T + 30000 the difference is 30000, so the value is returned; at T + 60000
            // it is 0, so the file is deleted.
            if (cacheFile.lastModified() - (currentTime - TIME_ALIGNMENT) > 0L) {
                // The shown listeners return null on a read failure; the file is kept, and the
                // caller sees the same null as for a miss.
                return mListener.onDeserialize(cacheFile);
            } else {
                // 期限切れなので，削除
                if (!cacheFile.delete()) {
                    if (ConfigUtil.isDebug()) {
                        Log.w(R2Constants.LOG_TAG, "Failed to delete " + cacheFile.getAbsolutePath());
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void set(String filename, T value, long lifetime) {

        // May start an asynchronous cleanup before writing; the cleanup runs in the background and
        // does not hold up this call.
        processCleanTask();

        File cacheFile = getCacheFile(filename);
        // The timestamp is only rewritten when the listener reports success.
        if (mListener.onSerialize(cacheFile, value)) {
            // 更新日時を (現在時刻 - 1年 + 有効期間) にして期限を表す
            long timestamp = System.currentTimeMillis() - TIME_ALIGNMENT + lifetime;
            // The >= 0 check keeps setLastModified from throwing IllegalArgumentException; if the
            // stamp is skipped or cannot be set, the file keeps its write time and get treats it
            // as live for about another year.
            if (!(timestamp >= 0L && cacheFile.setLastModified(timestamp))) {
                if (ConfigUtil.isDebug()) {
                    Log.w(R2Constants.LOG_TAG, "Could not change a timestamp of " + cacheFile.getAbsolutePath());
                }
            }
        }
    }

    protected void processCleanTask() {

        // getAndAdd returns the value before the increment, so the very first call sees 0 and
        // starts a cleanup.
        int count = sAccessCount.getAndAdd(1);

        // After a cleanup the counter restarts at 1, so the next one starts when a call reads 100,
        // i.e. on the 100th call after it.
        if (count % 100 == 0) {
            sAccessCount.set(1);
            try {
                CleanTask cleanTask = new CleanTask(mCacheSize);
                // The task takes the budget now; a later cacheSize change does not affect a task
                // already created.
                cleanTask.execute(mCacheDir);
            } catch (RejectedExecutionException e) {
                // キューがあふれた場合
            }
        }
    }

    @Override
    public void clear() {

        // Locks the same File object that CleanTask locks, so this and a cleanup of that directory
        // take turns.
        synchronized (mCacheDir) {
            final File[] files = mCacheDir.listFiles();

            // listFiles returns null when the directory is missing or unreadable; that and an
            // empty directory leave nothing to do.
            if (files == null || files.length == 0) {
                return;
            }

            for (File file : files) {
                if (file.exists()) {
                    if (!file.delete()) {
                        // Files that cannot be deleted now are scheduled for deletion at JVM exit
                        // instead.
                        file.deleteOnExit();
                    }
                }
            }
        }
    }

    /**
     * キャッシュ保存ディレクトリとキャッシュキーから保存ファイルを取得する
     */
    public File getCacheFile(String key) {
        // Names the file by String.hashCode in unsigned hex, so keys with equal hashes share a
        // file: "Aa" and "BB" both hash to 2112 and map to "840", and the later set overwrites the
        // earlier value.
        return new File(mCacheDir, Integer.toHexString(key.hashCode()));
    }

    /**
     * Same effect as cacheSize without returning this.
     */
    public void setCacheSize(long byte_size) {

        mCacheSize = byte_size;
    }

    public void setOnObjectCacheListener(OnObjectCacheListener<T> listener) {

        // Takes effect for later get and set calls; files already written are read back with this
        // listener too.
        mListener = listener;
    }

    @Deprecated
    private static void closeQuietly(Closeable target) {

        if (target != null) {
            try {
                target.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Deprecated
    private static void copy(InputStream in, OutputStream out) throws R2SystemException {

        BufferedOutputStream bos = null;
        // Reuses an existing BufferedOutputStream instead of stacking a second buffer.
        if (out instanceof BufferedOutputStream) {
            bos = (BufferedOutputStream) out;
        } else {
            bos = new BufferedOutputStream(out, IO_BUFFER_SIZE);
        }

        byte[] b = new byte[IO_BUFFER_SIZE];
        int size = 0;
        try {
            while ((size = in.read(b)) != -1) {
                bos.write(b, 0, size);
            }
            // Flushes but closes neither stream; the caller owns and closes them.
            bos.flush();
        } catch (IOException e) {
            throw new R2IOException(e);
        }
    }

    @Deprecated
    private static void write(byte[] data, File file) throws R2SystemException, IOException {

        ByteArrayInputStream in = null;
        try {
            in = new ByteArrayInputStream(data);
            // FileUtil.write does the copy to disk; its exceptions pass through, and only the
            // input stream is closed here.
            FileUtil.write(in, file);
        } finally {
            closeQuietly(in);
        }
    }

    @Deprecated
    private static void write(String data, String encoding, File file) throws R2SystemException {

        try {
            // getBytes throws UnsupportedEncodingException, an IOException, for an unknown charset
            // name; it is rethrown as R2IOException like a write failure.
            write(data.getBytes(encoding), file);
        } catch (IOException e) {
            throw new R2IOException(e);
        }
    }

    @Deprecated
    private static String getString(File file, String encoding) throws R2SystemException {

        try {
            // Reads the whole file into memory before decoding, so file size bounds memory use.
            return new String(getBytes(file), encoding);
        } catch (IOException e) {
            throw new R2IOException(e);
        }
    }

    @Deprecated
    private static byte[] getBytes(File file) throws R2SystemException {

        InputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            in = new FileInputStream(file);
            out = new ByteArrayOutputStream(IO_BUFFER_SIZE);
            // copy flushes its buffer into out, so toByteArray below holds every byte read.
            copy(in, out);
            out.flush();

            return out.toByteArray();
        } catch (IOException e) {
            throw new R2IOException(e);
        } finally {
            FileCache.closeQuietly(in);
            FileCache.closeQuietly(out);
        }
    }

    /**
     * T型からキャッシュファイルへのシリアライズと，
     * キャッシュファイルからT型へのデシリアライズを処理させたい場合は
     * 本インターフェースのインスタンスを {@link #setOnObjectCacheListener(OnObjectCacheListener)}で登録することで実行可能
     */
    public interface OnObjectCacheListener<E> {

        /**
         * シリアライズ
         */
        abstract boolean onSerialize(File file, E value);

        /**
         * デシリアライズ
         */
        abstract E onDeserialize(File file);
    }

    /**
     * Stores nothing itself: onSerialize only reports whether sourceFile exists, so set just
     * re-stamps saveFile, and the content must already be at getCacheFile(key) for get to find it.
     */
    public static class OnFileCacheListener implements OnObjectCacheListener<File> {

        @Override
        public boolean onSerialize(File saveFile, File sourceFile) {

            if (!sourceFile.exists()) {
                return false;
            }

            return true;
        }

        @Override
        public File onDeserialize(File file) {

            // Called by get only after the file has been found to exist and be unexpired.
            return file;
        }
    }

    /**
     * Writes a bitmap in the entry's own format and quality and reads it back as an RGB_565
     * bitmap.
     */
    public static class OnBitmapCacheEntryListener implements OnObjectCacheListener<BitmapCacheEntry>{

        @Override
        public boolean onSerialize(File saveFile, BitmapCacheEntry target) {

            BufferedOutputStream bos = null;

            if (target == null) {
                return false;
            }

            try {
                bos = new BufferedOutputStream(new FileOutputStream(saveFile), R2Constants.BUFFER_SIZE);
                // Encodes with the entry's format and quality straight into the buffered file
                // stream.
                target.mBitmap.compress(target.mCompressFormat, target.mQuality, bos);
                bos.flush();
            } catch (IOException e) {
                if (ConfigUtil.isDebug()) {
                    Log.w(R2Constants.LOG_TAG, "Failed to write to " + saveFile.getAbsolutePath(), e);
                }
                return false;
            } finally {
                FileCache.closeQuietly(bos);
            }

            return true;
        }

        @Override
        public BitmapCacheEntry onDeserialize(File file) {

            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel and has no alpha channel, so stored transparency is
            // lost on reading.
            bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bmpOptions.inPurgeable = true;

            try {
                byte[] buffer = FileCache.getBytes(file);

                BitmapCacheEntry entry = new BitmapCacheEntry();
                // Only mBitmap is filled; mCompressFormat stays null and mQuality 0, so both must
                // be set before the entry is passed to set again.
                entry.mBitmap = BitmapUtil.getBitmap(buffer, bmpOptions);

                return entry;
            } catch (R2SystemException e) {
                if (ConfigUtil.isDebug()) {
                    Log.w(R2Constants.LOG_TAG, "Failed to read from " + file.getAbsolutePath(), e);
                }
                return null;
            }
        }

    }

    /**
     * Carries a bitmap plus the format and quality onSerialize needs to write it; all three must
     * be set.
     */
    public static class BitmapCacheEntry {

        public Bitmap mBitmap;
        public Bitmap.CompressFormat mCompressFormat;
        public int mQuality;
    }

    public static class OnByteArrayCacheListener implements OnObjectCacheListener<byte[]> {

        @Override
        public boolean onSerialize(File cacheFile, byte[] buffer) {

            // A null array is refused, so set leaves any existing file and its stamp untouched.
            if (buffer == null) {
                return false;
            }

            try {
                write(buffer, cacheFile);
            } catch (R2SystemException e) {
                if (ConfigUtil.isDebug()) {
                    Log.w(R2Constants.LOG_TAG, "Failed to write to " + cacheFile.getAbsolutePath(), e);
                }
                return false;
            } catch (IOException e) {
                if (ConfigUtil.isDebug()) {
                    Log.w(R2Constants.LOG_TAG, "Failed to write to " + cacheFile.getAbsolutePath(), e);
                }
                return false;
            }

            return true;
        }

        @Override
        public byte[] onDeserialize(File file) {


            try {
                // A read failure becomes null, which get returns just like a miss.
                return FileCache.getBytes(file);
            } catch (R2SystemException e) {
                if (ConfigUtil.isDebug()) {
                    Log.w(R2Constants.LOG_TAG, "Failed to read from " + file.getAbsolutePath(), e);
                }
                return null;
            }
        }
    }

    public static class OnStringCacheListener implements OnObjectCacheListener<String> {

        @Override
        public boolean onSerialize(File cacheFile, String string) {

            if (string == null) {
                return false;
            }

            try {
                // Encodes as UTF-8, the same charset onDeserialize decodes with, so text
                // round-trips unchanged.
                write(string, R2Constants.UTF_8, cacheFile);
            } catch (R2SystemException e) {
                if (ConfigUtil.isDebug()) {
                    Log.w(R2Constants.LOG_TAG, "Failed to write to " + cacheFile.getAbsolutePath(), e);
                }
                return false;
            }

            return true;
        }

        @Override
        public String onDeserialize(File file) {

            try {
                return FileCache.getString(file, R2Constants.UTF_8);
            } catch (R2SystemException e) {
                if (ConfigUtil.isDebug()) {
                    Log.w(R2Constants.LOG_TAG, "Failed to read from " + file.getAbsolutePath(), e);
                }
                return null;
            }
        }
    }

    /**
     * Java serialization, so the value and everything it references must be Serializable.
     */
    public static class OnDefaultObjectCacheListener<E> implements OnObjectCacheListener<E> {

        @Override
        public boolean onSerialize(File saveFile, E target) {

            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new FileOutputStream(saveFile));
                // Any exception here, including NotSerializableException, is caught below and
                // reported as false.
                oos.writeObject(target);
                oos.flush();
                return true;
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w(R2Constants.LOG_TAG, "Failed to write to " + saveFile.getAbsolutePath(), e);
                }
                return false;
            } finally {
                FileCache.closeQuietly(oos);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public E onDeserialize(File file) {

            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new FileInputStream(file));
                // The cast is unchecked and erased, so a file holding another type is not detected
                // here but where the caller uses the result; a stored form that no longer matches
                // its class fails and yields null.
                return (E) ois.readObject();
            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.w(R2Constants.LOG_TAG, "Failed to read from " + file.getAbsolutePath(), e);
                }
                return null;
            } finally {
                FileCache.closeQuietly(ois);
            }
        }
    }

    /**
     * Trims cache directories to a byte budget on a background thread, keeping the files with the
     * latest modification times.
     */
    protected static class CleanTask extends AsyncTask<File, Void, Void> {
        private final long mCacheSize;

        // キャッシュの容量をコンストラクタで指定
        CleanTask(long cacheSize) {
            mCacheSize = cacheSize;
        }

        @Override
        protected Void doInBackground(File... files) {

            // The total is kept across all passed directories, so they share one budget.
            long totalSize = 0;
            for (File file : files) {
                try {
                    // Synchronizes on the directory object that FileCache.clear also locks.
                    synchronized (file) {
                        final File[] files2 = file.listFiles();

                        if (files2 == null || files2.length == 0) {
                            continue;
                        }

                        // 更新日時の新しい順に並べ、容量を超えた分の古いファイルを削除する
                        Arrays.sort(files2, new LastModifiedComparator());
                        // Because set writes the expiry into the modification time, this order is
                        // by expiry: entries that expire latest are kept first.
                        for (File file2 : files2) {
                            // The file that pushes the total past the budget is still kept.
                            // Example with a budget of 1,000,000: sizes 600000, 500000, 200000 in
                            // that order keep the first two (total 1,100,000) and delete the
                            // third.
                            if (totalSize > mCacheSize) {
                                if (file2.exists()) {
                                    if (!file2.delete()) {
                                        file2.deleteOnExit();
                                    }
                                }
                            } else {
                                totalSize += file2.length();
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure in one directory is logged and the loop moves on to the next.
                    if (ConfigUtil.isDebug()) {
                        Log.w(R2Constants.LOG_TAG, "CleanTask", e);
                    }
                }
            }

            return null;
        }

        /**
         * Orders files newest first by modification time.
         */
        private static final class LastModifiedComparator implements Comparator<File>, Serializable {

            private static final long serialVersionUID = 1L;

            @Override
            public int compare(File lhs, File rhs) {
                long lm1 = lhs.lastModified();
                long lm2 = rhs.lastModified();

                // Compares with < and > rather than subtracting, so no long difference is narrowed
                // into an int result.
                if (lm1 < lm2) {
                    return 1;
                } else if (lm1 > lm2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

}
