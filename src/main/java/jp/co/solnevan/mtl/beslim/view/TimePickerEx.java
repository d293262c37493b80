/*
 * Restyles the platform time picker after the superclass has built it. The hour, minute and AM/PM
 * number pickers get a divider color and text size through ViewUtil. The separator between hour
 * and minute gets its text size from a dimension resource. Their view ids are read by reflection
 * from the platform's internal id class. If that class is missing, nothing is restyled; a missing
 * field skips only its own part, and each exception is printed. The hour and minute accessors map
 * onto setHour, setMinute, getHour and getMinute.
 */
package jp.co.solnevan.mtl.beslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.util.ViewUtil;

/**
 * 時・分のテキストサイズが調整できて、数値ピッカーの色が指定色に設定されたTimePicker
 */
public class TimePickerEx extends TimePicker {

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public TimePickerEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 内部リソースIDのクラスを取得する
        Class<?> systemRClass = null;

        try {
            // Nested class of the platform's internal R whose public static int fields hold view
            // ids; this runs after super, so the child views already exist.
            systemRClass = Class.forName("com.android.internal.R$id");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (systemRClass == null) {
            return;
        }

        // 数値ピッカーの時
        Field field = null;
        try {
            // getField finds only public fields; getInt(null) below reads the static id value.
            field = systemRClass.getField("hour");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (field != null) {
            try {
                NumberPicker np;
                // Searched within this picker's own children; the cast assumes the id names a
                // NumberPicker.
                np = (NumberPicker) findViewById(field.getInt(null));
                ViewUtil.setNumberPickerDividerColor(np, ContextCompat.getColor(getContext(), R.color.number_picker_divider_color));
                ViewUtil.setNumberPickerTextSize(getContext(), np);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // 時と分の間の「：」
        field = null;
        try {
            field = systemRClass.getField("divider");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (field != null) {
            try {
                TextView tv;
                tv = (TextView) findViewById(field.getInt(null));
                // Takes the size straight from the dimension resource and applies it as pixels.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.number_picker_text_size));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // 数値ピッカーの分
        field = null;
        try {
            field = systemRClass.getField("minute");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (field != null) {
            try {
                NumberPicker np;
                np = (NumberPicker) findViewById(field.getInt(null));
                ViewUtil.setNumberPickerDividerColor(np, ContextCompat.getColor(getContext(), R.color.number_picker_divider_color));
                ViewUtil.setNumberPickerTextSize(getContext(), np);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // 数値ピッカーの午前・午後
        field = null;
        try {
            // The AM/PM picker gets the same treatment as the hour and minute pickers.
            field = systemRClass.getField("amPm");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (field != null) {
            try {
                NumberPicker np;
                np = (NumberPicker) findViewById(field.getInt(null));
                ViewUtil.setNumberPickerDividerColor(np, ContextCompat.getColor(getContext(), R.color.number_picker_divider_color));
                ViewUtil.setNumberPickerTextSize(getContext(), np);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes an int, so it overloads rather than overrides the platform's setCurrentHour(Integer);
     * int arguments such as the dialog's resolve here and go to setHour.
     */
    public void setCurrentHour(int h) {
        super.setHour(h);
    }

    public void setCurrentMinute(int m) {
        super.setMinute(m);
    }

    /**
     * Both getters read through getHour and getMinute, the same values the setters above write.
     */
    @Override
    public Integer getCurrentHour() {
        return super.getHour();
    }

    @Override
    public Integer getCurrentMinute() {
        return super.getMinute();
    }
}
