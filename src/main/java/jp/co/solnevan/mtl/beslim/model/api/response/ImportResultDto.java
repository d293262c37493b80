/*
 * Import outcome record. It holds an error code with a derived success flag, the BOM and charset,
 * the imported row count, the error's file line, item index and text, the detected file kind, and
 * a file path. Setters fill it during an import, while isOld and the two item-count methods derive
 * layout sizes from the file kind. The whole record crosses component boundaries as a Parcelable.
 */
package jp.co.solnevan.mtl.beslim.model.api.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Excelインポート結果クラス
 */
public class ImportResultDto implements Parcelable {
	/**
	 * 結果
	 * true : 成功
	 * false : 失敗
	 */
	private boolean result;

	/**
	 * エラーコード
	 * 0 : OK
	 * 1 : 範囲外の値
	 * 2 : 不正文字
	 * 3 : まっさらなExcelファイル
	 * 4 : 選択したファイルが存在しない
	 * 5 : Excel形式が不正
	 */
	private int error_code;

	/**
	 * BOMの有無
	 */
	private boolean has_bom;

	/**
	 * 取り込みデータ数
	 */
	private int data_num;

	/**
	 * 文字コード名
	 */
	private String charset_name;

	/**
	 * エラー発生時:ファイルの行を指す
	 */
	private int file_line_pos;


	/**
	 * エラー発生時:行のどの項目を指すかを意味する(0 - 12)
	 * 0 Id
	 * 1 日付
	 * 2 体重
	 * 3 体脂肪
	 * 4 筋肉
	 * 5 骨格指数
	 * 6 内臓脂肪レベル
	 * 7 体内年齢
	 * 8 ウエスト
	 * 9 ふくらはぎ
	 * 10 二の腕
	 * 11 腹囲
	 * 12 メモ
	 */
	private int line_item_pos;

	/**
	 * エラー時の内容
	 */
	private String error_value;

	/**
	 * 読み込んだファイルの種類
	 */
	private String file_kind;

	/**
	 * 生成ファイル
	 */
	private String file_path;

	/**
	 * ファイル種別値
	 */
	public static final class FileKind {
		/**
		 * isOld treats kinds A and B as old layouts, and C and D as current ones.
		 */
		public static final String OLD = "A";
		public static final String OLD_EXCEL = "B";
		public static final String NOW = "C";
		public static final String NOW_EXCEL = "D";
	}


	public static final int NUM_ERROR_VALUE_DISP = 8;
	public static final double MAX_NUMBER_VALUE = 999.999;
	public static final double MIN_NUMBER_VALUE = 0.0;


	public ImportResultDto() {}

	private ImportResultDto(Parcel source) {
		// The read order must mirror writeToParcel exactly: error_code, has_bom, data_num,
		// charset_name, file_line_pos, line_item_pos, error_value, file_kind, result, file_path.
		error_code = source.readInt();
		has_bom = source.createBooleanArray()[0];
		data_num = source.readInt();
		charset_name = source.readString();
		file_line_pos = source.readInt();
		line_item_pos = source.readInt();
		error_value = source.readString();
		file_kind = source.readString();
		result = source.createBooleanArray()[0];
		file_path = source.readString();
	}

	public int getErrorCode() {
		return this.error_code;
	}

	public void setHasBom(boolean hasBom) {
		this.has_bom = hasBom;
		// Setting the BOM also resets the charset name, to UTF-8 when a BOM is present and to null
		// otherwise, so call setCharsetName afterwards if another value should stick.
		this.charset_name = hasBom ? "UTF-8" : null;
	}

	public boolean hasBom() {
		return this.has_bom;
	}

	public void setDataNum(int dataNum) {
		this.data_num = dataNum;
	}
	public int getDataNum() {
		return this.data_num;
	}

	public void setCharsetName(String charsetName) {
		this.charset_name = charsetName;
	}
	public String getCharsetName() {
		return this.charset_name;
	}

	public void setFileLinePos(int fileLinePos) {
		this.file_line_pos = fileLinePos;
	}
	public int getFileLinePos() {
		return this.file_line_pos;
	}

	public void setLineItemPos(int lineItemPos) {
		this.line_item_pos = lineItemPos;
	}
	public int getLineItemPos() {
		return this.line_item_pos;
	}

	public void setErrorValue(String errorValue) {
		this.error_value = errorValue;
	}
	public String getErrorValue() {
		return this.error_value;
	}

	public void setFileKind(String fileKind) {
		this.file_kind = fileKind;
	}
	public String getFileKind() {
		return this.file_kind;
	}

	public boolean isOld() {
		// A null or empty kind is not old, so it takes the current item counts.
		return !TextUtils.isEmpty(this.file_kind) && (FileKind.OLD.equals(this.file_kind) || FileKind.OLD_EXCEL.equals(this.file_kind));
	}

	public int getGoalItemsNum() {
		// Old kinds give 4 goal items, and current or unknown kinds give 12; for example, kind B
		// yields 4 and kind D yields 12.
		return isOld() ? 4 : 12;
	}

	public int getUserDataItemsNum() {
		// Likewise, old kinds give 8 user-data items and all other kinds give 11.
		return isOld() ? 8 : 11;
	}

	public void setErrorCode(int errorCode) {
		this.error_code = errorCode;
		// Success is derived, not stored on its own: only code 0 sets result true, and a new
		// instance reads as failed until setErrorCode(0) is called.
		this.result = errorCode == 0;
	}

	public boolean isFailed() {
		return !this.result;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(error_code);
		parcel.writeBooleanArray(new boolean[]{has_bom});
		parcel.writeInt(data_num);
		parcel.writeString(charset_name);
		parcel.writeInt(file_line_pos);
		parcel.writeInt(line_item_pos);
		parcel.writeString(error_value);
		parcel.writeString(file_kind);
		parcel.writeBooleanArray(new boolean[]{result});
		parcel.writeString(file_path);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ImportResultDto> CREATOR = new Creator<ImportResultDto>() {
		@Override
		public ImportResultDto createFromParcel(Parcel parcel) {
			return new ImportResultDto(parcel);
		}

		@Override
		public ImportResultDto[] newArray(int i) {
			return new ImportResultDto[i];
		}
	};
}
