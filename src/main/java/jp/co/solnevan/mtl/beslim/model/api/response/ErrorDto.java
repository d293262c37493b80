/*
 * Parcelable pair of error code and message. It is built directly with the two-argument
 * constructor or rebuilt by CREATOR, and BaseDto stores it through writeParcelable and
 * readParcelable.
 */
package jp.co.solnevan.mtl.beslim.model.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WebサーバーAPIエラー情報クラス
 */
public class ErrorDto implements Parcelable {

	// エラーコード
	public String errorCode;

	// エラーメッセージ
	public String message;

	/**
	 * The no-argument form leaves both strings null.
	 */
	public ErrorDto() {}

	public ErrorDto(String errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// implements Parcelable

	public ErrorDto(Parcel source) {
		// Reads errorCode and then message, matching writeToParcel; swapping either side would
		// silently exchange the two values.
		errorCode = source.readString();
		message = source.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(errorCode);
		parcel.writeString(message);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ErrorDto> CREATOR = new Creator<ErrorDto>() {
		public ErrorDto createFromParcel(Parcel parcel) {
			return new ErrorDto(parcel);
		}

		public ErrorDto[] newArray(int i) {
			return new ErrorDto[i];
		}
	};
}
