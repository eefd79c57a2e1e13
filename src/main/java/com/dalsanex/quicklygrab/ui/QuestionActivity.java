/*
 * Lists common questions as three rows, and each row opens its own help screen. A banner ad is
 * shown below the rows unless the "is_eraise_ad" preference is true. loadBannerAd asks the ad SDK
 * for one banner and handles the answer in a listener. That listener keeps the first ad in
 * bannerAd, attaches show and dislike callbacks, and places the ad's view in mAdContainer, or
 * collapses the container on error. bannerAd is read and destroyed by the load callback, the close
 * view and onDestroy.
 */
package com.dalsanex.quicklygrab.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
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

public class QuestionActivity extends BaseActivity {
    /**
     * Each row leads to a separate help screen.
     */
    private RelativeLayout mRlServiceStartNoNotice,mRlOpenService,mRlServiceStop;
    RelativeLayout mAdContainer;
    private TTAdNative adNativeLoader;
    private TTNativeExpressAd bannerAd;
    private boolean isEraiseAD ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        mRlServiceStop = findViewById(R.id.rl_service_stop);
        mRlOpenService = findViewById(R.id.rl_open_service);
        mRlServiceStartNoNotice = findViewById(R.id.rl_open_service_no_notice);
        mAdContainer = findViewById(R.id.ad_container);
        // This is read once, in onCreate, so a change to the preference shows only when the screen
        // is created again.
        isEraiseAD = SharedPreferencesUtils.getParam(this,"is_eraise_ad",false);
        initToolbar("常见问题");

        if (!isEraiseAD){
            loadBannerAd();
        }


        // Each row starts its screen with an explicit Intent and no extras. This screen stays on
        // the back stack below it, so Back returns here.
        mRlServiceStartNoNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(QuestionActivity.this,ServiceOpenButRemindOpenActivity.class));
            }
        });
        mRlOpenService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target is the per-brand page, which shows the same kind of banner.
                startActivity(new Intent(QuestionActivity.this,PhoneBrandOpenActivity.class));

            }
        });
        mRlServiceStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(QuestionActivity.this,ServiceNotWorkActivity.class));
            }
        });
    }



    /**
     * Destroys any earlier ad first so that it is released before bannerAd is replaced. It then
     * requests a single banner of full screen width by 50 dp, with muted video, a close button
     * allowed and volume 0.7.
     */
    private void loadBannerAd() {
        if (bannerAd != null) {
            //调用destroy()方法释放
            bannerAd.destroy();
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("102077956") //广告位id
                .setAdCount(1) //请求1条广告
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.dip2px(50f))
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true) //视频广告静音
                        .setAllowShowCloseBtn(true) //允许显示关闭按钮
                        .setVolume(0.7f) //设置Banner广告音量
                        .build())
                .build();

        //创建广告加载对象
        adNativeLoader = TTAdSdk.getAdManager().createAdNative(this);

        //调用load广告请求
        adNativeLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            /**
             * 请求失败的回调
             * @param i
             * @param s
             */
            @Override
            public void onError(int i, String s) {
                //移除所有子view
                mAdContainer.removeAllViews();
                // The container is removed from the layout, so the rows above keep the full
                // height.
                mAdContainer.setVisibility(View.GONE);
            }

            /**
             * 广告数据加载成功回调
             */
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                //移除所有子view
                mAdContainer.removeAllViews();

                // No ad is kept here, so bannerAd keeps its old value and onDestroy acts on that.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                //设置listener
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

                    // Adds a 40 by 40 pixel tap target at the container's top-right.
                    // RelativeLayout draws later children on top, so the target lies over the ad
                    // view added earlier.
                    @Override
                    public void onAdShow(View view, int type) {
                        //在广告容器右上角添加透明的关闭按钮
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(40,40);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        TextView closeButton = new TextView(QuestionActivity.this);
                        closeButton.setLayoutParams(params);
                        closeButton.setBackgroundColor(Color.parseColor("#999999"));
                        // This later call wins over the grey above, so nothing shows but the tap
                        // still works.
                        closeButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (bannerAd != null) {
                                    bannerAd.destroy();
                                }
                                mAdContainer.removeAllViews();
                                // The container becomes INVISIBLE, so it keeps its space, while
                                // error and dislike use GONE.
                                mAdContainer.setVisibility(View.INVISIBLE);
                            }
                        });
                        mAdContainer.addView(closeButton);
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
                //设置dislike回调，使用户可关闭广告
                bannerAd.setDislikeCallback(QuestionActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onSelected(int i, String s, boolean b) {
                        // Dislike hides the container without destroying the ad; the release is
                        // left to onDestroy.
                        mAdContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                /*将广告view添加到容器中*/
                View view = bannerAd.getExpressAdView();
                // If the ad has no view, the container stays empty from the earlier
                // removeAllViews.
                if (view != null) {
                    mAdContainer.removeAllViews();
                    mAdContainer.addView(view);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the kept ad on exit. This also runs after a close tap has destroyed it, since
        // the field is not set to null.
        if (bannerAd != null) {
            //调用destroy()方法释放
            bannerAd.destroy();
        }
    }
}
