/*
 * Export outcome holding a generated file path, a success flag and a numeric error code.
 * setErrorCode keeps the flag and code consistent, and the record is passed between components as
 * a Parcelable.
 */
package jp.co.solnevan.mtl.beslim.model.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Excelエクスポート結果クラス
 */
public class ExportResultDto implements Parcelable {

	// 生成ファイル
	public String file_path;

	/**
	 * 結果
	 * true : 成功
	 * false : 失敗
	 */
	public boolean result;

	/**
	 * エラーコード
	 * 0 : 成功
	 */
	public int error_code;

	///////////////////////////////////////////////////////////////////////////////////////////////
	// implements Parcelable

	public ExportResultDto() {}

	private ExportResultDto(Parcel source) {
		// The Parcel order is result, error_code, file_path, which is not the field order;
		// writeToParcel uses the same sequence.
		result = source.createBooleanArray()[0];
		error_code = source.readInt();
		file_path = source.readString();
	}

	public void setErrorCode(int errorCode) {
		this.error_code = errorCode;
		// Only 0 counts as success: setErrorCode(0) sets result true, while setErrorCode(3) sets
		// it false, so isFailed returns true.
		this.result = errorCode == 0;
	}

	/**
	 * A new instance has result false, so it reports failure until setErrorCode(0) is called.
	 */
	public boolean isFailed() {
		return !this.result;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeBooleanArray(new boolean[]{result});
		parcel.writeInt(error_code);
		parcel.writeString(file_path);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ExportResultDto> CREATOR = new Creator<ExportResultDto>() {
		@Override
		public ExportResultDto createFromParcel(Parcel parcel) {
			return new ExportResultDto(parcel);
		}

		@Override
		public ExportResultDto[] newArray(int i) {
			return new ExportResultDto[i];
		}
	};
}
