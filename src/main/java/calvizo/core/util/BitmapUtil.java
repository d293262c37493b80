package calvizo.core.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import calvizo.core.cache.FileCache.BitmapCacheEntry;

public class BitmapUtil {

	protected BitmapUtil() {
	}

	////////////////////////////////////////////////////////////////////////////
	// 1. ファイル/バイト配列/ストリーム/リソースからの取得

	/**
	 * 
	 * @param  res
	 * @param  id       リソースID
	 * @return ビットマップ
	 */
	public static Bitmap getBitmap(final Resources res, final int id) {
		// Every decode holds the class lock, so only one bitmap decodes at a time in the process.
		synchronized (BitmapUtil.class) {
			try {
				return BitmapFactory.decodeResource(res, id);
			} catch (final Throwable t) { // NOPMD: 全例外をキャッチでOK
				return null;
			}
		}
	}

	/**
	 * 
	 * @param  res
	 * @param  id       リソースID
	 * @param  width    幅
	 * @param  height   高さ
	 * @return ビットマップ
	 */
	public static Bitmap getBitmap(final Resources res, final int id, final int width, final int height) {
		synchronized (BitmapUtil.class) {
			try {
				final Options opts = new Options();
				// outWidth and outHeight are decoder outputs, so these values do not resize the
				// result; resize() scales the decoded bitmap to the size asked.
				opts.outWidth = width;
				opts.outHeight = height;
				return resize(BitmapFactory.decodeResource(res, id, opts), width, height);
			} catch (final Throwable t) { // NOPMD: 全例外をキャッチでOK
				return null;
			}
		}
	}

	/**
	 * 
	 * @param  res
	 * @param  id       リソースID
	 * @param  opts     ビットマップオプション（サイズ設定など）
	 * @return ビットマップ
	 */
	public static Bitmap getBitmap(final Resources res, final int id, final Options opts) {
		synchronized (BitmapUtil.class) {
			try {
				return BitmapFactory.decodeResource(res, id, opts);
			} catch (final Throwable t) { // NOPMD: 全例外をキャッチでOK
				return null;
			}
		}
	}

	/**
	 * 
	 * @param  pathName ファイルパス
	 * @return ビットマップ
	 */
	public static Bitmap getBitmap(final String pathName) {
		synchronized (BitmapUtil.class) {
			try {
				return BitmapFactory.decodeFile(pathName);
			} catch (final Throwable t) { // NOPMD: 全例外をキャッチでOK
				return null;
			}
		}
	}

	/**
	 * 
	 * @param  pathName ファイルパス
	 * @param  width    幅
	 * @param  height   高さ
	 * @return ビットマップ
	 */
	public static Bitmap getBitmap(final String pathName, final int width, final int height) {
		synchronized (BitmapUtil.class) {
			try {
				final Options opts = new Options();
				opts.outWidth = width;
				opts.outHeight = height;
				return resize(BitmapFactory.decodeFile(pathName, opts), width, height);
			} catch (final Throwable t) { // NOPMD: 全例外をキャッチでOK
				return null;
			}
		}
	}

	/**
	 * 
	 * @param  pathName ファイルパス
	 * @param  opts     ビットマップオプション（サイズ設定など）
	 * @return ビットマップ
	 */
	public static Bitmap getBitmap(final String pathName, final Options opts) {
		synchronized (BitmapUtil.class) {
			try {
				return BitmapFactory.decodeFile(pathName, opts);
			} catch (final Throwable t) { // NOPMD: 全例外をキャッチでOK
				return null;
			}
		}
	}

	/**
	 * 
	 * @return ビットマップ
	 */
	public static Bitmap getBitmap(final byte[] bytes) {
		synchronized (BitmapUtil.class) {
			try {
				// A null array throws NullPointerException here, which is caught and returns null.
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (final Throwable t) { // NOPMD: 全例外をキャッチでOK
				return null;
			}
		}
	}

	/**
	 * @param  width    幅
	 * @param  height   高さ
	 * @return ビットマップ
	 */
	public static Bitmap getBitmap(final byte[] bytes, final int width, final int height) {
		synchronized (BitmapUtil.class) {
			try {
				final Options opts = new Options();
				opts.outWidth = width;
				opts.outHeight = height;

				return resize(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts), width, height);
			} catch (final Throwable t) { // NOPMD: 全例外をキャッチでOK
				return null;
			}
		}
	}

	/**
	 * 
	 * @param  opts     ビットマップオプション（サイズ設定など）
	 * @return ビットマップ
	 */
	public static Bitmap getBitmap(final byte[] bytes, final Options opts) {
		synchronized (BitmapUtil.class) {
			try {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} catch (final Throwable t) { // NOPMD: 全例外をキャッチでOK
				return null;
			}
		}
	}

	/**
	 * 
	 * @param  is       
	 * @return ビットマップ
	 */
	public static Bitmap getBitmap(final InputStream is) {
		synchronized (BitmapUtil.class) {
			try {
				return BitmapFactory.decodeStream(is);
			} catch (final Throwable t) { // NOPMD: 全例外をキャッチでOK
				return null;
			}
		}
	}

	/**
	 * 
	 * @param  is       
	 * @param  width    幅
	 * @param  height   高さ
	 * @return ビットマップ
	 */
	public static Bitmap getBitmap(final InputStream is, final int width, final int height) {
		synchronized (BitmapUtil.class) {
			try {
				final Options opts = new Options();
				opts.outWidth = width;
				opts.outHeight = height;

				// The stream is not closed here; the caller still owns it.
				return resize(BitmapFactory.decodeStream(is, null, opts), width, height);
			} catch (final Throwable t) { // NOPMD: 全例外をキャッチでOK
				return null;
			}
		}
	}

	/**
	 * 
	 * @param  is       
	 * @param  opts     ビットマップオプション（サイズ設定など）
	 * @return ビットマップ
	 */
	public static Bitmap getBitmap(final InputStream is, final Options opts) {
		synchronized (BitmapUtil.class) {
			try {
				return BitmapFactory.decodeStream(is, null, opts);
			} catch (final Throwable t) { // NOPMD: 全例外をキャッチでOK
				return null;
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// 2. ビットマップ変換

	/**
	 * 
	 * @param  src     元画像
	 * @param  width   幅
	 * @param  height  高さ
	 * @return リサイズ後の画像
	 */
	public static Bitmap resize(final Bitmap src, final int width, final int height) {
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/**
	 * 
	 * @param  src     
	 * @param  x
	 * @param  y
	 * @param  width
	 * @param  height
	 * @param  scaleX  幅の拡大率
	 * @param  scaleY  高さの拡大率
	 * @param  theta   回転角
	 * @return 変換後の画像
	 */
	public static Bitmap transform(final Bitmap src, final int x, final int y, final int width, final int height, final float scaleX, final float scaleY, final float theta) {
		final Matrix m = new Matrix();
		// Rotation is applied before scaling, so scaleX and scaleY act along the rotated axes.
		m.postRotate(theta);
		m.postScale(scaleX, scaleY);

		// The x, y, width, height region must lie within src, or createBitmap throws.
		return Bitmap.createBitmap(src, x, y, width, height, m, true);
	}

	/**
	 * 
	 * @param  src     
	 * @param  theta   回転角
	 * @return 変換後の画像
	 */
	public static Bitmap rotate(final Bitmap src, final float theta) {
		// Scale 1.0 keeps the size; for angles other than multiples of 90 the result grows to hold
		// the rotated corners.
		return transform(src, 0, 0, src.getWidth(), src.getHeight(), 1.0f, 1.0f, theta);
	}

	/**
	 * ビットマップのバイトサイズを返します。
	 * 
	 * @param bitmap 
	 * @return バイトサイズ
	 */
	public static int getByteCount(final Bitmap bitmap) {
		// Pixel buffer size, not the compressed file size.
		return bitmap.getByteCount();
	}

	////////////////////////////////////////////////////////////////////////////
	// 3. イメージのバイトサイズ／Sample数計算

	/**
	 * イメージサイズを取得する（Bitmap情報。bit[][]のサイズ（圧縮済ファイルサイズではない!
	 * 
	 * @param  file 
	 * @return イメージサイズ
	 */
	public static Options getSize(final File file) {
		final Options opts = new Options();
		// Reads only the header, so outWidth and outHeight are set without allocating pixels.
		opts.inJustDecodeBounds = true;
		// On an unreadable file outWidth stays at -1 rather than throwing.
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		return opts;
	}

	/**
	 * イメージサイズを取得する（Bitmap情報。bit[][]のサイズ（圧縮済ファイルサイズではない!
	 * 
	 * @param  bytes 
	 * @return イメージサイズ
	 */
	public static Options getSize(final byte[] bytes) {
		final Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		return opts;
	}

	/**
	 * 画像の幅を指定幅に縮小する際のサンプルサイズを返す。縮小不要なら1。
	 * 
	 * @param  file     対象の画像ファイル
	 * @param  width    縮小後の幅
	 * @return サンプルサイズ
	 */
	public static int getWidthScaleDownSampleSize(final File file, final int width) {
		int ssize;
		final Options opts = getSize(file);

		// A non-positive target or one at least the image width means no reduction.
		if ((width <= 0) || (width >= opts.outWidth)) {
			ssize = 1;
		} else {
			// Integer division rounds down, so for 1000 px to 300 px the result is 3 and the
			// decoded width is at least the target.
			ssize = opts.outWidth / width;
		}

		return ssize;
	}

	public static int getWidthScaleDownSampleSize(final byte[] bytes, final int width) {
		int ssize;
		final Options opts = getSize(bytes);

		if ((width <= 0) || (width >= opts.outWidth)) {
			ssize = 1;
		} else {
			ssize = opts.outWidth / width;
		}

		return ssize;
	}

	/**
	 * ファイルに書き込む処理を行う。ファイルをOpenしてファイルに書き込み、最後にファイルをクローズする。
	 * 
	 * @param  entry ビットマップキャッシュエントリ
	 * @param  dst   書き込み対象のファイル
	 * @throws IOException 書き込みエラー
	 */
	public static void write(final BitmapCacheEntry entry, final File dst) throws IOException {
		BufferedOutputStream bos = null;
		try {
			// An 8192-byte buffer cuts down the number of small writes during compression.
			bos = new BufferedOutputStream(new FileOutputStream(dst), 8192);
			// Quality is ignored by lossless formats such as PNG.
			entry.mBitmap.compress(entry.mCompressFormat, entry.mQuality, bos);
			bos.flush();
		} finally {
			// Closes the stream even when compress or flush fails, which releases the file handle.
			if (bos != null) {
				bos.close();
			}
		}
	}
}
