/*
 * Builds GradientDrawable shapes from a colour and a size in dp, scaled to pixels with the screen
 * density.
 */
package jp.co.solnevan.mtl.beslim.creator.shape;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 図形Drawable生成
 */
public class ShapeCreator {

    /**
     * Private so the class is used only through its static factory.
     */
    private ShapeCreator() {
    }

    /**
     * 角丸矩形を生成する。
     *
     * @param context コンテキスト
     * @param color 塗りつぶし色
     * @param radius 角の半径(dp)
     * @return 角丸矩形
     */
    public static Drawable createRoundRect(Context context, int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // The radius is given in dp and turned into pixels here, e.g. 4 dp at density 2.0 gives an
        // 8 px corner.
        drawable.setCornerRadius(radius * context.getResources().getDisplayMetrics().density);
        return drawable;
    }
}
