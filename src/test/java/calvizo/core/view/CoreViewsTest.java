/*
 * Builds each calvizo.core view from a Robolectric attribute set or in code, then either renders
 * it into a bitmap and checks pixel colours, or feeds it MotionEvents and checks the state that
 * results. The static helpers form one pipeline: draw sizes, lays out and paints a view; near and
 * count turn pixels into colour tallies; touch, doubleTap and twoFingers build the gestures.
 * Native graphics mode makes drawing write real pixels, which every pixel assertion depends on.
 * The tests share only the application context, so each one builds its own view and nothing
 * carries over between them.
 */
package calvizo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calvizo.core.R;

/** The calvizo.core views, built from their calvizo_* attributes, drawn and touched as on a screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreViewsTest {

    /**
     * The Robolectric application context that every view in these tests is built with.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Returns a fresh builder on each call, so attributes given to one view never reach another.
     */
    private static AttributeSetBuilder attrs() {
        return Robolectric.buildAttributeSet();
    }

    /**
     * Gives the view w×h layout params only when it has none, measures with EXACTLY specs so it
     * takes exactly w×h whatever its own sizing rules, lays it out at the origin and draws it into
     * a new ARGB_8888 bitmap; pixels the view never paints stay 0.
     */
    private static Bitmap draw(View v, int w, int h) {
        if (v.getLayoutParams() == null) {
            v.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        }
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Sums the absolute red, green and blue differences and accepts a total under 60, e.g. (230,
     * 10, 10) against pure red gives 25 + 10 + 10 = 45 and matches; alpha is not compared, so an
     * unpainted pixel (0) matches black.
     */
    private static boolean near(int p, int color) {
        return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                + Math.abs(Color.blue(p) - Color.blue(color)) < 60;
    }

    /** Pixels in columns [x0, x1) that are close to the colour. */
    private static int count(Bitmap b, int x0, int x1, int color) {
        int n = 0;
        // Every row of each column is scanned, so a 100-column band of a 40-pixel-high shot can
        // count up to 4000 pixels.
        for (int x = x0; x < x1; x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                n += near(b.getPixel(x, y), color) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * A single-pointer event with down and event times of 0 and no meta state goes through the
     * view's normal dispatch, then is recycled because obtain takes events from a shared pool.
     */
    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Two DOWN/UP pairs at (50, 50), all with the same zero timestamps; the tests raise the view's
     * double-tap interval to 60000 before relying on these to zoom.
     */
    private static void doubleTap(View v) {
        for (int i = 0; i < 2; i++) {
            touch(v, MotionEvent.ACTION_DOWN, 50, 50);
            touch(v, MotionEvent.ACTION_UP, 50, 50);
        }
    }

    /**
     * Pointer 0 keeps the default id 0 and pointer 1 gets id 1; both sit at y 50, so only the x
     * gap changes during a pinch. The trailing arguments are zero meta and button state, x and y
     * precision of 1, and zero device id, edge flags, source and flags.
     */
    private static MotionEvent twoFingers(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = x0;
        coords[1].x = x1;
        coords[0].y = coords[1].y = 50;
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reads the horizontal scale of the image matrix, which the tests take as the current zoom,
     * with 1 as the starting fit.
     */
    private static float scale(ExtendableImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    @Test
    public void slideButtonSwitchesByTapAndDragAndDrawsItsTexts() {
        // On text is expected red while unchecked and blue once checked, off text black; the
        // slider is 40 px wide.
        SlideButton b = new SlideButton(ctx, attrs()
                .addAttribute(R.attr.calvizo_offBackgroundResId, "@color/cl_grayFont")
                .addAttribute(R.attr.calvizo_onBackgroundResId, "@drawable/blank_blue_new")
                .addAttribute(R.attr.calvizo_sliderResId, "@color/cl_whiteFont")
                .addAttribute(R.attr.calvizo_sliderWidth, "40px")
                .addAttribute(R.attr.calvizo_textSize, "24px")
                .addAttribute(R.attr.calvizo_onText, "ON")
                .addAttribute(R.attr.calvizo_offText, "OFF")
                .addAttribute(R.attr.calvizo_onTextColor, "#FF0000")
                .addAttribute(R.attr.calvizo_onCheckedTextColor, "#0000FF")
                .addAttribute(R.attr.calvizo_offTextColor, "#000000")
                .build());
        // Collects every value the listener receives, in order, so the last assertion can show
        // that the final drag fired nothing.
        List<Boolean> changes = new ArrayList<>();
        b.setOnCheckedChangeListener((button, checked) -> changes.add(checked));

        // Unchecked at 200×40: red on text in the left half, no blue there, and black off text in
        // the right half.
        Bitmap shot = draw(b, 200, 40);
        assertTrue(count(shot, 0, 100, Color.RED) > 0);
        assertEquals(0, count(shot, 0, 100, Color.BLUE));
        assertTrue(count(shot, 100, 200, Color.BLACK) > 0);
        // The on track left of the slider shows its image; only a disabled button is grey.
        assertTrue(Color.blue(shot.getPixel(100, 5)) > Color.red(shot.getPixel(100, 5)) + 50);
        // Disabled, the same track pixel turns neutral grey, with equal red, green and blue.
        b.setEnabled(false);
        int grey = draw(b, 200, 40).getPixel(100, 5);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        // Re-enabled before the touches below, which expect the button to respond.
        b.setEnabled(true);

        // A tap on the track, away from the slider (160..200), toggles.
        touch(b, MotionEvent.ACTION_DOWN, 20, 20);
        touch(b, MotionEvent.ACTION_UP, 20, 20);
        // The tap fires the listener once with true, and the on text switches to its blue checked
        // colour.
        assertTrue(b.isChecked());
        shot = draw(b, 200, 40);
        assertTrue(count(shot, 0, 100, Color.BLUE) > 0);
        assertEquals(0, count(shot, 0, 100, Color.RED));

        // The slider now sits at 0..40; dragging it to the far side settles there.
        touch(b, MotionEvent.ACTION_DOWN, 20, 20);
        // Dragging from x 20 to 190 carries the slider over into the right half, so the release
        // settles it off and fires false.
        touch(b, MotionEvent.ACTION_MOVE, 190, 20);
        touch(b, MotionEvent.ACTION_UP, 190, 20);
        assertFalse(b.isChecked());
        assertEquals(Arrays.asList(true, false), changes);

        // A drag that ends on the slider's own half does not switch.
        touch(b, MotionEvent.ACTION_DOWN, 180, 20);
        // Moving from 180 to 140 keeps the slider inside the right half (100..200), the side an
        // unchecked button already has it on.
        touch(b, MotionEvent.ACTION_MOVE, 140, 20);
        touch(b, MotionEvent.ACTION_UP, 140, 20);
        // Only the two earlier changes are present.
        assertEquals(Arrays.asList(true, false), changes);
    }

    @Test
    public void shadowImageViewDrawsTheShadowOfItsAttributes() {
        ShadowImageView v = new ShadowImageView(ctx, attrs()
                .addAttribute(R.attr.calvizo_shadowWidth, "10px")
                .addAttribute(R.attr.calvizo_shadowColor, "#FF0000FF")
                .addAttribute(R.attr.calvizo_shadowRadius, "1px")
                .addAttribute(R.attr.calvizo_shadowDx, "6px")
                .addAttribute(R.attr.calvizo_shadowDy, "6px")
                .build());
        // A 40×40 red bitmap inside a 50×50 view leaves room at the right and bottom for the 6 px
        // offset shadow.
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        v.setImageBitmap(image);

        Bitmap shot = draw(v, 50, 50);
        // Exact red in the middle shows the image is drawn over its shadow, not tinted by it.
        assertEquals(Color.RED, shot.getPixel(20, 20));
        // Right of and below the image lies the blue shadow, offset by 6 px.
        assertTrue(near(shot.getPixel(44, 20), Color.BLUE));
        assertTrue(near(shot.getPixel(20, 44), Color.BLUE));
        // Spots near the top of the right strip and the left of the bottom strip stay clear, so
        // the shadow is shifted down and right rather than spread evenly around the image.
        assertFalse(near(shot.getPixel(44, 2), Color.BLUE) || near(shot.getPixel(2, 44), Color.BLUE));
    }

    @Test
    public void extendableImageViewScalesByPinchAndDoubleTapWithinItsLimits() {
        // Zoom is bounded between 1 and 2.5.
        ExtendableImageView v = new ExtendableImageView(ctx, attrs()
                .addAttribute(R.attr.calvizo_minScaleRatio, "1")
                .addAttribute(R.attr.calvizo_maxScaleRatio, "2.5")
                .build());
        v.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Laid out once first so the view has a size to fit the bitmap into before any gesture.
        draw(v, 100, 100);
        // Kept at 0 during the pinches; the double-tap steps come only after it is raised to
        // 60000.
        v.setDoubleTapInterval(0);

        touch(v, MotionEvent.ACTION_DOWN, 40, 50);
        // 1 << 8 puts pointer index 1 into the action's pointer-index bits, marking the second
        // finger as the one going down.
        v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 40, 60));
        v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 30, 70));
        // Fingers 20 px apart at 40 and 60 spread to 30 and 70, 40 px apart, and 40 / 20 gives
        // scale 2.
        assertEquals(2f, scale(v), 0.01f);
        v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 0, 100));
        // A 100 px spread is 100 / 20 = 5, which the 2.5 maximum holds back.
        assertEquals(2.5f, scale(v), 0.01f);
        v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << 8), 0, 100));
        touch(v, MotionEvent.ACTION_UP, 0, 50);

        touch(v, MotionEvent.ACTION_DOWN, 0, 50);
        v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 0, 100));
        v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 45, 55));
        // Closing from 100 px to 10 px would shrink the 2.5 zoom tenfold; the minimum of 1 holds
        // it there.
        assertEquals(1f, scale(v), 0.01f);
        v.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << 8), 45, 55));
        touch(v, MotionEvent.ACTION_UP, 45, 50);

        // Double taps step through 2 and 3 (held at the max 2.5), then back to the fit.
        v.setDoubleTapInterval(60000);
        float[] expected = { 2f, 2.5f, 1f };
        for (float s : expected) {
            doubleTap(v);
            assertEquals(s, scale(v), 0.01f);
        }
    }

    @Test
    public void ellipsizingTextViewCutsAtMaxLinesAndSqueezesSpace() {
        // At most two lines, with runs of whitespace squeezed to single spaces.
        EllipsizingTextView v = new EllipsizingTextView(ctx, attrs()
                .addAttribute(android.R.attr.maxLines, "2")
                .addAttribute(R.attr.calvizo_squeezeSpace, "true")
                .build());
        List<Boolean> states = new ArrayList<>();
        // Each ellipsize state the view reports is recorded, so the order of true and false can be
        // checked at the end.
        v.addEllipsizeListener(states::add);
        String full = "one two three four five six seven eight nine ten eleven twelve thirteen";
        v.setText(full);
        // At 100 px wide the long text wraps past two lines, so the view replaces it with a prefix
        // plus three dots.
        draw(v, 100, 200);
        String shown = v.getText().toString();
        assertTrue(shown, shown.endsWith("...") && full.startsWith(shown.substring(0, shown.length() - 3)));
        assertTrue(shown.length() < full.length());
        // A second draw lays out the cut text again, and it must then fit within the two lines.
        draw(v, 100, 200);
        assertTrue(v.getLineCount() <= 2);

        // Leading, trailing and repeated spaces and blank lines collapse, so this text shows as "a
        // b".
        v.setText("  a \n\n  b  ");
        draw(v, 100, 200);
        assertEquals("a b", v.getText().toString());
        // True for the cut text, false for the short one; redrawing the long text reported nothing
        // more.
        assertEquals(Arrays.asList(true, false), states);
    }

    /**
     * Three sections of ten positions each: section s starts at 10 × s and position p is in
     * section p / 10, so position 25 is in "C" and positions 0..2 of a three-item list are all in
     * "A".
     */
    static class IndexedAdapter extends ArrayAdapter<String> implements SectionIndexer {
        IndexedAdapter(Context context, List<String> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public Object[] getSections() {
            return new String[] { "A", "B", "C" };
        }

        @Override
        public int getPositionForSection(int section) {
            return section * 10;
        }

        @Override
        public int getSectionForPosition(int position) {
            return position / 10;
        }
    }

    @Test
    public void searchIndexListViewJumpsToTheTappedSection() {
        SearchIndexListView v = new SearchIndexListView(ctx, attrs()
                .addAttribute(R.attr.calvizo_indexTextFontSize, "20px")
                .build());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            items.add("item " + i);
        }
        v.setAdapter(new IndexedAdapter(ctx, items));
        // Laid out first so the index column has its places before the tap.
        draw(v, 300, 300);

        // The labels sit in a column 30 px from the right edge, one every 30 px: "B" spans y 40..65.
        touch(v, MotionEvent.ACTION_DOWN, 280, 50);
        touch(v, MotionEvent.ACTION_UP, 280, 50);
        // Drawn again so the list lays out at its new scroll position before it is read.
        draw(v, 300, 300);
        // The tap at y 50 falls on "B", section 1, which starts at 1 × 10 = 10.
        assertEquals(10, v.getFirstVisiblePosition());
    }

    @Test
    public void strikableTextViewDrawsItsLine() {
        StrikableTextView v = new StrikableTextView(ctx, attrs()
                .addAttribute(R.attr.calvizo_lineColor, "#FF0000")
                .addAttribute(R.attr.calvizo_strokeWidth, "4px")
                .addAttribute(R.attr.calvizo_strikeLine, "true")
                .build());
        v.setText("Memo");
        // The line crosses the whole width at height / 1.8.
        assertEquals(Color.RED, draw(v, 90, 36).getPixel(85, 20));
        v.setStrikeLine(false);
        // With the line turned off, that same pixel no longer shows the red.
        assertNotEquals(Color.RED, draw(v, 90, 36).getPixel(85, 20));
    }

    @Test
    public void viewsBuiltInCodeDrawAndZoom() {
        // Built with no attributes, so colour, width and the line switch all come from the
        // setters.
        StrikableTextView strike = new StrikableTextView(ctx);
        strike.setLineColor(Color.RED);
        strike.setStrokeWidth(4);
        strike.setStrikeLine(true);
        assertEquals(Color.RED, draw(strike, 90, 36).getPixel(85, 20));

        SearchIndexListView list = new SearchIndexListView(ctx);
        list.setAdapter(new IndexedAdapter(ctx, Arrays.asList("a", "b", "c")));
        // The default 24 px labels in the column 34 px from the right edge: "B" and "C" grey ("A", the current one, white).
        assertTrue(count(draw(list, 300, 300), 266, 290, 0xFF999999) > 0);

        ExtendableImageView image = new ExtendableImageView(ctx);
        image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Laid out before the double tap, as in the attribute-built view; one double tap again
        // reaches 2.
        draw(image, 100, 100);
        image.setDoubleTapInterval(60000);
        doubleTap(image);
        assertEquals(2f, scale(image), 0.01f);
    }

    @Test
    public void loadingViewShowsAndHidesItsMessage() {
        LoadingView v = new LoadingView(ctx, attrs()
                .addAttribute(android.R.attr.background, "#00FF00")
                .addAttribute(android.R.attr.textColor, "#FF0000")
                .build());
        // The message is reached by position: the second child of the view's first child.
        TextView message = (TextView) ((ViewGroup) v.getChildAt(0)).getChildAt(1);
        assertEquals(Color.GREEN, ((ColorDrawable) v.getBackground()).getColor());
        assertEquals(Color.RED, message.getCurrentTextColor());

        v.setText("Loading");
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Loading", message.getText().toString());
        // Resource id 0 counts as no text and hides the message with GONE.
        v.setText(0);
        assertEquals(View.GONE, message.getVisibility());
        v.setText(R.string.which_application);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(ctx.getString(R.string.which_application), message.getText().toString());
        // An empty string hides the message just as id 0 does.
        v.setText("");
        assertEquals(View.GONE, message.getVisibility());
    }
}
