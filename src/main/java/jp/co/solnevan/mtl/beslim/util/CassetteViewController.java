/*
 * Runs an accordion-style cassette that swaps a collapsed "prev" view for a content layout and
 * animates the content's height. A tap on prev sets the target extra height, shows content at
 * start_height and marks an open animation running. move() does no scheduling of its own: callers
 * must keep calling it while getBeFlag() is true, and it steps the height along a 300 ms
 * decelerating curve. accordionClose() starts the reverse curve. When closing finishes, prev is
 * restored and the unit type and data kind decide which center layout shows. forceOpen() and
 * forceClose() skip the animation, and deleteAccordion() drops the view references.
 */
package jp.co.solnevan.mtl.beslim.util;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.AccordionData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;

import calvizo.core.util.DisplayUtil;

public class CassetteViewController {

	/** 前データ表示時Layout高さ
	 */
	private int start_height = 120;

	/**
	 *前回のデータ表示時LinearLayoutの高さ
	 */
	public static final int LINE_HEIGHT = 162;

	/**
	 *前回のデータ表示時LinearLayoutのwideversionの高さ
	 */
	public static final int LINE_WIDE_HEIGHT = 220;

	/** 開閉アニメーションの所要時間(msec) */
	private static final int easeTime = 300;
	
	/** 開いた際の高さ */
	private float _height;
	/** 開いた・閉じた */
	private String _bound;
    /** 開いた状態で終了させる */
    private boolean forceOpenFlag = false;
	
	/** 減速アニメーション用のInterpolator */
	private DecelerateInterpolator mInterpolator;
	/** 開始時間 */
	private int _startTime;
	/** 開閉アニメーションが動作中か否か	 */
	private boolean be_flag;
	/**
	 * 現在のアニメーションによる表示LinearLayoutの高さ
	 */
	private float current;
	
	private LinearLayout centerLayout;
	
	private TextView uninputtedTextView;
	
	private AccordionData _data;
	
	public InputActivity parentActivity;
	
	private int dataKind;
    private String mUnitType;
    private RelativeLayout stoneCenterLayout;
	
	public CassetteViewController(AccordionData data, InputActivity parentActivity , int dataKind, String mUnitType) {
		
		current = 0;
		_bound = "close";
		forceOpenFlag = false;

		// DPをdimensで指定可能とする対応
		start_height = (int) parentActivity.getResources().getDimension( R.dimen.input_param_cassette_height_dp );

		AccordionData accordionData = new AccordionData();
		
		this.parentActivity = parentActivity;
		this.dataKind = dataKind;
		this.mUnitType = mUnitType;
		
		_data = data;

		mInterpolator = new DecelerateInterpolator();

		
		// Content is first sized to start_height and then collapsed to zero by setGone, so the
		// cassette starts with only the prev view visible.
		_data.content.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, start_height ) );
		setGone( _data.content );
		
		centerLayout = (LinearLayout)_data.prev.findViewById(R.id.prev_center_layout);
		uninputtedTextView = (TextView)_data.prev.findViewById(R.id.uninputted_textView);
		stoneCenterLayout = (RelativeLayout)_data.prev.findViewById(R.id.prev_center_stone_layout);

		_data.prev.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CassetteViewController.this.parentActivity.setOldUserData(CassetteViewController.this.dataKind);
					CassetteViewController.this.parentActivity.accordionOpenCallback(CassetteViewController.this.dataKind);
					
					// The weight scale layout uses the taller LINE_WIDE_HEIGHT when a non-empty
					// height setting is stored; every other layout uses LINE_HEIGHT.
					if ( _data.content.getId() == R.id.weight_scale_layout ) {
							if (!Store.loadSettingHeight(_data.content.getContext()).equals("")) {
								_height = DisplayUtil.dipToPx(_data.content.getContext(), CassetteViewController.LINE_WIDE_HEIGHT);
							} else {
								_height = DisplayUtil.dipToPx(_data.content.getContext(), CassetteViewController.LINE_HEIGHT);
							}
					} else {
						_height = DisplayUtil.dipToPx(_data.content.getContext(), CassetteViewController.LINE_HEIGHT);
					}
					
					// This turns the target into the distance to animate. Example: with
					// start_height 120 px at density 2, LINE_HEIGHT 162 dp is 324 px, which leaves
					// _height at 204.
					_height -= start_height;
							
					current = (float)start_height;
												
					_startTime = (int)System.currentTimeMillis();
					_bound = "open";
					_data.prev.setVisibility( View.GONE );
					setVisible( _data.content );
    				// The flag is cleared here because forceOpen() sets it only after this
    				// listener returns.
    				forceOpenFlag = false;
					be_flag = true;
				}
			}
		);

	}
	
	/** タップと同じく開き、次のmove()でアニメーションなしに開き切る */
	public void forceOpen() {
		// performClick runs the tap listener synchronously, and that listener clears
		// forceOpenFlag. Setting the flag afterwards is what makes the next move() jump straight
		// to full height.
		_data.prev.performClick();
		forceOpenFlag = true;
	}

	/** 閉じる */
	public void accordionClose() {
		
		// This restarts the clock but keeps _height from the last open, so the close covers the
		// same distance back down to start_height.
		_startTime = (int)System.currentTimeMillis();
		_bound = "close";

		be_flag = true;
	}
	
	/**
	 * Open example at dt 150 ms: the DecelerateInterpolator gives 1-(1-0.5)^2 = 0.75, so with
	 * _height 204 and start_height 120, current is 273 px. Close mirrors this, running from
	 * _height + start_height down to start_height.
	 */
	public void move() {
        int dt = (int)System.currentTimeMillis() - _startTime; // アニメーション開始からの経過時間(msec)
		
		if ( _bound.equals( "open" ) == true ) {
			current = _height * mInterpolator.getInterpolation( dt/(float)easeTime ) 
						+ start_height;
		}
		else {	// close
			current = _height - (_height * mInterpolator.getInterpolation( dt/(float)easeTime ))
						+ start_height;
		}
		
		if (forceOpenFlag){
			_data.content.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, (int)_height + start_height ) );
		} else {
			_data.content.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, (int)current ) );
		}
		
		// 手動でFinishさせる対応
		if (forceOpenFlag){
			be_flag = false;
			openFinishFunc();
		}
		
		// After 300 ms the finish methods apply the exact end size, because the last interpolated
		// frame need not land on it.
		if( easeTime <= (int)System.currentTimeMillis() - _startTime ) {
			be_flag = false;
			
			if ( _bound.equals( "open" ) == true ) {
				openFinishFunc();
			}
			else if ( _bound.equals( "close" ) == true ) {
				closeFinishFunc();
			}
		}
	}
	
	
	private void openFinishFunc() {
		_data.content.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, (int)_height + start_height ) );

		forceOpenFlag = false;
	}
	
	private void closeFinishFunc() {
		_data.prev.setVisibility( View.VISIBLE );
		setGone( _data.content );
					
		// In stone units, the weight cassette (kind 0) shows the stone layout, and the muscle
		// cassette (kind 3) shows it unless the muscle unit is percent. Other kinds only show the
		// plain center layout, and the uninputted label is hidden in every case.
		if (mUnitType.equals("unit_stone")) {
			// 体重
			if (dataKind == 0){
				centerLayout.setVisibility(View.GONE);
				stoneCenterLayout.setVisibility(View.VISIBLE);
			}
			// 筋肉
			else if (dataKind == 3){
				if(Store.loadMuscleUnit(_data.content.getContext()).equals("percent")){
					centerLayout.setVisibility(View.VISIBLE);
					stoneCenterLayout.setVisibility(View.GONE);
				}
				else {
					centerLayout.setVisibility(View.GONE);
					stoneCenterLayout.setVisibility(View.VISIBLE);
				}
				}
			else {
				centerLayout.setVisibility(View.VISIBLE);
			}
		}
		else
		{ 	
		centerLayout.setVisibility(View.VISIBLE);
		}
		uninputtedTextView.setVisibility(View.GONE);
		
	}
	
	/** 破棄 */
	public void deleteAccordion() {
		// After this call, methods that dereference _data, such as move() and forceClose(), can no
		// longer be used; getBound() and getBeFlag() still work.
		parentActivity = null;
		_data.prev.setOnClickListener(null);
		_data.prev = null;
		_data.open.setOnClickListener(null);
		_data.open = null;
		_data.content = null;
		
		_data = null;
	}
	
	/**
	 * 強制的にアニメーション閉じさせる
	 */
	public void forceAnimationClose(){
		accordionClose();
	}
	
	/** この時点での状態で強制的に閉じさせる
	 */
	public void forceClose() {
        // This stops any animation without a finishing frame. The center layouts are refreshed
        // only when the cassette was open, using the same rules as closeFinishFunc.
        be_flag = false;
        _data.prev.setVisibility( View.VISIBLE );
        _data.content.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, start_height ) );
        setGone( _data.content );

        if ( _bound.equals( "open" ) == true ) {
            if (mUnitType.equals("unit_stone")) {
            	// 体重
            	if (dataKind == 0){
            		centerLayout.setVisibility(View.GONE);
            		stoneCenterLayout.setVisibility(View.VISIBLE);
            	}
            	// 筋肉
            	else if (dataKind == 3){
            		if(Store.loadMuscleUnit(_data.content.getContext()).equals("percent")){
            			centerLayout.setVisibility(View.VISIBLE);
            			stoneCenterLayout.setVisibility(View.GONE);
            		}
            		else {
            			centerLayout.setVisibility(View.GONE);
            			stoneCenterLayout.setVisibility(View.VISIBLE);
            		}
            	}
            	else {
            		centerLayout.setVisibility(View.VISIBLE);
            	}	
            	}else{ 	
            		centerLayout.setVisibility(View.VISIBLE);
        	}            
            uninputtedTextView.setVisibility(View.GONE);
        }
        
        _bound = "close";
    }

	public String getBound() {
		return _bound;
	}
	
	/** セッター：表示しない LinearLayout */
	public void setGone( LinearLayout l ) {
		// Zero height plus INVISIBLE hides the content, and setVisible restores it to
		// start_height.
		l.setLayoutParams( new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,	0 ) );
		
		l.setVisibility( View.INVISIBLE );
	}
	
	/** セッター：表示する */
	public void setVisible( LinearLayout l ) {
		l.setLayoutParams( new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			start_height ) );
		
		l.setVisibility( View.VISIBLE );
	}
	
	public boolean getBeFlag() {
		return be_flag;
	}
	
}
