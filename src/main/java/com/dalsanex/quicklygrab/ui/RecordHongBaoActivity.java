/*
 * Shows stored red-packet records in a list, newest first, with a banner ad below unless the
 * "is_eraise_ad" preference is true. onCreate binds an adapter to mDatas, and getData then refills
 * mDatas from the database and notifies the adapter, or puts in a text view for the empty case.
 * The banner is loaded and then rendered by its own call. Its view goes into mRlBanner only when
 * rendering succeeds. Each path that drops the banner also sets the list's bottom margin to zero.
 * bannerAd is shared by the callbacks, the close view and onDestroy.
 */
package com.dalsanex.quicklygrab.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.adapter.RecordAdapter;
import com.dalsanex.quicklygrab.database.DbHelper;
import com.dalsanex.quicklygrab.database.exception.DbException;
import com.dalsanex.quicklygrab.database.sqlite.Selector;
import com.dalsanex.quicklygrab.model.RedPacketMoney;
import com.dalsanex.quicklygrab.utils.GMAdManagerHolder;
import com.dalsanex.quicklygrab.utils.ScreenUtils;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordHongBaoActivity extends BaseActivity {
    private int limit = 10;//每页10条数据
    private DbHelper dbHelper;
    private ListView mListView;
    /**
     * getData edits this list in place and the adapter holds the same object, so a
     * notifyDataSetChanged call is enough to refresh the rows.
     */
    private List<RedPacketMoney> mDatas;
    private int mPage = 1;//默认page为1
    private RecordAdapter mAdapter;
    private RelativeLayout mRlBanner;
    private TTAdNative adNativeLoader;
    private TTNativeExpressAd bannerAd;
    private boolean isEraiseAD ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before getData, which queries through it.
        dbHelper = DbHelper.create(this);
        setContentView(R.layout.activity_record);
        mListView = findViewById(R.id.lv_list);
        mRlBanner = findViewById(R.id.bannerParent);
        isEraiseAD = SharedPreferencesUtils.getParam(this,"is_eraise_ad",false);
        mDatas = new ArrayList<>();
        // The adapter gets mDatas itself, not a copy made here, so later changes to mDatas reach
        // it after notifyDataSetChanged.
        mAdapter = new RecordAdapter(mDatas, RecordHongBaoActivity.this);
        
        initToolbar("通知提醒记录");
        if (!isEraiseAD){
            loadBannerAd();
        }else {
            // With no banner the list's bottom margin is set to zero. This happens before the
            // first layout, so the first pass already uses the new value.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
            lp.bottomMargin = 0;
        }
        mListView.setAdapter(mAdapter);
        getData();
    }

    /**
     * 加载数据
     */
    private void getData() {
        // Clearing first means a second call replaces the rows instead of adding them twice.
        mDatas.clear();//清除原有数据
        try {
            //按createTime降序查询全部记录
            List<RedPacketMoney> records = dbHelper.findAll(Selector.from(RedPacketMoney.class)
                    .orderBy("createTime", true));
            // A null or empty result shows a grey centred text in the list's place, as its empty view.
            if (records != null && records.size() > 0) {
                //添加数据
                mDatas.addAll(records);
                //更新数据
                mAdapter.notifyDataSetChanged();
            } else {
                TextView emptyView = new TextView(this);
                emptyView.setGravity(Gravity.CENTER);
                emptyView.setText("暂时没有红包记录");
                emptyView.setTextColor(Color.parseColor("#999999"));
                emptyView.setTextSize(20);
                ((ViewGroup) mListView.getParent()).addView(emptyView,
                        new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) mListView.getLayoutParams()));
                // With an empty view set, ListView hides itself and shows this text while the
                // adapter reports no rows. The text got a copy of the list's layout params, so it
                // sits in the same place as the list.
                mListView.setEmptyView(emptyView);
            }

        } catch (DbException e) {
            // A failed query is only printed. The list stays empty, and no empty view is added
            // because that happens only in the else branch.
            e.printStackTrace();
        }
    }

    /**
     * Destroys any earlier ad, takes its loader from GMAdManagerHolder.get(), and asks for a
     * banner of full screen width by 50 dp with muted video. No ad count is set here. The banner
     * is shown only after the render call further down succeeds.
     */
    private void loadBannerAd() {
        if (bannerAd != null) {
            //调用destroy()方法释放
            bannerAd.destroy();
        }

        //创建广告加载对象
        adNativeLoader = GMAdManagerHolder.get().createAdNative(this);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("102077956") //广告位id
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.dip2px(50f))
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true) //视频广告静音
                        .setAllowShowCloseBtn(true) //允许显示关闭按钮
                        .setVolume(0.7f) //设置Banner广告音量
                        .build())
                .build();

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
                mRlBanner.removeAllViews();
                // No banner: the container is collapsed and the list reaches the bottom.
                mRlBanner.setVisibility(View.GONE);
                // The margin is changed on the list's own params object, not a copy.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
                lp.bottomMargin = 0;
            }

            /**
             * 广告数据加载成功回调
             */
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                //移除所有子view
                mRlBanner.removeAllViews();

                // An empty answer leaves the container visible but empty, and the list's margin
                // stays as it was.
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
                // The banner rotates every 30*1000 ms, which is 30 seconds.
                bannerAd.setSlideIntervalTime(30*1000);//设置轮播时间
                //设置dislike回调，使用户可关闭广告
                bannerAd.setDislikeCallback(RecordHongBaoActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onSelected(int i, String s, boolean b) {
                        // The container collapses and the list reaches the bottom. The ad is not
                        // destroyed here; onDestroy releases it.
                        mRlBanner.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
                        lp.bottomMargin = 0;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    // Lays a 40 by 40 pixel view over the container's top-right corner. A tap on
                    // it destroys the ad, empties the container and sets the list's margin to
                    // zero.
                    @Override
                    public void onAdShow(View view, int type) {
                        //在广告容器右上角添加透明的关闭按钮
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(40,40);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        TextView closeButton = new TextView(RecordHongBaoActivity.this);
                        closeButton.setLayoutParams(params);
                        closeButton.setBackgroundColor(Color.parseColor("#999999"));
                        // This replaces the grey set just above, so the view ends up transparent.
                        closeButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (bannerAd != null) {
                                    bannerAd.destroy();
                                }
                                mRlBanner.removeAllViews();
                                // INVISIBLE keeps the container's own space even though the list's
                                // margin goes to zero.
                                mRlBanner.setVisibility(View.INVISIBLE);
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
                                lp.bottomMargin = 0;

                            }
                        });
                        mRlBanner.addView(closeButton);

                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        /*将广告view添加到容器中*/
                        View bannerView = bannerAd.getExpressAdView();
                        // The ad view is placed only here. If rendering fails, onRenderFail does
                        // nothing and the container stays empty but visible.
                        if (bannerView != null) {
                            mRlBanner.removeAllViews();
                            mRlBanner.addView(bannerView);
                        }
                    }
                });
                // Both listeners are set before this call, so the render callbacks reach them.
                bannerAd.render();

            }

        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This may destroy an ad that the close view has already destroyed, since bannerAd is
        // never cleared.
        if (bannerAd != null) {
            //调用destroy()方法释放
            bannerAd.destroy();
        }
    }
}
