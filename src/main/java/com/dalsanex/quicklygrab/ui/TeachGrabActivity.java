/*
 * Tutorial screen with an optional bottom banner ad. Unless "is_eraise_ad" is set, it requests one
 * express banner, keeps it in bannerAd and shows it in mRlBanner. The banner is destroyed on
 * reload, on a tap of the close overlay and in onDestroy. On load error, render failure or close
 * tap, the scroll view's bottom margin is set to 0 so the content fills the freed space.
 */
package com.dalsanex.quicklygrab.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;


import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.utils.ScreenUtils;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;

import java.util.List;

public class TeachGrabActivity extends BaseActivity {
    private TTAdNative adNativeLoader;
    /**
     * Last loaded banner, shared by the load callbacks, the close overlay and onDestroy.
     */
    private TTNativeExpressAd bannerAd;
    RelativeLayout mRlBanner;
    /**
     * Read once in onCreate; when true, no banner is requested.
     */
    private boolean isEraiseAD;
    private ScrollView mSvView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_grab);
        mRlBanner = this.findViewById(R.id.bannerParent);
        mSvView = this.findViewById(R.id.sv);
        isEraiseAD = SharedPreferencesUtils.getParam(this, "is_eraise_ad", false);
        initToolbar("开启教程");
        if (!isEraiseAD)
            loadBannerAd();
    }

    /**
     * Destroys any earlier banner before building the new request. The loader is created on each
     * call from the SDK's ad manager.
     */
    private void loadBannerAd() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // Asks for the one ad it shows, sized screen width by 50 dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_BANNER_CODE_ID")
                .setAdCount(1)
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.dip2px(50))
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .setAllowShowCloseBtn(true)
                        .setVolume(0.7f)
                        .build())
                .build();
        //创建TTAdNative对象
        adNativeLoader = TTAdSdk.getAdManager().createAdNative(this);
        //请求广告，对请求回调的广告作渲染处理
        adNativeLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                mRlBanner.removeAllViews();
                mRlBanner.setVisibility(View.GONE);
                // Setting the scroll view's bottom margin to 0 lets it extend over the space the
                // hidden banner used.
                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) mSvView.getLayoutParams();
                layoutParam.bottomMargin = 0;
                mSvView.setLayoutParams(layoutParam);

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                mRlBanner.removeAllViews();
                // An empty result leaves the container cleared but still visible.
                if (ads == null || ads.size() <= 0) {
                    return;
                }
                bannerAd = ads.get(0);
                // The screen closed before the ad arrived: it is released, not shown.
                if (isDestroyed()) {
                    bannerAd.destroy();
                    return;
                }
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Once the ad is shown, adds a transparent 40×40 px tap target at the
                        // container's top-right corner. Tapping it destroys the ad, hides the
                        // container and removes the scroll view's bottom margin.
                        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(40, 40);
                        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        TextView closeButton = new TextView(TeachGrabActivity.this);
                        closeButton.setLayoutParams(closeParams);
                        closeButton.setBackgroundColor(Color.parseColor("#999999"));
                        closeButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (bannerAd != null)
                                    bannerAd.destroy();
                                mRlBanner.removeAllViews();
                                mRlBanner.setVisibility(View.INVISIBLE);
                                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) mSvView.getLayoutParams();
                                layoutParam.bottomMargin = 0;
                                mSvView.setLayoutParams(layoutParam);
                            }
                        });
                        mRlBanner.addView(closeButton);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A render failure clears and hides the container the same way a close tap
                        // does, leaving the layout as if no ad had loaded.
                        Log.d("TTMediationSDK", "onRenderFail");
                        mRlBanner.removeAllViews();
                        mRlBanner.setVisibility(View.INVISIBLE);
                        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) mSvView.getLayoutParams();
                        layoutParam.bottomMargin = 0;
                        mSvView.setLayoutParams(layoutParam);

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Log.d("TTMediationSDK", "onRenderSuccess");
                    }
                });
                // A dislike choice hides the banner container; cancel and show do nothing.
                bannerAd.setDislikeCallback(TeachGrabActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        mRlBanner.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) mSvView.getLayoutParams();
                        layoutParam.bottomMargin = 0;
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onShow() {

                    }
                });
                // A null view leaves the container empty; only a non-null view replaces its
                // contents.
                View adView = bannerAd.getExpressAdView();
                if (adView != null) {
                    mRlBanner.removeAllViews();
                    mRlBanner.addView(adView);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
