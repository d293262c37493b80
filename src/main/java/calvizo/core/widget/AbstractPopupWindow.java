/*
 * Wraps a PopupWindow tied to an anchor view and positions it in one of three ways. The
 * constructor creates the window, installs a touch interceptor that dismisses on an outside touch,
 * then calls the subclass's onCreate, which can supply content through setContentView. Each show
 * method first calls onShow, which requires content and applies the background, wrap-content size
 * and touch/focus flags. It then sets an animation style and places the window: as a drop-down
 * under the anchor, centred horizontally above or below the anchor, or centred as a dialog.
 */
package calvizo.core.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class AbstractPopupWindow {
	protected final View anchor;
	protected final PopupWindow window;
	/**
	 * Used only to read the display width when centring a quick action.
	 */
	final WindowManager windowManager;
	protected View root;
	protected Drawable background = null;

	public AbstractPopupWindow(View anchor) {
		this.anchor = anchor;
		this.windowManager = (WindowManager)anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

		window = new PopupWindow(anchor.getContext());

		// when a touch event happens outside of the window
		// make the window go away
		window.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					AbstractPopupWindow.this.window.dismiss();
					return true;
				}
				return false;
			}
		});
		// onCreate runs inside this superclass constructor, so subclass fields are not yet
		// initialised when it is called.
		onCreate();
	}

	protected abstract void onCreate();

	public void setContentView(int layoutResId) {
		LayoutInflater inflater = 
			(LayoutInflater)anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(layoutResId, null));
	}

	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	protected void onShow() {
		// Every show path goes through here, so showing before any setContentView call throws.
		if (root == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		// When no background was given, an empty BitmapDrawable is set, so the window always has a
		// background drawable.
		if (background == null) window.setBackgroundDrawable(new BitmapDrawable());
		else window.setBackgroundDrawable(background);

		window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);

		window.setContentView(root);
	}

	public void setBackgroundDrawable(Drawable background) {
		this.background = background;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	public void showAsPopDownMenu(int x, int y, int stlyeId) {
		onShow();
		window.setAnimationStyle(stlyeId);
		window.showAsDropDown(anchor, x, y);
	}

	public void showAsQuickAction(int x, int y, int stlyeId1, int stlyeId2) {
		onShow();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = 
			new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		// Measures the content first, because its size is needed to place it before it is shown.
		root.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();

		// Centres the popup on the display, then shifts it by x; for example, a width of 1080 and
		// content 400 wide give 340 + x.
		int xPos = ((windowManager.getDefaultDisplay().getWidth() - rootWidth) / 2) + x;
		// Above the anchor by default; for example, an anchor top of 500 and content 200 tall give
		// 300 + y.
		int yPos = anchorRect.top - rootHeight + y;

		// not enough room above the anchor: show below it instead
		if (rootHeight > anchorRect.top) {
			// stlyeId1 animates the below placement and stlyeId2 the above placement.
			yPos = anchorRect.bottom + y;
			window.setAnimationStyle(stlyeId1);
		}
		else {
			window.setAnimationStyle(stlyeId2);
		}

		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public void showAsDialog(int styleId) {
		onShow();
		window.setAnimationStyle(styleId);
		window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		window.dismiss();
	}
}
