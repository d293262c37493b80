/*
 * Text view that picks its typeface from bundled font assets when it is constructed. The styleable
 * attributes choose a weight and whether to use the Japanese font family. The device country
 * decides whether that family choice is honored, and outside Japan the text size may be scaled by
 * 1.2. getFont maps the weight to an asset and returns null in the layout editor, in which case
 * the default typeface is kept.
 */
package jp.co.solnevan.mtl.beslim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;

public class CustomTextView extends AppCompatTextView {

    /**
     * Multiplier for the size scaling; for example, 20 px text becomes 24 px.
     */
    final static float HANKAKUONRLY_TEXT_SIZE_OFFSET = 1.2f;

    public CustomTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Typeface face;

        // Also works with null attrs, which give an empty array.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        final int indexCount = array.getIndexCount();

        // With no attribute set, the regular worldwide asset is used directly, without going
        // through getFont.
        if (indexCount == 0) {
            face = Typeface.createFromAsset(context.getAssets(), "DINNextLTPro-Condensed.ttf");
        } else {
            String familyName = null;
            String fontType = null;
            boolean onlyKrAllowSizeAdjust = false;
            int index;
            for (int i = 0; indexCount > i; i++) {
                index = array.getIndex(i);
                // Indices are positions within the CustomTextView styleable: 1 is the weight, 2
                // the family flag, and 0 the Korean-only size flag, which is on only for the exact
                // string "true".
                if (index == 1) {
                    fontType = array.getString(index);
                }
                if (index == 2) {
                    familyName = array.getString(index);
                }
                if (index == 0) {
                    onlyKrAllowSizeAdjust =
                            array.getString(index).equals("true");
                }
            }
            // In Japan any non-empty family value selects the Japanese font.
            if (Locale.getDefault().getCountry().equals("JP")) {
                if(TextUtils.isEmpty(familyName)) {
                    face = getFont(context, false, fontType);
                } else {
                    face = getFont(context, true, fontType);
                }
            } else {
                // Elsewhere the worldwide font is always used, and a family value of exactly
                // "true" only triggers the size scaling.
                face = getFont(context, false, fontType);
                if (!TextUtils.isEmpty(familyName) && "true".equals(familyName)) {
                    // Scaling applies once, at construction. It is applied for Korea when the
                    // Korean-only flag is set, and otherwise when the app-wide setting in
                    // CommonUtils asks for it.
                    if (onlyKrAllowSizeAdjust
                            && Locale.getDefault().getCountry().equals("KR")) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * HANKAKUONRLY_TEXT_SIZE_OFFSET);
                    } else if (CommonUtils.isDINTextSizeAdjust()) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * HANKAKUONRLY_TEXT_SIZE_OFFSET);
                    }
                }
            }
        }

        if (face != null) {
            setTypeface(face);
        }

        // Recycled only after every value has been read from the array.
        array.recycle();
    }

    /**
     * Font取得処理
     *
     * @param context コンテキスト
     * @param isJapanese 日本語フォントを使うかどうか
     * @param fontType フォントの種類
     * @return フォント
     */
    private Typeface getFont(Context context, boolean isJapanese, String fontType) {

        // Returning null skips the typeface change, as in the layout preview.
        if (context == null || context.getAssets() == null || isInEditMode()) return null;

        if (isJapanese) {
            //////////////////////////
            // RecStyle is JP_Font
            //////////////////////////
            if (!TextUtils.isEmpty(fontType)) {
                // For the Japanese family, "medium" gives the W6 weight; every other value,
                // including unknown ones, gives the W3 weight.
                switch (fontType) {
                    case "light":
                    default:
                        return Typeface.createFromAsset(context.getAssets(), "RecStyle_JP_W3.ttf");
                    case "medium":
                        return Typeface.createFromAsset(context.getAssets(), "RecStyle_JP_W6.ttf");
                    case "regular":
                        return Typeface.createFromAsset(context.getAssets(), "RecStyle_JP_W3.ttf");
                }
            } else {
                return Typeface.createFromAsset(context.getAssets(), "RecStyle_JP_W3.ttf");
            }
        } else {
            //////////////////////////
            // DIN is worldwide Font
            //////////////////////////
            if (!TextUtils.isEmpty(fontType)) {
                // For the worldwide family, "light" and "medium" have their own assets, and
                // "regular" or unknown values fall back to the regular condensed asset. Each call
                // creates a new Typeface from assets.
                switch (fontType) {
                    case "light":
                        return Typeface
                                .createFromAsset(context.getAssets(), "DINNextLTPro-LightCondensed.ttf");
                    case "medium":
                        return Typeface
                                .createFromAsset(context.getAssets(), "DINNextLTPro-MediumCond.ttf");
                    case "regular":
                    default:
                        return Typeface.createFromAsset(context.getAssets(), "DINNextLTPro-Condensed.ttf");
                }
            } else {
                return Typeface.createFromAsset(context.getAssets(), "DINNextLTPro-Condensed.ttf");
            }
        }
    }
}
