/*
 * Parcelable request holder carrying one key string. writeToParcel and the private Parcel
 * constructor must write and read it in the same single-string order, and CREATOR rebuilds
 * instances from a Parcel.
 */
package jp.co.solnevan.mtl.beslim.model.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * APIリクエストデータDTO
 */
public class ApiRequestDto implements Parcelable {
	/**
	 * Set only by unparcelling here; the public constructor leaves it null.
	 */
	private String key;

	public ApiRequestDto() {}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// implements Parcelable

	private ApiRequestDto(Parcel source){
		key = source.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(key);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ApiRequestDto> CREATOR = new Creator<ApiRequestDto>() {
		@Override
		public ApiRequestDto createFromParcel(Parcel parcel) {
			return new ApiRequestDto(parcel);
		}

		@Override
		public ApiRequestDto[] newArray(int i) {
			return new ApiRequestDto[i];
		}
	};
}
