/*
 * Builds and owns four scale controllers, one each for weight, body fat, muscle mass and waist,
 * each bound to its own recycler view in the given layout. Every public call either goes to all
 * four (listeners, yesterday's values, rebinding views) or is routed to one controller by a
 * numeric scale type of 0, 2, 3 or 4. Building the controllers first releases any existing ones.
 * Each scale's resolution is read from the stored unit settings at build time, so a settings
 * change only takes effect on the next build.
 */
package jp.co.solnevan.mtl.beslim.input;

import android.content.Context;
import android.view.View;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.view.CustomRecyclerView;

public class AllInputScalesManager {

    /**
     * Kept so that initAllScaleControlers can rebuild the controllers with the same context.
     */
    private Context mContext;

    private InputScaleControler mWeightScaleControler;
    private InputScaleControler mFatScaleControler;
    private InputScaleControler mMuscleScaleControler;
    private InputScaleControler mWaistScaleControler;

    public AllInputScalesManager(Context context, View view) {
        mContext = context;
        initAllScaleControlers(view);
    }

    /**
     * All four controllers share the same listener instance, so it must tell the scales apart from
     * what the callbacks pass it.
     */
    public void setOnValueChangedListener(InputScaleControler.OnValueChangedListener listener) {
        mWeightScaleControler.setOnValueChangedListener(listener);
        mFatScaleControler.setOnValueChangedListener(listener);
        mMuscleScaleControler.setOnValueChangedListener(listener);
        mWaistScaleControler.setOnValueChangedListener(listener);
    }

    public void setOnScrollStopedListener(InputScaleControler.OnScrollStopedListener listener) {
        mWeightScaleControler.setOnScrollStopedListener(listener);
        mFatScaleControler.setOnScrollStopedListener(listener);
        mMuscleScaleControler.setOnScrollStopedListener(listener);
        mWaistScaleControler.setOnScrollStopedListener(listener);
    }

    /**
     * scaleType must be 0, 2, 3 or 4, because any other value finds no controller.
     */
    public void scrollTo(int scrollX, int scaleType, boolean isAnimation) {
        getScaleControler(scaleType).scrollTo(scrollX, isAnimation);
    }

    public int getScrollXConvertedScalePosToScrollPos(String value, int scaleType) {
        return getScaleControler(scaleType).getScrollXConvertedScalePosToScrollPos(value);
    }

    /**
     * Rebinds the existing four controllers to newly found views instead of rebuilding them, so
     * each keeps the resolution and scale type it was built with.
     */
    public void resetRecyclerViews(View view) {
        mWeightScaleControler.initRecyclerView((CustomRecyclerView) view.findViewById(R.id.weight_recycler_view));
        mFatScaleControler.initRecyclerView((CustomRecyclerView) view.findViewById(R.id.fat_recycler_view));
        mMuscleScaleControler.initRecyclerView((CustomRecyclerView) view.findViewById(R.id.muscle_recycler_view));
        mWaistScaleControler.initRecyclerView((CustomRecyclerView) view.findViewById(R.id.waist_recycler_view));
    }

    public void initAllScaleControlers(View view) {
        // Controllers from an earlier call release their recycler views and are dropped before the
        // new four are built.
        releaseAllScaleControler();

        // 0:体重 2:体脂肪 3:筋肉量 4:ウエスト
        mWeightScaleControler = new InputScaleControler(mContext,
                (CustomRecyclerView) view.findViewById(R.id.weight_recycler_view),
                getScaleResolution(mContext, 0),
                0);

        mFatScaleControler = new InputScaleControler(mContext,
                (CustomRecyclerView) view.findViewById(R.id.fat_recycler_view),
                getScaleResolution(mContext, 2),
                2);

        mMuscleScaleControler = new InputScaleControler(mContext,
                (CustomRecyclerView) view.findViewById(R.id.muscle_recycler_view),
                getScaleResolution(mContext, 3),
                3);

        mWaistScaleControler = new InputScaleControler(mContext,
                (CustomRecyclerView) view.findViewById(R.id.waist_recycler_view),
                getScaleResolution(mContext, 4),
                4);
    }

    public void setYesterDayGhostUserData(DailyUserData userData) {
        // Each metric has its own bit in data_writed_bit: 1 for weight, 4 for fat, 8 for muscle
        // and 0x10 for waist. When a bit is clear, the stored value is still passed, with the flag
        // set to false.
        boolean isWeightWritten = (userData.data_writed_bit & 1) != 0;
        mWeightScaleControler.setYesterdayInputValue(userData.weight, isWeightWritten);

        boolean isFatWritten = (userData.data_writed_bit & 4) != 0;
        mFatScaleControler.setYesterdayInputValue(userData.bodyfat, isFatWritten);

        boolean isMuscleWritten = (userData.data_writed_bit & 8) != 0;
        mMuscleScaleControler.setYesterdayInputValue(userData.muscleMass, isMuscleWritten);

        boolean isWaistWritten = (userData.data_writed_bit & 0x10) != 0;
        mWaistScaleControler.setYesterdayInputValue(userData.waist, isWaistWritten);
    }

    /**
     * Maps 0, 2, 3 and 4 to the matching controller and returns null for any other type.
     */
    private InputScaleControler getScaleControler(int scaleType) {
        switch (scaleType) {
            case 0: return mWeightScaleControler;
            case 2: return mFatScaleControler;
            case 3: return mMuscleScaleControler;
            case 4: return mWaistScaleControler;
            default: return null;
        }
    }

    /**
     * Weight (0) uses the stored resolution only when its unit is "unit_metric" and otherwise
     * keeps 100. Fat (2) and muscle (3) use it only when their unit is "kg". Waist (4) always gets
     * 100, and an unknown type gets 50.
     */
    private int getScaleResolution(Context context, int scaleType) {
        int resolution = 100;
        switch (scaleType) {
            case 0:
                if (Store.loadSettingUnit(context).equals("unit_metric"))
                    resolution = Store.loadInputScaleResolution(context);
                break;
            case 2:
                if (Store.loadFatUnit(context).equals("kg"))
                    resolution = Store.loadInputScaleResolution(context);
                break;
            case 3:
                if (Store.loadMuscleUnit(context).equals("kg"))
                    resolution = Store.loadInputScaleResolution(context);
                break;
            case 4:
                break;
            default:
                resolution = 50;
                break;
        }

        return resolution;
    }

    /**
     * The null checks let this run on the first build, when no controllers exist yet. Each field
     * is cleared once its view has been released.
     */
    private void releaseAllScaleControler() {
        if (mWeightScaleControler != null) {
            mWeightScaleControler.releaseRecyclerView();
            mWeightScaleControler = null;
        }
        if (mFatScaleControler != null) {
            mFatScaleControler.releaseRecyclerView();
            mFatScaleControler = null;
        }
        if (mMuscleScaleControler != null) {
            mMuscleScaleControler.releaseRecyclerView();
            mMuscleScaleControler = null;
        }
        if (mWaistScaleControler != null) {
            mWaistScaleControler.releaseRecyclerView();
            mWaistScaleControler = null;
        }
    }

}
