/*
 * Shows the stored red-packet money records in a list with an empty-state view, plus a banner ad
 * unless ads are turned off. The database helper, the backing list and its adapter are created
 * once in onCreate and outlive any single view. getData refills that same list in place from the
 * database and notifies the adapter. It runs when the view is built and on every resume, so
 * records saved elsewhere appear on return. The banner comes from GMAdManagerHolder's loader and
 * is attached only after it renders. One banner object is kept so that a reload, the close button
 * and onDestroy can release it.
 */
package com.dalsanex.quicklygrab.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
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

/**
 * 历史页面
 */
public class RecordFragment extends BaseFragment{
    private  ListView mListView;
    private DbHelper dbHelper;
    private RecordAdapter mAdapter;
    /**
     * The adapter holds this same list instance. It must be changed in place with clear and addAll
     * and never reassigned, or the adapter would keep showing the old list.
     */
    private List<RedPacketMoney> mDatas;//数据源

    private RelativeLayout mRlEmpty;

    private RelativeLayout mRlBanner;//广告父布局
    private boolean isEraiseAD;//是否已去除广告

    //CSJ Ad
    private TTAdNative adNativeLoader;//广告加载器
    private TTNativeExpressAd bannerAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are created in onCreate rather than onCreateView, so they survive when the view is
        // recreated. onCreateView only binds the existing adapter to the new ListView.
        dbHelper=DbHelper.create(getContext());
        mDatas=new ArrayList<>();
        mAdapter=new RecordAdapter(mDatas,getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_record,null);
        mRlBanner = view.findViewById(R.id.bannerParent); //广告父布局
        mRlEmpty = view.findViewById(R.id.rl_empty);//空背景
        mListView= view.findViewById(R.id.lv_list);
        mListView.setAdapter(mAdapter);
        // getData changes mRlEmpty's visibility, so it has to run after the lookups above have
        // assigned that field.
        getData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // As on the profile page, the stored flag decides between requesting a banner and
        // collapsing its container.
        isEraiseAD = SharedPreferencesUtils.getParam(getActivity(), "is_eraise_ad", false);
        if(!isEraiseAD) {
            loadBannerAd();
        }else{
            mRlBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    /**
     * 获取数据源
     */
    private void getData() {
        // Clearing first means a DbException leaves the list empty. In that case the empty view
        // keeps whatever visibility it had, because only the success path sets it.
        mDatas.clear();
        try {
            // Reads every RedPacketMoney row ordered by createTime, with true passed as the order
            // flag.
            List<RedPacketMoney> packetMonies = dbHelper.findAll(Selector.from(RedPacketMoney.class).orderBy("createTime", true));

            if (packetMonies != null && packetMonies.size() > 0) {
                mRlEmpty.setVisibility(View.GONE);
                mDatas.addAll(packetMonies);
            } else {
                mRlEmpty.setVisibility(View.VISIBLE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The list hears of every refill, an emptied one too.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 加载穿山甲广告
     */
    private void loadBannerAd(){
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // Unlike the profile page, the loader comes from GMAdManagerHolder, and the slot sets no
        // ad count.
        adNativeLoader = GMAdManagerHolder.get().createAdNative(getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("102077956") //广告位id
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.dip2px(50))//期望模板广告view的size
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true) //是否对广告静音
                        .setAllowShowCloseBtn(true)
                        .setVolume(0.7f)
                        .build())
                .build();
        adNativeLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On error the container is emptied and collapsed, and the list reaches the bottom.
                mRlBanner.removeAllViews();
                mRlBanner.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
                layoutParams.bottomMargin = 0;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                mRlBanner.removeAllViews();
                if( ads!=null && ads.size()>0){
                    bannerAd =ads.get(0);
                    // The page went away before the ad arrived: it is released, not shown.
                    if (!isAdded()) {
                        bannerAd.destroy();
                        return;
                    }
                    //设置轮播的时间间隔
                    bannerAd.setSlideIntervalTime(30 * 1000);
                    bannerAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s, boolean b) {
                            // A dislike does the same as the error path: the container is
                            // collapsed and the list's bottom margin becomes 0.
                            mRlBanner.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mListView.getLayoutParams();
                            layoutParams.bottomMargin=0;
                        }
                        @Override
                        public void onCancel() {}
                        @Override
                        public void onShow(){}
                    });
                    bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                        @Override
                        public void onAdClicked(View view, int i) {
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            // Adds the same transparent 40 by 40 pixel close target at the
                            // top-right corner as the profile page.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(40, 40);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            TextView closeButton = new TextView(getContext()); //关闭按钮
                            closeButton.setLayoutParams(layoutParams);
                            closeButton.setBackgroundColor(Color.parseColor("#999999"));
                            closeButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(bannerAd!=null){
                                        bannerAd.destroy();
                                    }
                                    mRlBanner.removeAllViews();
                                    // INVISIBLE keeps the container's space. The list's bottom
                                    // margin is not reset here, unlike the error and dislike
                                    // paths.
                                    mRlBanner.setVisibility(View.INVISIBLE);
                                }
                            });
                            mRlBanner.addView(closeButton);
                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                        }

                        @Override
                        public void onRenderSuccess(View view,  float v, float v1) {
                            // The ad's view is attached only after rendering succeeds. A render
                            // failure leaves the container empty, because it was cleared when the
                            // load returned.
                            View expressView = bannerAd.getExpressAdView();
                            if (expressView != null) {
                                mRlBanner.removeAllViews();
                                mRlBanner.addView(expressView);
                            }
                        }
                    });
                    //开始渲染banner
                    bannerAd.render();
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        //广告销毁
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
