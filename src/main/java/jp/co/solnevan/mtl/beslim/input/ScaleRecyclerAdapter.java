/*
 * Draws a horizontal ruler as a RecyclerView where each item is one whole unit, labelled "N.0"
 * and, at resolution 50, also "N.5", using a period or comma from the stored decimal-point
 * setting. The constructor fixes the resolution, tick half-width and separator. Each bind
 * re-applies the shared tick margin, pulls labels left by half a tick, and shows a ghost marker
 * only on the item whose range holds yesterday's value. setPaddingWidth and setYesterdayInputValue
 * only change state that the next bind reads.
 */
package jp.co.solnevan.mtl.beslim.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;

public class ScaleRecyclerAdapter extends RecyclerView.Adapter<ScaleRecyclerAdapter.ViewHolder> {

	/**
	 * Ids of the ten-tick layout; the ViewHolder looks them up in this order, so index i is the
	 * i-th tick of an item.
	 */
	private static final int[] SCALE_STEP_VIEW_ID_TBL = new int[]{
			R.id.scale_image_0,
			R.id.scale_image_1,
			R.id.scale_image_2,
			R.id.scale_image_3,
			R.id.scale_image_4,
			R.id.scale_image_5,
			R.id.scale_image_6,
			R.id.scale_image_7,
			R.id.scale_image_8,
			R.id.scale_image_9 };

	/**
	 * Twenty tick ids for the resolution-50 layout; at 5 hundredths per tick, twenty ticks span
	 * the 100 hundredths of one item.
	 */
	private static final int[] SCALE_STEP_50GRAM_VIEW_ID_TBL = new int[]{
		R.id.scale_image_0,
		R.id.scale_image_1,
		R.id.scale_image_2,
		R.id.scale_image_3,
		R.id.scale_image_4,
		R.id.scale_image_5,
		R.id.scale_image_6,
		R.id.scale_image_7,
		R.id.scale_image_8,
		R.id.scale_image_9,
		R.id.scale_image_10,
		R.id.scale_image_11,
		R.id.scale_image_12,
		R.id.scale_image_13,
		R.id.scale_image_14,
		R.id.scale_image_15,
		R.id.scale_image_16,
		R.id.scale_image_17,
		R.id.scale_image_18,
		R.id.scale_image_19 };

	private ArrayList<Integer> mData;
	private final LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Pixels placed before every tick; the ghost offset also uses it, since one tick pitch is this
	 * margin plus the tick width.
	 */
	private int mMarginWidth;
	/**
	 * Only 50 selects the twenty-tick layout and the half-unit label; any other value gets ten
	 * ticks.
	 */
	private int mScaleResolution; // 目盛りの精度を示す
	private int mScaleStepHalfWidth;
	/**
	 * Parsed with BigDecimal at bind time; null hides the ghost on every item, and a non-numeric
	 * string makes BigDecimal throw NumberFormatException.
	 */
	private String mYesterdayInputStringValue;
	private final String mDecimalPointChar;

	// data is passed into the constructor
	public ScaleRecyclerAdapter(Context context, ArrayList<Integer> data, int margine_width, int scale_resolution) {
		this.mContext = context;
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
		this.mMarginWidth = margine_width;
		this.mScaleResolution = scale_resolution;
		// Halved once here and used as a negative label margin, e.g. a 20 px tick gives -10.
		this.mScaleStepHalfWidth = mContext.getResources().getDimensionPixelSize(R.dimen.scale_step_width) / 2;
		String decimalPointType = Store.loadDecimalPointType(mContext);
		// Any stored type other than "comma" falls back to a period.
		if ( decimalPointType.equals( "comma" ) ) {
			mDecimalPointChar = ",";
		} else {
			mDecimalPointChar = ".";
		}
	}

	// inflates the row layout from xml when needed
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		// The ViewHolder gets the same resolution, so it looks up the twenty ids and the second
		// label only in the layout that has them.
		if ( mScaleResolution == 50 ) {
			view = mInflater.inflate(R.layout.input_scale_50gram_layout, parent, false);
		} else {
			view = mInflater.inflate(R.layout.input_scale_layout, parent, false);
		}
		return new ViewHolder(view, mScaleResolution);
	}

	// binds the data to the view for the given position
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if(mData != null && mData.size() > position){
			// The label comes from the position alone, e.g. position 62 with a comma shows "62,0"
			// and, at resolution 50, "62,5".
			holder.scale100gramTextView.setText(String.format("%d%s0", position, mDecimalPointChar));
			if ( mScaleResolution == 50 ) {
				holder.scale50gramTextView.setText(String.format("%d%s5", position, mDecimalPointChar));
			}
			// Rewritten on each bind so a recycled holder picks up any width set through
			// setPaddingWidth since it was last bound.
			setStepsBetweenMargin(holder, mMarginWidth);
			setTextMargin(holder);
			// Visibility is set on every bind, so a recycled holder that showed the ghost is
			// hidden again at other positions.
			initGhostView(holder, position);
		}
	}

	// total number of rows
	@Override
	public int getItemCount() {
		if(mData != null) {
			return mData.size();
		}else {
			return 0;
		}
	}

	/**
	 * Already bound items keep their old margins until they are bound again.
	 */
	public void setPaddingWidth(int paddingWidth){
		this.mMarginWidth = paddingWidth;
	}

	/**
	 * Read only during binding, so items already on screen keep their previous ghost state until
	 * rebound.
	 */
	public void setYesterdayInputValue(String yesterdayInputValue){
		this.mYesterdayInputStringValue = yesterdayInputValue;
	}


	// stores and recycles views as they are scrolled off screen
	class ViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView scale100gramTextView;
		TextView scale50gramTextView;
		ArrayList<View> stepViewArrayList;
		ImageView ghostImageView;

		public ViewHolder(View itemView, int scale_resolution) {
			super(itemView);
			rootView = itemView.findViewById(R.id.scale_layout_root);
			scale100gramTextView = (TextView)itemView.findViewById(R.id.scale_100gram_text);
			stepViewArrayList = new ArrayList<View>();

			// scale50gramTextView is looked up only here and stays null for other resolutions,
			// which is why the adapter checks the resolution before using it.
			if ( scale_resolution == 50 ) {
				scale50gramTextView = (TextView)itemView.findViewById(R.id.scale_50gram_text);
				for(Integer id : SCALE_STEP_50GRAM_VIEW_ID_TBL){
					stepViewArrayList.add( itemView.findViewById(id));
				}
			} else {
				for(Integer id : SCALE_STEP_VIEW_ID_TBL){
					stepViewArrayList.add( itemView.findViewById(id));
				}
			}

			ghostImageView = (ImageView)itemView.findViewById(R.id.scale_ghost_image);
		}
	}

	/**
	 * Edits each tick's existing params in place; a tick whose parent isn't a RelativeLayout would
	 * throw ClassCastException on the cast.
	 */
	private void setStepsBetweenMargin(ViewHolder holder, int inMargin){
		for(View stepView : holder.stepViewArrayList){
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)stepView.getLayoutParams();
			lp.leftMargin = inMargin;
		}
	}

	private void setTextMargin(ViewHolder holder){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.scale100gramTextView.getLayoutParams();
		// Negative margin moves the label left by half a tick width.
		lp.leftMargin = -1 * mScaleStepHalfWidth;
		if ( mScaleResolution == 50 ) {
			lp = (RelativeLayout.LayoutParams)holder.scale50gramTextView.getLayoutParams();
			lp.leftMargin = -1 * mScaleStepHalfWidth;
		}
	}

	private void initGhostView(ViewHolder holder, int pos){
		// Must run on every bind: the hidden branch returns before any position math, so
		// setGhostPosition only runs for the item that holds the value.
		if(!isGhostVisible(pos, mYesterdayInputStringValue, mScaleResolution)){
			holder.ghostImageView.setVisibility(View.INVISIBLE);
			return;
		}else{
			holder.ghostImageView.setVisibility(View.VISIBLE);
			setGhostPosition(holder.ghostImageView, pos, mYesterdayInputStringValue, mScaleResolution );
		}

	}

	/**
	 * True when the value in hundredths falls in [pos*100, pos*100+100), e.g. 6235 lies only in
	 * item 62.
	 */
	private boolean isGhostVisible(int pos, String yesterdayValue, int resolution){
		if(yesterdayValue == null){
			return false;
		}
		int number = getMultiply100Value (yesterdayValue, resolution);

		if(pos * 100 <= number
				&& number < pos * 100 + 100){
			return true;
		}else{
			return false;
		}
	}

	private void setGhostPosition(View ghostImageView, int pos, String inputValue, int resolution){
		if(inputValue == null ){
			return;
		}
		int yesterdayValue = getMultiply100Value (inputValue, resolution);

		// 目盛り1つあたりの間隔（100倍値）
		int inputInterval = resolution / 10;
		// Offset inside this item in hundredths; the loop counts whole intervals, e.g. 6235 at
		// position 62 and resolution 50 gives steps 35, interval 5, stepMargin 7.
		int steps = yesterdayValue - pos * 100;
		int stepMargin = 0;
		while(true){
			if(steps - inputInterval >= 0){
				steps -= inputInterval;
				stepMargin++;
			}else{
				break;
			}
		}
		int ghostWidth = mContext.getResources().getDimensionPixelSize(R.dimen.scale_ghost_width);
		int stepWidth = mContext.getResources().getDimensionPixelSize(R.dimen.scale_step_width);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ghostImageView.getLayoutParams();

		// Centres the ghost on the first tick (margin, then half a tick minus half the ghost),
		// then moves it one tick pitch per stepMargin, e.g. 7 × (margin + tick width).
		lp.leftMargin = mMarginWidth + stepWidth / 2 - ghostWidth / 2;
		lp.leftMargin += (mMarginWidth + stepWidth) * stepMargin;
	}

	/**
	 * Turns a decimal string into hundredths snapped to the scale: "62.37" becomes 6237, its ones
	 * digit 7 is dropped to give 6230, then resolution 50 adds 5 for 3–7 (6235) or 10 for 8–9,
	 * while other resolutions add 10 for 5–9 (6240).
	 */
	private int getMultiply100Value (String inputValueString, int resolution ) {
		BigDecimal inputValue = new BigDecimal(inputValueString);
		inputValue = inputValue.multiply(new BigDecimal(100));

		// intValue discards digits past the hundredths, e.g. "62.378" becomes 6237 before
		// snapping.
		int value = inputValue.intValue();
		int value10left = value % 10;
		value = value - value10left;

		if ( resolution == 50 ) {
			if ( 3 <= value10left && value10left <= 5 ) {
				// 3, 4, 5の場合は5に丸める
				value += 5;
			} else if ( 6 <= value10left && value10left <= 7 ) {
				// 6, 7は5に丸める
				value += 5;
			} else if ( value10left <= 2 ) {
				//0, 1, 2は0に丸める
				;
			} else if ( 8 <= value10left ) {
				//8, 9は10に丸める
				value += 10;
			}
		} else {
			//4捨5入を行う
			if ( value10left < 5 ) {
				;
			} else {
				value += 10;
			}
		}
		return value;
	}
}
