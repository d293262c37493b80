/*
 * Confirmation dialog that steps through a queue of unit-conversion requests one at a time.
 * Builder.create inflates the layout, blocks cancelling and wires both buttons; callers then queue
 * items with addCombertItem and call show, which takes the first item and sets the matching title.
 * OK converts the stored data for the shown item through UnitCombertUtil, while Cancel skips
 * conversion; either button then shows the next queued item, or, when none is left, fires the
 * finish callback and dismisses. mCombertInfo holds the item on screen and mCombertInfoList the
 * ones still waiting.
 */
package jp.co.solnevan.mtl.beslim.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.callback.UnitCombertCallback;
import jp.co.solnevan.mtl.beslim.data.Store;

import calvizo.core.util.StringUtil;

public class UnitCombertConfirmDialog extends AlertDialog {
	/**
	 * Item the buttons act on; after the queue drains it keeps the last item taken, and it stays
	 * null if show runs with nothing queued.
	 */
	private CombertInfo mCombertInfo;
	private Button okButton;
	private Button cancelButton;
	private Context mContext;
	private UnitCombertCallback mUnitCombertFinshCallback;
	private View mRootView;
	/**
	 * Pending items in insertion order; show and each button press remove the head.
	 */
	private List<CombertInfo> mCombertInfoList;
	public static final String TAG = "UnitCombertConfirmDialog";

	protected UnitCombertConfirmDialog(Context context, UnitCombertCallback callback) {

		super(context);

		mContext = context;
		mUnitCombertFinshCallback = callback;
		mCombertInfoList = new ArrayList<CombertInfo>();
		// Only an Activity context can be set as owner; other contexts skip this.
		if(context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
	}

	/**
	 * Keeps the root view so setTitle can find the title TextView for later items; show and both
	 * listeners depend on this having run first.
	 */
	public void setView(Context context, View view){
		mRootView = view;
		setView(view, 0, 0, 0, 0);
		okButton = (Button)view.findViewById(R.id.ok_btn);
		cancelButton = (Button)view.findViewById(R.id.cancel_btn);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 単位変換実行
				UnitCombertUtil unitCombertUtil = new UnitCombertUtil(mContext);
				// Converts the shown item before checking the queue, so the last item is converted
				// too.
				unitCombertUtil.execute(mCombertInfo.dataKind, mCombertInfo.beforeUnit, mCombertInfo.afterUnit);

				// 次の単位変換情報が無い場合は、終わり
				if(mCombertInfoList == null || mCombertInfoList.size() <= 0) {
					if(mUnitCombertFinshCallback != null) {
						mUnitCombertFinshCallback.onUnitCombertFinsh();
					}
					dismiss();
				} else {// 次の単位変換情報があれば、表示
					// 単位変換情報を読み込み(キューから、一枚削除)
					getCombertInfo();
					if(mCombertInfo != null) {
						setTitle(mContext, mRootView, mCombertInfo.dataKind, mCombertInfo.beforeUnit, mCombertInfo.afterUnit);
					}
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// 次の単位変換情報が無い場合は、終わり
				if(mCombertInfoList == null || mCombertInfoList.size() <= 0) {
					// Cancelling the last item still saves its new unit for kinds 2 and 3 without
					// converting stored daily values; cancelling with items still queued advances
					// without saving anything.
					if(mCombertInfo != null) {
						switch(mCombertInfo.dataKind) {
							case 2: // 体脂肪
								{
									// 単位の変更を保存する（単位は変換後の単位）
									Store.saveFatUnit(mContext, mCombertInfo.afterUnit);						
								}
								break;
							case 3: // 筋肉量
								{
									// 単位の変更を保存する（単位は変換後の単位）
									Store.saveMuscleUnit(mContext, mCombertInfo.afterUnit);						
								}
								break;
						}
					}
					if(mUnitCombertFinshCallback != null) {
						mUnitCombertFinshCallback.onUnitCombertFinsh();
					}
					dismiss();
				} else { // 次の単位変換情報があれば、表示
					// 単位変換情報を読み込み（キューから、一枚削除）
					getCombertInfo();
					if(mCombertInfo != null) {
						setTitle(mContext, mRootView, mCombertInfo.dataKind, mCombertInfo.beforeUnit, mCombertInfo.afterUnit);
					}
				}
			}
		});
	}

	@Override
	public void dismiss() {
		// Listeners and references are cleared before the framework dismiss, so the dialog no
		// longer holds the button callbacks or the context.
		okButton.setOnClickListener(null);
		okButton = null;

		cancelButton.setOnClickListener(null);
		cancelButton = null;

		mContext = null;

		super.dismiss();
	}

	@Override
	public void show() {
		// 単位変換情報を読み込み(キューから、一枚削除)
		getCombertInfo();
		// With nothing queued, no title is set and the layout's own title text stays.
		if(mCombertInfo != null) {
			setTitle(mContext, mRootView, mCombertInfo.dataKind, mCombertInfo.beforeUnit, mCombertInfo.afterUnit);
		}

		super.show();
	}

	public static class Builder {
		public Builder() {
		}
		
		public UnitCombertConfirmDialog create(Context context, UnitCombertCallback callback) {

			View v = LayoutInflater.from(context).inflate(R.layout.dlg_unit_combert_confirm, null);
			
			UnitCombertConfirmDialog dialog = new UnitCombertConfirmDialog(context, callback);
			// Back key can't close the dialog, so only the buttons end the queue and trigger the
			// callback.
			dialog.setCancelable(false);
			dialog.setView(context, v);

			return dialog;
		}
	}

	/**
	 * Items must be added before show, since show takes the first one; items added while showing
	 * appear after the current one.
	 */
	public void addCombertItem(int dataKind, String beforeUnit, String afterUnit) {
		CombertInfo combertInfo = new CombertInfo();

		combertInfo.dataKind = dataKind;
		combertInfo.beforeUnit = beforeUnit;
		combertInfo.afterUnit = afterUnit;
		mCombertInfoList.add(combertInfo);
	}
	class CombertInfo {
		public int dataKind;
		public String beforeUnit;
		public String afterUnit;
	}
	
	/**
	 * A kind other than 2 or 3, or a unit pair outside the four listed for a kind, leaves
	 * titleText null, so the previous title stays.
	 */
	private void setTitle(Context context, View view, int dataKind, String beforeUnit, String afterUnit) {
		TextView titleView = (TextView) view.findViewById(R.id.title_textView);
		String titleText = null;
		
		switch(dataKind) {
		case 2:{ // 体脂肪
			if(beforeUnit.equals("percent") && afterUnit.equals("kg")) {
				titleText = context.getString(R.string.label_dialog_unitcombert_title_fat_per2kg);
			} else if(beforeUnit.equals("kg") && afterUnit.equals("percent")) {
				titleText = context.getString(R.string.label_dialog_unitcombert_title_fat_kg2per);
			} else if(beforeUnit.equals("percent") && afterUnit.equals("pound")) {
				titleText = context.getString(R.string.label_dialog_unitcombert_title_fat_per2pound);
			} else if(beforeUnit.equals("pound") && afterUnit.equals("percent")) {
				titleText = context.getString(R.string.label_dialog_unitcombert_title_fat_pound2per);
			}
		}
		break;
		case 3: { // 筋肉量
			if(beforeUnit.equals("percent") && afterUnit.equals("kg")) {
				titleText = context.getString(R.string.label_dialog_unitcombert_title_muscle_per2kg);
			} else if(beforeUnit.equals("kg") && afterUnit.equals("percent")) {
				titleText = context.getString(R.string.label_dialog_unitcombert_title_muscle_kg2per);
			} else if(beforeUnit.equals("percent") && afterUnit.equals("pound")) {
				titleText = context.getString(R.string.label_dialog_unitcombert_title_muscle_per2pound);
			} else if(beforeUnit.equals("pound") && afterUnit.equals("percent")) {
				titleText = context.getString(R.string.label_dialog_unitcombert_title_muscle_pound2per);
			}
		}
		break;
		}
		if(StringUtil.isNotEmpty(titleText)) {
			titleView.setText(titleText);
		}
	}
	
	/**
	 * Removes and returns the head; with an empty list it returns whatever item was taken last.
	 */
	private CombertInfo getCombertInfo() {
		if(mCombertInfoList != null && mCombertInfoList.size() > 0) {
			mCombertInfo = mCombertInfoList.get(0);
			mCombertInfoList.remove(0);
		}
		return mCombertInfo;
	}
}
