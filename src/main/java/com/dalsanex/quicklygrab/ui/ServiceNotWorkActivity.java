/*
 * Shows a help screen for a stopped notification service, with an optional banner ad along the
 * bottom. onCreate reads a stored boolean and either starts loadBannerAd or zeroes the scroll
 * view's bottom margin at once. The load callback puts the first returned ad into the banner
 * container. A load error, a dislike choice or a tap on the corner overlay each hide the container
 * and zero that margin. The ad object is kept in a field so a reload, the overlay and onDestroy
 * can release it.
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

/**
 * 通知服务停止问题
 */
public class ServiceNotWorkActivity extends BaseActivity {


    /**
     * Read once in onCreate from shared preferences, defaulting to false; when true, no ad request
     * is made at all.
     */
    private boolean isEraiseAD;

    private TTAdNative adNativeLoader;
    /**
     * The ad last delivered by the loader; it is released before a new load, by the corner overlay
     * and in onDestroy.
     */
    private TTNativeExpressAd bannerAd;
    private RelativeLayout mRlBanner;
    /**
     * Its layout params are cast to RelativeLayout ones below, and its bottom margin is set to
     * zero whenever no banner is shown.
     */
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_not_work);

        mRlBanner = findViewById(R.id.bannerParent);
        mScrollView = findViewById(R.id.sv);
        initToolbar("通知服务停止问题");

        isEraiseAD = SharedPreferencesUtils.getParam(this, "is_eraise_ad", false);
        if (!isEraiseAD) {
            loadBannerAd();
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            // No ad will load, so the margin is dropped here, before the view is first laid out.
            lp.bottomMargin = 0;
        }
    }

    private void loadBannerAd() {
        // Releases any earlier ad so a repeated call does not keep two alive; on the first call
        // the field is still null.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // The accepted size is full screen width by 50 dp in pixels, e.g. 150 px at a density of
        // 3. One ad is asked for, the one shown.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("102077956")
                .setAdCount(1)
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.dip2px(50))
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .setAllowShowCloseBtn(true)
                        .setVolume(0.7f)
                        .build())
                .build();
        // A fresh loader is created on each call, bound to this activity.
        adNativeLoader = TTAdSdk.getAdManager().createAdNative(this);

        //banner流广告请求
        adNativeLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // Failure path: the container is emptied and set to GONE so it takes no layout
                // space.
                mRlBanner.removeAllViews();
                mRlBanner.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                lp.bottomMargin = 0;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Cleared first so a stale view never sits beside the new one; a null or empty
                // list leaves the container empty but still visible and the margin unchanged.
                mRlBanner.removeAllViews();
                if (list != null && list.size() > 0) {
                    // Only the first ad is used, matching the single ad requested.
                    bannerAd = list.get(0);
                    // The screen closed before the ad arrived: it is released, not shown.
                    if (isDestroyed()) {
                        bannerAd.destroy();
                        return;
                    }

                    bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {

                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            // Runs when the ad is shown: a 40 by 40 pixel tap area is pinned to
                            // the container's top-right corner, above the ad view added earlier.
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(40, 40);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            TextView tv = new TextView(ServiceNotWorkActivity.this);
                            tv.setLayoutParams(lp);
                            tv.setBackgroundColor(Color.parseColor("#999999"));
                            // This second call replaces the grey set just before, so the tap area
                            // ends up transparent.
                            tv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bannerAd != null) {
                                        bannerAd.destroy();
                                    }
                                    mRlBanner.removeAllViews();
                                    // INVISIBLE, unlike GONE, keeps the container's layout space
                                    // while the scroll view's margin is zeroed.
                                    mRlBanner.setVisibility(View.INVISIBLE);
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                                    lp.bottomMargin = 0;
                                }
                            });
                            mRlBanner.addView(tv);
                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            Log.d("TTMediationSDK", "onRenderFail");
                        }

                        @Override
                        public void onRenderSuccess(View view, float v, float v1) {
                            Log.d("TTMediationSDK", "onRenderSuccess");
                        }
                    });
                    bannerAd.setDislikeCallback(ServiceNotWorkActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s, boolean b) {
                            // A dislike choice only hides the container; the ad stays in the field
                            // until onDestroy releases it.
                            mRlBanner.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                            lp.bottomMargin = 0;
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onShow() {

                        }
                    });

                    View bannerView = bannerAd.getExpressAdView();
                    // A null view adds nothing, leaving the container empty but visible.
                    if (bannerView != null) {
                        mRlBanner.removeAllViews();
                        mRlBanner.addView(bannerView);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last stored ad when the screen closes; the field is null only if no ad ever
        // arrived.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
