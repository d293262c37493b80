/*
 * Restyles NumberPickers, including those inside a DatePicker's spinner layout, by writing the
 * platform's private fields through reflection. Each helper looks a field up by name among
 * NumberPicker's declared fields. If the field is absent nothing changes, and access errors are
 * printed and ignored, so the picker simply keeps its default look.
 */
package jp.co.solnevan.mtl.beslim.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

import jp.co.solnevan.mtl.beslim.R;

public class ViewUtil {
	

	/**
	 * DatePicker中のNumberPickerのdivider色を変更
	 * @param context
	 * @param picker
	 */
	public static void setDatePickerDividerColor(Context context, DatePicker picker) {
		if (picker == null || picker.getChildAt(0) == null) {
			return;
		}

		// Expects the picker's first child to be a LinearLayout whose first child is the
		// LinearLayout of spinners. Any other view type at either place throws ClassCastException.
		LinearLayout llFirst = (LinearLayout) picker.getChildAt(0);

		if(llFirst.getChildAt(0) == null) {
			return;
		}

		LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);

		for(int i = 0; i < mSpinners.getChildCount(); i++) {
			// Only NumberPicker children are restyled, each with the divider colour resource and
			// the shared text size.
			if( mSpinners.getChildAt(i) != null && mSpinners.getChildAt(i) instanceof NumberPicker ){
				NumberPicker picker2 = (NumberPicker)mSpinners.getChildAt(i);
				setNumberPickerDividerColor(picker2, ContextCompat.getColor(context, R.color.number_picker_divider_color));
				setNumberPickerTextSize(context, picker2);
			}
		}
	}

	/**
	 * NumberPickerのdivider色を変更
	 * @param np
	 * @param color
	 */
	public static void setNumberPickerDividerColor(NumberPicker np, int color) {
		if (np == null) {
			return;
		}
		Field[] fields = NumberPicker.class.getDeclaredFields();
		for( Field f: fields ){
			if( f.getName().equals("mSelectionDivider") ){
				f.setAccessible(true);
				try {
					// The divider becomes a plain ColorDrawable of the given colour, and break
					// stops after the one matching field.
					f.set(np, new ColorDrawable(color));
				}
				catch(IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} 
				break;
			}
		}
	}

	/**
	 * NumberPickerの文字サイズを変更
	 * @param context
	 * @param np
	 */
	public static void setNumberPickerTextSize(Context context, NumberPicker np){
		if (np == null ||context == null || context.getResources() == null) {
			return;
		}

		Field[] selectorWheelPaintField = NumberPicker.class.getDeclaredFields();
		for (Field f : selectorWheelPaintField) {
			if (f.getName().equals("mInputText")) {
				f.setAccessible(true);
				try {
					EditText inputText = (EditText) f.get(np);
					// Sets the edit text in raw pixels taken from the dimension, so the size is
					// not scaled again as sp.
					inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.number_picker_text_size));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		for (Field field : selectorWheelPaintField) {
			if (field.getName().equals("mSelectorWheelPaint")) {
				field.setAccessible(true);
				// The wheel's Paint gets the same dimension as whole pixels, so the wheel text and
				// the edit text match in size.
				try {
					((Paint) field.get(np)).setTextSize(context.getResources().getDimensionPixelSize(R.dimen.number_picker_text_size));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
