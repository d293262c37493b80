/*
 * Carries dialog settings across Android Parcel boundaries: ids, title and message texts, button
 * labels, flags and spare string and int parameters. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order with the same types, so a new field has to go in at
 * matching positions in both. CREATOR rebuilds instances through the Parcel constructor.
 */
package jp.co.solnevan.mtl.beslim.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomDialogDto implements Parcelable {

    /**
     * The Integer fields are unboxed by writeInt, so a null value would throw
     * NullPointerException; the 0 defaults keep a fresh instance writable.
     */
    public Integer dialog_id = 0;
    public String tag;
    /**
     * These one-element arrays let a boolean travel through writeBooleanArray and
     * readBooleanArray. The reader needs the array length to match the written length, so the
     * length must stay 1.
     */
    private boolean[] mIsActiity = new boolean[1];
    public boolean is_actiity;
    public String title;
    public String message;
    public String label_positive;
    public String label_negative;
    public Integer minimum_height = 0;
    private boolean[] mNextDismiss = new boolean[1];
    public boolean next_dismiss;
	public Integer num_create = 0;
	public String str_param_01;
	public String str_param_02;
	public String str_param_03;
	public Integer int_param_01 = 0;
	public Integer int_param_02 = 0;

    public CustomDialogDto(){}

    public CustomDialogDto(int dialog_id, String tag){
        this.dialog_id = dialog_id;
        this.tag = tag;
    }

    public CustomDialogDto(Parcel in){
        this.dialog_id = in.readInt();
        this.tag = in.readString();
        // readBooleanArray fills the mirror array, and the public flag is then copied from its
        // only element.
        in.readBooleanArray(this.mIsActiity);
        this.is_actiity = this.mIsActiity[0];
        this.title = in.readString();
        this.message = in.readString();
        this.label_positive = in.readString();
        this.label_negative = in.readString();
        this.minimum_height = in.readInt();
        in.readBooleanArray(this.mNextDismiss);
        this.next_dismiss = this.mNextDismiss[0];
        this.num_create = in.readInt();
		this.str_param_01 = in.readString();
		this.str_param_02 = in.readString();
		this.str_param_03 = in.readString();
		this.int_param_01 = in.readInt();
		this.int_param_02 = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.dialog_id);
        dest.writeString(this.tag);
        // The mirror is refreshed from the public flag before writing, so the current value is the
        // one sent.
        this.mIsActiity[0] = this.is_actiity;
        dest.writeBooleanArray(this.mIsActiity);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.label_positive);
        dest.writeString(this.label_negative);
        dest.writeInt(this.minimum_height);
        this.mNextDismiss[0] = this.next_dismiss;
        dest.writeBooleanArray(this.mNextDismiss);
        dest.writeInt(this.num_create);
		dest.writeString(this.str_param_01);
		dest.writeString(this.str_param_02);
		dest.writeString(this.str_param_03);
		dest.writeInt(this.int_param_01);
		dest.writeInt(this.int_param_02);
    }

    /**
     * Returns 0 because no fields need special handling such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomDialogDto> CREATOR = new Parcelable.Creator<CustomDialogDto>() {
        @Override
        public CustomDialogDto createFromParcel(Parcel in) {
            return new CustomDialogDto(in);
        }

        @Override
        public CustomDialogDto[] newArray(int size) {
            return new CustomDialogDto[size];
        }
    };
}
