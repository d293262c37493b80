/*
 * Requests one ad from the ADG SDK for a given location id and hands the resulting view to a
 * caller, styled with the app's ad colours. loadAd starts the request through prefetchAd and then
 * calls getPrefetchedAd. getPrefetchedAd delivers a view already held in adView_ at once, or else
 * parks the callback in callback_ for the ADG listener to call later. The listener either unwraps
 * a non-native ad from the ADG layout or, for a Facebook native banner, inflates and binds its own
 * layout and wraps it in ADG's mediation view. Both paths run applyTheme before the callback.
 */
package jp.co.solnevan.mtl.beslim.manager.ad;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.RecStyleApp;
import jp.co.solnevan.mtl.beslim.creator.shape.ShapeCreator;

/**
 * 広告管理
 * adViewを一時保存しておくためにマネージャー的クラスを用意
 */
public class AdGenerationManager {

    private static final String TAG = AdGenerationManager.class.getSimpleName();

    private Context context_;

    /**
     * Time of the last request in epoch millis; 0 means this instance has not made a request yet.
     */
    private Long loadBannerTime_ = 0L;
    /**
     * Set only by the non-native receive path; once set, getPrefetchedAd returns it directly.
     */
    private ViewGroup adView_;
    private ADG adg_;

    /**
     * Single pending callback; a later getPrefetchedAd call made while adView_ is still null
     * replaces it.
     */
    private onCompleteListener callback_;

    public interface onCompleteListener {
        void onComplete(ViewGroup nativeAdView);
    }

    /**
     * Only creates and configures the ADG view; no request is sent until prefetchAd or loadAd
     * runs.
     */
    public AdGenerationManager(Context context, String id) {

        RecStyleApp.Logd(TAG, "AdGenerationManager constructor");

        this.context_ = context;

        // 広告作成
        adg_ = new ADG(context_);
        adg_.setLocationId(id);
    }

    /**
     * prefetchAd must come before getPrefetchedAd. On a first call adView_ is still null, so the
     * callback is stored and fired from the listener once the ad arrives.
     */
    public void loadAd(final onCompleteListener callback) {
        // 広告をプリフェッチ
        prefetchAd();
        // コールバックを保持しておく
        getPrefetchedAd(callback);
    }

    /**
     * 広告のプリフェッチ
     */
    public void prefetchAd() {

        RecStyleApp.Logd(TAG, "prefetchAd");

        // 広告を読み込む
        if (context_ == null || adg_ == null) {
            return;
        }

        Long currentTime = System.currentTimeMillis();
        Long interval = 0L;
        // 読み込み済みで間隔が0の場合はスキップ
        if (loadBannerTime_ != 0L && interval == 0L) {
            // interval is fixed at 0, so after the first request sets loadBannerTime_ every later
            // call returns here. As a result, one instance sets up and starts its request only
            // once.
            return;
        }
        // With loadBannerTime_ at 0 the difference is the current epoch time, which is above 0, so
        // the first call enters.
        if (currentTime - loadBannerTime_ > interval) {
            loadBannerTime_ = System.currentTimeMillis();

            adg_.setAdFrameSize(ADG.AdFrameSize.LARGE);
            adg_.setUsePartsResponse(true);
            adg_.setInformationIconViewDefault(false);
            adg_.setAdListener(new ADGListener() {

                @Override
                public void onReceiveAd() {

                    String className = "";
                    RecStyleApp.Logd(TAG, "広告取得 成功 (ネイティブ以外).");

                    if (adg_ == null) {
                        return;
                    }
                    // After updateView, one child means the ADG layout holds a non-native ad view,
                    // which is taken out. Any other child count keeps the ADG view itself as the
                    // ad.
                    adg_.updateView();

                    // adgでnon_nativeのときadgのlayoutに貼られるのでnon_nativeの場合は中身を取得する
                    if (adg_.getChildCount() == 1) {
                        // 一応固定ではなく子供のviewを取得
                        adView_ = (ViewGroup) adg_.getChildAt(0);
                    } else {
                        adView_ = adg_;
                    }

                    className = adView_.getClass().getName();
                    RecStyleApp.Logd(TAG, "広告クラス名 -> " + className);

                    applyTheme(adView_);

                    if (callback_ != null) {
                        callback_.onComplete(adView_);
                    }
                }

                @Override
                public void onReceiveAd(Object ad) {
                    String className = null;
                    if (adg_ == null) {
                        return;
                    }

                    if (ad != null) {
                        className = ad.getClass().getName();
                    }
                    RecStyleApp.Logd(TAG, "広告取得 成功 (ネイティブ) -> " + className);

                    View nativeAdView = null;

                    // An ADGNativeAd leaves nativeAdView null, so the callback below then receives
                    // null; only a Facebook NativeBannerAd produces a view.
                    if (ad instanceof ADGNativeAd) {
                        // ADGのネイティブ広告は表示しない
                    } else if (ad instanceof NativeBannerAd) {
                        nativeAdView = apply((NativeBannerAd) ad);
                    }

                    if (nativeAdView != null) {
                        // メディエーション用のビューで包む
                        nativeAdView = adg_.getNativeMediationView(nativeAdView);
                    }

                    if (callback_ != null) {
                        // Unlike the non-native path, this view is not kept in adView_, so a later
                        // getPrefetchedAd cannot return it.
                        callback_.onComplete((ViewGroup) nativeAdView);
                    }
                }

                @Override
                public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errCode) {

                    RecStyleApp.Logd(TAG, "広告取得 失敗");

                    // Rate-limit, connection and no-ad errors end the attempt silently. Any other
                    // code calls start again, and this repeats on each such failure.
                    switch (errCode) {
                        // 短時間に広告リクエストが過度に発生している場合(リクエストエラー)
                        case EXCEED_LIMIT:
                            // 複数のネットワークに5秒以上の接続に失敗した場合(接続エラー)
                        case NEED_CONNECTION:
                            // 取得した広告が０件の場合
                        case NO_AD:
                            break;
                        // 上記以外のエラーの場合はリトライ
                        default:
                            if (adg_ != null) {
                                RecStyleApp.Logd(TAG, "広告取得 リトライ");
                                adg_.start();
                            }

                    }
                }

                @Override
                public void onClickAd() {
                    RecStyleApp.Logd(TAG, "Did click ad.");
                }
            });

            setTestModeForAdMob();

            // Stops any running request before starting a new one with the listener and settings
            // applied above.
            adg_.stop();
            adg_.start();
        }
    }

    /**
     * 広告の引き渡し
     */
    public void getPrefetchedAd(final onCompleteListener callback) {

        RecStyleApp.Logd(TAG, "getPrefetchedAd");

        // 広告があるかチェック
        if (adView_ != null) {
            // コールバック実行
            if (callback != null) {
                // Delivers synchronously when a view is held; callback_ is left unchanged in that
                // case.
                callback.onComplete(adView_);
            }
        } else {
            // ない場合はコールバックをセット
            callback_ = callback;
        }
    }

    /**
     * NativeAd(Facebook)
     */
    private ViewGroup apply(NativeBannerAd ad) {
        // raw xml のレイアウト XML を FAN ライブラリ ID に渡し post-inflated ビューに追加
        NativeAdLayout adView = (NativeAdLayout) LayoutInflater.from(context_).inflate(R.layout.native_ad_layout_for_fan, null);

        // The layout is inflated without a parent. The method then binds headline, body and call
        // to action from the ad, places a single AdChoices icon, and registers the icon, texts and
        // button as clickable before theming the result.
        MediaView nativeAdIcon = adView.findViewById(R.id.ad_image);
        TextView nativeAdTitle = adView.findViewById(R.id.ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.ad_description);
        TextView nativeAdCallToAction = adView.findViewById(R.id.ad_button);

        // データをバインド
        nativeAdTitle.setText(ad.getAdHeadline()); // 広告のタイトルを設定
        nativeAdBody.setText(ad.getAdBodyText()); // ボディテキストを設定
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE); // 広告の呼びかけを表示または非表示(true の場合)
        nativeAdCallToAction.setText(ad.getAdCallToAction()); // 広告の呼びかけを設定

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // ユーザにネイティブ広告の制御を提供するための「AdChoices」テキストが付いたアイコンを追加
        AdOptionsView adOptionsView = new AdOptionsView(context_, ad, adView);
        // アイコンを一つだけにする。
        adOptionsView.setSingleIcon(true);
        // Cleared first so the container holds exactly the one options view, at index 0.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdCallToAction);

        // nativeAdView にネイティブ FAN ライブラリオブジェクトを登録する
        // icon、title、callToAction を NativeAdBase オブジェクトをデータにして post-inflated ビューに追加した後に
        // このメソッドを呼び出すのが重要。そうすることで、クリック可能なビューに対応するものが登録される。
        ad.registerViewForInteraction(adView, nativeAdIcon, clickableViews); // タッチ可能なビューの設定

        applyTheme(adView);

        return adView;

    }

    /**
     * ビューにテーマ適用
     */
    private void applyTheme(View adView) {
        // Works on any ad view: each child id is looked up and styled only if found, so a layout
        // lacking some of them still gets its background. Without a Context nothing is styled.
        if (context_ == null) {
            return;
        }
        // 子関連
        TextView nativeAdTitle = null;
        TextView nativeAdSponsored = null;
        TextView nativeAdBody = null;
        TextView nativeAdCallToAction = null;

        if (adView != null) {
            nativeAdTitle = (TextView) adView.findViewById(R.id.ad_title);
            nativeAdSponsored = (TextView) adView.findViewById(R.id.ad_Sponsored);
            nativeAdBody = (TextView) adView.findViewById(R.id.ad_description);
            nativeAdCallToAction = (TextView) adView.findViewById(R.id.ad_button);
        } else {
            return;
        }

        // view
        StateListDrawable drawable = new StateListDrawable();
        // WILD_CARD matches every state, so the rounded background with corner value 3.3f applies
        // whether the view is pressed or not.
        drawable.addState(StateSet.WILD_CARD, ShapeCreator.createRoundRect(context_,
                ContextCompat.getColor(context_, R.color.ad_other_theme_bg),
                3.3f));

        adView.setBackground(drawable);

        if (nativeAdTitle != null) {
            nativeAdTitle.setTextColor(ContextCompat.getColor(context_, R.color.ad_other_theme_text));
        }
        if (nativeAdBody != null) {
            nativeAdBody.setTextColor(ContextCompat.getColor(context_, R.color.ad_other_theme_text));
        }

        if (nativeAdSponsored != null) {
            nativeAdSponsored.setTextColor(ContextCompat.getColor(context_, R.color.ad_other_theme_text));
        }

        if (nativeAdCallToAction != null) {
            StateListDrawable drawableButton = new StateListDrawable();
            // The pressed state is added before the wildcard because StateListDrawable uses the
            // first matching entry. In the other order the pressed colour would never show.
            drawableButton.addState(new int[]{android.R.attr.state_pressed}, ShapeCreator.createRoundRect(context_,
                    ContextCompat.getColor(context_, R.color.ad_other_theme_button_bg_pressed),
                    1.6f));
            drawableButton.addState(StateSet.WILD_CARD, ShapeCreator.createRoundRect(context_,
                    ContextCompat.getColor(context_, R.color.ad_other_theme_button_bg),
                    1.6f));

            nativeAdCallToAction.setBackground(drawableButton);

            nativeAdCallToAction.setTextColor(ContextCompat.getColor(context_, R.color.ad_other_theme_button_text));
        }
    }

    private String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void setTestModeForAdMob() {
    }
}
