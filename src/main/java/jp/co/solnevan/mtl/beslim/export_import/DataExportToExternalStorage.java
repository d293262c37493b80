/*
 * Writes exported data as a CSV file named RecStyleData.csv under a recstyle_data folder inside a
 * caller-given directory, reporting each outcome through an ExportResultDto error code and
 * file_path. All methods are static and openWriteFile, put and closeWriteFile share one writer
 * field, so only one export file can be open at a time and put needs a prior successful
 * openWriteFile. Both openWriteFile and putBOM open the file in append mode, so bytes written by
 * putBOM stay at the start only if it runs before any put.
 */
package jp.co.solnevan.mtl.beslim.export_import;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import jp.co.solnevan.mtl.beslim.model.api.response.ExportResultDto;

/**
 * 外部ストレージにエクスポートするためのクラス
 *
 */
public class DataExportToExternalStorage {
    /**
     * Shared by openWriteFile, put and closeWriteFile; null whenever no file is open or after any
     * failure.
     */
    private static BufferedWriter mWriter;

    /**
     * 書き込むファイルを設定
     *
     * @param directoryPath 出力先ディレクトリ
     * @param charset ファイル文字コード
     * @param result [in,out] 実行結果
     *           成功時
     *           file_pathに設定した'ファイル'パスが格納される。ファイル拡張子も含む。
     * @return 実行結果
     */
    public static ExportResultDto openWriteFile(
            String directoryPath, String charset,
            ExportResultDto result
    ) {
        // Cleared first so that a failure before the writer is built leaves null, which
        // closeWriteFile in the finally block tolerates.
        mWriter = null;

        final String path = directoryPath + "/recstyle_data/";
        final String filePath = getFileNameWithPath(directoryPath);

        try {
        	// ディレクトリ作成
        	try {
        		mkdir_p(path);
        	} catch (IOException e) {
        		e.printStackTrace();
        		// On this path file_path holds the directory that could not be created, not the
        		// file path.
        		result.setErrorCode(1000);
        		result.file_path = path;
        		return result;
        	}

            // 書き込み準備
            mWriter = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(filePath, true), charset));
            result.file_path = filePath;
            result.setErrorCode(0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result.setErrorCode(1010);
        } catch (IOException e) {
            e.printStackTrace();
            result.setErrorCode(1020);
        } finally {
            // Any failure closes and clears the writer, so the caller must reopen before calling
            // put again.
            if (result.isFailed()) {
                // 失敗時、ファイルクローズ
                closeWriteFile();
            }
        }
        return result;
    }

    /** 書き込みファイルクローズ */
    public static void closeWriteFile() {
        // Close errors are swallowed and the field is still cleared, so a later openWriteFile
        // always starts from a null writer.
        try {
            if (mWriter != null) {
                mWriter.close();
            }
        } catch (IOException e) {
        }
        mWriter = null;
    }

    /**
     * ファイルに追記
     *
     * @param str 追記する文字列（1行文）
     * @param result [in,out] 実行結果
     * @return 実行結果
     */
    public static ExportResultDto put(
            String str,
            ExportResultDto result
    ) {
        try {
            // Each call adds a "\n" terminator whatever the platform, e.g. "a,b" becomes "a,b\n";
            // output is buffered and may reach the file only on close.
            str = String.format("%s\n", str);
            mWriter.append(str);
            result.setErrorCode(0);
        } catch (IOException e) {
            e.printStackTrace();
            result.setErrorCode(1030);
        } finally {
            if (result.isFailed()) {
                // 失敗時、ファイルクローズ
                closeWriteFile();
            }
        }

        return result;
    }

    /**
     * 指定したディレクトリがなければ、ディレクトリを作成する
     *
     * @param file ディレクトリが存在する確認するFileオブジェクト
     * @return ディレクトリがなく、作成した場合はtrue / 存在する場合はfalse
     * @throws IOException ディレクトリを作成できない場合
     */
    public static boolean mkdir_p(final File file) throws IOException {
        // mkdirs also creates missing parents; an existing directory returns false, while an
        // existing regular file at that path throws.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new IOException("File.mkdirs() failed.");
            }
        } else {
            if (!file.isDirectory()) {
                throw new IOException("Cannot create path. "
                        + file.toString()
                        + " already exists and is not a directory.");
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 指定したディレクトリがなければ、ディレクトリを作成する
     *
     * @param dirname ディレクトリ名
     * @return ディレクトリがなく、作成した場合はtrue / 存在する場合はfalse
     * @throws IOException ディレクトリを作成できない場合
     */
    public static boolean mkdir_p(final String dirname) throws IOException {
        return mkdir_p(new File(dirname));
    }

    /**
     * 既に存在しているファイルを削除
     *
     * @param directory ファイル出力ディレクトリ
     * @return ファイルが存在した = true , 存在しない = false
     */
    public static boolean removeFile(String directory) {
    	// The result reports only that the file existed; the return value of delete is not
    	// checked.
    	boolean resule = false;
    	final String filePath = getFileNameWithPath(directory);
    	File file = new File(filePath);
    	if (file.exists()) {
    		file.delete();
    		resule = true;
    	}
    	return resule;
    }

    /**
     * For dir "/sdcard" this gives "/sdcard/recstyle_data/RecStyleData.csv".
     */
    public static String getFileNameWithPath(String dir) {
        final String path = dir + "/recstyle_data/";
        return String.format("%s%s.%s",
                path,
                "RecStyleData",
                "csv"
        );
    }

    /**
     * BOMを付与したテキストファイルを生成する。
     * @param directory ファイル出力ディレクトリ
     * @param response [in,out] 実行結果
     * @return 実行結果
     */
    public static ExportResultDto putBOM(
    		String directory,
    		ExportResultDto response
    ) {

        final String path = directory + "/recstyle_data/";
        final String filePath = getFileNameWithPath(directory);
        FileOutputStream writer = null;

        try {
        	// ディレクトリ作成
        	try {
        		mkdir_p(path);
        	} catch (IOException e) {
        		e.printStackTrace();
        		response.setErrorCode(1000);
        		response.file_path = path;
        		return response;
        	}

            // Append mode means calling this on a file that already has content adds the bytes at
            // its end, so a fresh file needs removeFile first.
            writer = new FileOutputStream(filePath, true);
            writer.write(0xef);
            writer.write(0xbb);
            writer.write(0xbf);
            writer.flush();
            // On success file_path is left as the caller set it; it is filled in only on the
            // failure paths below.
            response.setErrorCode(0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            response.setErrorCode(1010);
            response.file_path = filePath;
        } catch (IOException e) {
            e.printStackTrace();
            response.setErrorCode(1030);
            response.file_path = filePath;
        } finally {
        	// Unlike openWriteFile, this stream is always closed before returning, so it shares no
        	// state with put.
        	if (writer != null) {
        		try {
        			writer.close();
        		} catch (IOException e) {
        		}
        	}
        }

        return response;
    }
}
