/*
 * Shows the help screen for a service that is on yet keeps asking to be turned on, using the same
 * bottom-banner flow as the stopped-service screen. onCreate checks a stored boolean and either
 * loads the banner or zeroes the scroll view's bottom margin. loadBannerAd gets its loader from
 * GMAdManagerHolder, and its callback places the first returned ad in the container. A load error,
 * a dislike choice or a tap on the corner overlay hides the container and zeroes that margin. The
 * ad is held in a field so a reload, the overlay and onDestroy can release it.
 */
package com.dalsanex.quicklygrab.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;


import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.utils.GMAdManagerHolder;
import com.dalsanex.quicklygrab.utils.ScreenUtils;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;

import java.util.List;

/**
 * 服务开了可一直提醒打开
 */
public class ServiceOpenButRemindOpenActivity extends BaseActivity {


    /**
     * Read once in onCreate from shared preferences, defaulting to false; when true, no banner
     * request is sent.
     */
    private boolean isEraiseAD;

    private TTAdNative adNativeLoader;
    /**
     * The ad last delivered; it is released on reload, by the overlay tap and in onDestroy.
     */
    private TTNativeExpressAd bannerAd;
    private RelativeLayout mRlBanner;
    /**
     * Its params are cast to RelativeLayout ones below; its bottom margin is zeroed whenever no
     * banner remains.
     */
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_open_but_remind_open);

        mRlBanner = findViewById(R.id.bannerParent);
        mScrollView = findViewById(R.id.sv);
        initToolbar("软件失灵解决");

        isEraiseAD = SharedPreferencesUtils.getParam(this, "is_eraise_ad", false);
        if (!isEraiseAD) {
            loadBannerAd();
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            // No ad will load, so the margin is dropped before the first layout.
            lp.bottomMargin = 0;
        }
    }

    private void loadBannerAd() {
        // Releases an ad from an earlier call; on the first call the field is null.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // The loader comes from GMAdManagerHolder rather than directly from the SDK manager, and a
        // new one is made per call.
        adNativeLoader = GMAdManagerHolder.get().createAdNative(this);

        // No ad count is set here; only the first ad returned is used either way. The size is
        // screen width by 50 dp in pixels.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("102077956")
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.dip2px(50))
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .setAllowShowCloseBtn(true)
                        .setVolume(0.7f)
                        .build())
                .build();

        //banner流广告请求
        adNativeLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // On failure the container is emptied and collapsed, and the scroll view's bottom
                // margin is reclaimed.
                mRlBanner.removeAllViews();
                mRlBanner.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                lp.bottomMargin = 0;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Emptied first so no stale view remains; a null or empty list leaves the
                // container empty but visible, with the margin unchanged.
                mRlBanner.removeAllViews();
                if (list != null && list.size() > 0) {
                    bannerAd = list.get(0);
                    // The screen closed before the ad arrived: it is released, not shown.
                    if (isDestroyed()) {
                        bannerAd.destroy();
                        return;
                    }
                    // Both callbacks are attached before the ad view is added to the container
                    // further down.
                    bannerAd.setDislikeCallback(ServiceOpenButRemindOpenActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s, boolean b) {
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
                    bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {

                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            // When the ad shows, a 40 by 40 pixel tap target is pinned to the
                            // container's top-right corner, over the ad view.
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(40, 40);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            TextView tv = new TextView(ServiceOpenButRemindOpenActivity.this);
                            tv.setLayoutParams(lp);
                            tv.setBackgroundColor(Color.parseColor("#999999"));
                            // Overrides the grey set just above, so the target is transparent.
                            tv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bannerAd != null) {
                                        bannerAd.destroy();
                                    }
                                    mRlBanner.removeAllViews();
                                    // INVISIBLE still reserves the container's space, unlike the
                                    // GONE used on error and dislike.
                                    mRlBanner.setVisibility(View.INVISIBLE);
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                                    lp.bottomMargin = 0;
                                }
                            });
                            mRlBanner.addView(tv);
                        }

                        // Render results are ignored here; the view is added whether or not
                        // rendering succeeds.
                        @Override
                        public void onRenderFail(View view, String s, int i) {

                        }

                        @Override
                        public void onRenderSuccess(View view, float v, float v1) {
                        }
                    });

                    View bannerView = bannerAd.getExpressAdView();
                    // With no view returned, the container stays empty but visible.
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
        // Releases the last stored ad as the screen closes; the field is null only if no ad ever
        // arrived.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
