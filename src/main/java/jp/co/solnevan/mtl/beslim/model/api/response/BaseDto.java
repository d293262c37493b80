/*
 * Parcelable base for server results: a success flag and an optional ErrorDto.
 */
package jp.co.solnevan.mtl.beslim.model.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WebサーバーAPIレスポンス一般情報クラス
 */
public class BaseDto implements Parcelable {

	// 通信実行結果 (true : 成功, false : 失敗)
	public boolean result;

	// エラー情報
	public ErrorDto error;

	///////////////////////////////////////////////////////////////////////////////////////////////
	// implements Parcelable

	public BaseDto(){}

	public BaseDto(Parcel source){
		// result travels as a one-element boolean array and is read back as element 0. The error
		// goes through writeParcelable and is read with ErrorDto's class loader, so both sides
		// must keep this order.
		result = source.createBooleanArray()[0];
		error = source.readParcelable(ErrorDto.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeBooleanArray(new boolean[]{result});
		parcel.writeParcelable(error, i);
	}
}
