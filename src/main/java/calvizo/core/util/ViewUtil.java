package calvizo.core.util;

import android.content.res.Resources;
import android.util.AttributeSet;

/**
 * View ユーティリティ
 */
public class ViewUtil {
	/**
	 * コンストラクタ
	 */
	protected ViewUtil() {
		super();
	}

	/**
	 * 対象の属性名を取得します。
	 * @param res Resources
	 * @param attrs AttributeSet
	 * @param namespace 名前空間。デフォルトはnull（自パッケージ）
	 * @param attribute 属性名
	 * @param defValue デフォルト値
	 * @return 属性
	 */
	public static int getAttributeColor(final Resources res, final AttributeSet attrs, final String namespace, final String attribute, final int defValue) {
		// A resource reference is tried first, and 0 means the attribute was a literal value or
		// was absent.
		final int resource = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resource == 0) {
			// A literal color is read as an integer, so a "#RRGGBB" string is only accepted if
			// AttributeSet's integer parsing handles it; otherwise defValue is returned.
			return attrs.getAttributeIntValue(namespace, attribute, defValue);
		} else {
			return res.getColor(resource);
		}
	}

	/**
	 * 対象の属性名を取得します。
	 * @param res Resources
	 * @param attrs AttributeSet
	 * @param namespace 名前空間。デフォルトはnull（自パッケージ）
	 * @param attribute 属性名
	 * @return 属性
	 */
	public static String getAttributeString(final Resources res, final AttributeSet attrs, final String namespace, final String attribute) {
		final int resource = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resource == 0) {
			// With no resource reference, this returns the raw attribute string, which is null
			// when the attribute is absent.
			return attrs.getAttributeValue(namespace, attribute);
		} else {
			return res.getString(resource);
		}
	}

	/**
	 * 対象の属性名を取得します。
	 * @param res Resources
	 * @param attrs AttributeSet
	 * @param namespace 名前空間。デフォルトはnull（自パッケージ）
	 * @param attribute 属性名
	 * @param defValue デフォルト値
	 * @return 属性
	 */
	public static boolean getAttributeBoolean(final Resources res, final AttributeSet attrs, final String namespace, final String attribute, final boolean defValue) {
		final int resource = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resource == 0) {
			return attrs.getAttributeBooleanValue(namespace, attribute, defValue);
		} else {
			return res.getBoolean(resource);
		}
	}

	/**
	 * 対象の属性名を取得します。
	 * @param res Resources
	 * @param attrs AttributeSet
	 * @param namespace 名前空間。デフォルトはnull（自パッケージ）
	 * @param attribute 属性名
	 * @param defValue デフォルト値
	 * @return 属性
	 */
	public static float getAttributeDimension(final Resources res, final AttributeSet attrs, final String namespace, final String attribute, final float defValue) {
		final int resource = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resource == 0) {
			// A literal dimension is parsed as a plain float, so a unit suffix such as "12dp" is
			// not converted to pixels the way getDimension converts a resource.
			return attrs.getAttributeFloatValue(namespace, attribute, defValue);
		} else {
			return res.getDimension(resource);
		}
	}

	/**
	 * 対象の属性名を取得します。
	 * @param res Resources
	 * @param attrs AttributeSet
	 * @param namespace 名前空間。デフォルトはnull（自パッケージ）
	 * @param attribute 属性名
	 * @param defValue デフォルト値
	 * @return 属性
	 */
	public static int getAttributeDimensionPixelOffset(final Resources res, final AttributeSet attrs, final String namespace, final String attribute, final int defValue) {
		final int resource = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resource == 0) {
			// As with getAttributeDimension, a literal value is read as a bare integer with no
			// unit conversion, so only the resource path yields real pixels.
			return attrs.getAttributeIntValue(namespace, attribute, defValue);
		} else {
			return res.getDimensionPixelOffset(resource);
		}
	}

	/**
	 * 対象の属性名を取得します。
	 * @param res Resources
	 * @param attrs AttributeSet
	 * @param namespace 名前空間。デフォルトはnull（自パッケージ）
	 * @param attribute 属性名
	 * @param defValue デフォルト値
	 * @return 属性
	 */
	public static int getAttributeDimensionPixelSize(final Resources res, final AttributeSet attrs, final String namespace, final String attribute, final int defValue) {
		final int resource = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resource == 0) {
			// A literal value is returned as-is, without the rounding and at-least-one-pixel rule
			// that getDimensionPixelSize applies to resources.
			return attrs.getAttributeIntValue(namespace, attribute, defValue);
		} else {
			return res.getDimensionPixelSize(resource);
		}
	}

	/**
	 * 対象の属性名を取得します。
	 * @param res Resources
	 * @param attrs AttributeSet
	 * @param namespace 名前空間。デフォルトはnull（自パッケージ）
	 * @param attribute 属性名
	 * @param defValue デフォルト値
	 * @return 属性
	 */
	public static int getAttributeInteger(final Resources res, final AttributeSet attrs, final String namespace, final String attribute, final int defValue) {
		final int resource = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resource == 0) {
			return attrs.getAttributeIntValue(namespace, attribute, defValue);
		} else {
			return res.getInteger(resource);
		}
	}

	/**
	 * 対象の属性名を取得します。
	 * @param res Resources
	 * @param attrs AttributeSet
	 * @param namespace 名前空間。デフォルトはnull（自パッケージ）
	 * @param attribute 属性名
	 * @return 属性
	 */
	public static CharSequence getAttributeText(final Resources res, final AttributeSet attrs, final String namespace, final String attribute) {
		final int resource = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resource == 0) {
			// A literal value comes back as a plain String, so styled text is available only
			// through a resource reference.
			return attrs.getAttributeValue(namespace, attribute);
		} else {
			return res.getText(resource);
		}
	}
}
