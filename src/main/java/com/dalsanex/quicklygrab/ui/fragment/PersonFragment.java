/*
 * Builds the profile page. onCreateView inflates the layout, finds each row and the unlock button,
 * and gives each one a click handler. Most handlers open another activity; one shares a fixed
 * message, and one asks a LeanCloud table for a newer app version and passes the newest record to
 * the update library's download manager. onResume sets the button label from two stored flags, so
 * it changes after other screens update them. onViewCreated reads a stored flag and either
 * requests one banner ad or hides its container. The banner is kept in a field so that a reload,
 * the close button and onDestroy can each release it.
 */
package com.dalsanex.quicklygrab.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.convertor.ObserverBuilder;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.manager.DownloadManager;
import com.azhon.appupdate.utils.ApkUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.model.ShareInfo;
import com.dalsanex.quicklygrab.ui.FindVipActivity;
import com.dalsanex.quicklygrab.ui.LocalWebViewActivity;
import com.dalsanex.quicklygrab.ui.PayActivity;
import com.dalsanex.quicklygrab.ui.QuestionActivity;
import com.dalsanex.quicklygrab.ui.SettingActivity;
import com.dalsanex.quicklygrab.ui.TeachGrabActivity;
import com.dalsanex.quicklygrab.utils.DeviceUtils;
import com.dalsanex.quicklygrab.utils.FileUtils;
import com.dalsanex.quicklygrab.utils.ScreenUtils;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;
import com.dalsanex.quicklygrab.widget.ShareDialog;

import java.util.List;

/**
 * 个人页面
 */
public class PersonFragment extends BaseFragment{
    /**
     * These package-visible row fields are set once in onCreateView, and the click handlers and
     * onResume reach them after that. Nothing may read them before the view has been created.
     */
    RelativeLayout mRlVip,mRlTeach,mRlSetting,mRlCheckUpdate,mRlPrivacy,mRlUserTerms,mRlShareUs,mRlQuestion,mRlFindVip;
    Button mOpenVip;
    private RelativeLayout mRlBanner;//广告父布局
    /**
     * Copy of the stored "is_eraise_ad" flag, read in onViewCreated. When it is true no ad request
     * is made on this page.
     */
    private boolean isEraiseAD;//是否已去除广告
    private TTAdNative adNativeLoader;//广告加载器
    /**
     * The single banner this page holds. It is destroyed before a reload, by the close button and
     * again in onDestroy.
     */
    private TTNativeExpressAd bannerAd;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view=inflater.inflate(R.layout.fragment_person,null);
        mRlSetting= view.findViewById(R.id.rl_setting);//设置
        mOpenVip = view.findViewById(R.id.btn_open_vip);
        mRlTeach = view.findViewById(R.id.rl_teach);
        mRlFindVip = view.findViewById(R.id.rl_find_vip);
        mRlCheckUpdate= view.findViewById(R.id.rl_check_update);//检查更新
        mRlUserTerms= view.findViewById(R.id.rl_user_terms);//用户协议
        mRlShareUs= view.findViewById(R.id.rl_share_us);//分享给好友
        mRlPrivacy= view.findViewById(R.id.rl_privacy);//隐私协议
        mRlVip = view.findViewById(R.id.rl_vip);
        mRlQuestion = view.findViewById(R.id.rl_question);//问题
        mRlBanner = view.findViewById(R.id.bannerParent); //广告父布局

        /*** 设置*/
        mRlSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  intent=new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        /*** 问题*/
        mRlQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), QuestionActivity.class);
                startActivity(intent);
            }
        });

        /*** 付费VIP*/
        mOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), PayActivity.class);
                startActivity(intent);
            }
        });
        mRlTeach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), TeachGrabActivity.class);
                startActivity(intent);
            }
        });

        // The VIP row and the unlock button open the same payment activity. Changing one target
        // without the other makes the two entry points differ.
        mRlVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), PayActivity.class);
                startActivity(intent);
            }
        });

        /*** 找回VIP*/

        mRlFindVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FindVipActivity.class);
                startActivity(intent);
            }
        });
        /*** 分享给好友*/
        mRlShareUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share content is fixed text, title and link with content id 0. None of it
                // depends on the user or on app state. The dialog is shown on the hosting
                // activity.
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setContent("极速抢红包神器—红包来了，马上通知你,麻麻再也不用担心我错过几百万了");
                shareInfo.setTitle("极速抢红包神器");
                shareInfo.setLink("https://shouji.baidu.com/detail/1795634");
                shareInfo.setContentId(0);
                //分享dialog
                ShareDialog.showShareDialog(shareInfo, getActivity());
            }
        });
        /*** 检查更新*/
        mRlCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deleted path uses the same file name that is given to the download manager
                // below. A file left by an earlier update check is removed before a new query
                // starts.
                ApkUtil.deleteOldApk(getActivity(), getActivity().getExternalCacheDir().getPath() + "/quicklygrab.apk");
                LCQuery<LCObject> query = new LCQuery<>("AppVersion");
                // Only records whose version_i is greater than the installed version code are
                // returned. For example, an installed code of 12 matches rows with 13 or 15 but
                // not 12, so an empty result means no newer record exists.
                query.whereGreaterThan("version_i", DeviceUtils.getVersionCode(getActivity()));
                // Newest-created record first. Only versions.get(0) is used, so the update offered
                // is the latest entry created, not necessarily the highest version_i.
                query.orderByDescending("createdAt");
                // The query runs in the background. ObserverBuilder wraps the FindCallback so that
                // done receives either the list or a non-null LCException.
                query.findInBackground().subscribe(ObserverBuilder.buildCollectionObserver(new FindCallback<LCObject>() {
                    @Override
                    public void done(List<LCObject> versions, LCException e) {
                        // The page went away before the answer came: there is no screen to show it on.
                        if (!isAdded()) {
                            return;
                        }
                        if (e == null) {
                            // 成功
                            if (null != versions && versions.size() > 0) {
                                // The download address comes from the "android_url" string first.
                                // If it is null, the URL of the file stored under "path" is used.
                                // If both are missing, the method returns without any message to
                                // the user.
                                LCObject appVersion = versions.get(0);
                                String downloadAddress;
                                if (appVersion.getString("android_url") != null){
                                    downloadAddress = appVersion.getString("android_url");
                                }  else {
                                    if(null == appVersion.getLCFile("path"))return;
                                    downloadAddress = appVersion.getLCFile("path").getUrl();
                                }
                                String versionName = appVersion.getString("version");
                                String updateLog = appVersion.getString("update_log");
                                String md5 = appVersion.getString("md5");
                                // These record fields are copied into the manager unchanged. Only
                                // target_size is converted, through FileUtils.formatFileSize,
                                // before setApkSize receives it as a string.
                                int versionCode = appVersion.getInt("version_i");
                                boolean isForce = appVersion.getBoolean("isforce");//是否强制更新
                                long targetSize = appVersion.getLong("target_size");//目标文件的大小
                                // 以下用于自定义dialog的需要
                                UpdateConfiguration configuration = new UpdateConfiguration();
                                configuration.setForcedUpgrade(isForce);
                                configuration.setEnableLog(true);
                                configuration.setDialogProgressBarColor(Color.parseColor("#fc4444"));
                                configuration.setDialogButtonColor(Color.parseColor("#fc4444"));
                                configuration.setDialogButtonTextColor(Color.parseColor("#ffffff"));
                                configuration.setDialogImage(R.drawable.ic_dialog_default);
                                // getInstance returns the library's shared manager for this
                                // activity. The chained setters configure that manager, and
                                // download() passes control to the library.
                                DownloadManager manager = DownloadManager.getInstance(getActivity());
                                manager.setApkName("quicklygrab.apk")
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setApkUrl(downloadAddress)
                                        .setApkVersionName(versionName)
                                        .setApkMD5(md5)
                                        .setConfiguration(configuration)
                                        .setApkDescription(updateLog)
                                        .setApkVersionCode(versionCode)
                                        .setApkSize(FileUtils.formatFileSize(targetSize))
                                        .download();

                            } else {//已经是最新的
                                // Reached when the query succeeded but returned a null or empty
                                // list, meaning no record is newer than the installed version.
                                Toast.makeText(getActivity(), "你已是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Any non-null LCException ends here with the same retry message. The
                            // exception itself is neither logged nor shown.
                            Toast.makeText(getActivity(), "检查更新失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
            }
        });

        /*** 隐私协议*/
        mRlPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The privacy and user-terms rows open the same local web page activity. They
                // differ only in the "from" extra: 100 here and 101 for the terms row.
                Intent  intent=new Intent(getActivity(), LocalWebViewActivity.class);
                intent.putExtra("from",100);
                startActivity(intent);
            }
        });

        /*** 用户协议*/
        mRlUserTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  intent=new Intent(getActivity(), LocalWebViewActivity.class);
                intent.putExtra("from",101);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label reads as unlocked only when both "is_vip" and "is_vertify" are true. Either
        // flag being false or missing (both default to false) gives the unlock prompt. Because
        // this runs on each resume, returning from the payment or recovery screen refreshes it.
        if(SharedPreferencesUtils.getParam(getActivity(), "is_vip",false) && SharedPreferencesUtils.getParam(getActivity(), "is_vertify", false)){
            mOpenVip.setText("已解锁");
        }else{
            mOpenVip.setText("立即解锁");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is read each time the view is created. A change in that preference applies the
        // next time this page's view is built.
        isEraiseAD = SharedPreferencesUtils.getParam(getActivity(), "is_eraise_ad", false);
        if(!isEraiseAD) {
            loadBannerAd();
        }else{
            mRlBanner.setVisibility(View.GONE);
        }
    }

    /**
     * 加载广告
     */
    private void loadBannerAd(){
        // A banner from an earlier load is released before a new request replaces the field.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // One ad is requested, the one shown. The accepted size is the full screen width by 50dp,
        // converted to pixels.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("102077956") //广告位id
                .setAdCount(1) //请求广告数量
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.dip2px(50))//期望模板广告view的size
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true) //是否对广告静音
                        .setAllowShowCloseBtn(true)
                        .setVolume(0.7f)
                        .build())
                .build();
        // A new loader is created from the SDK's ad manager on every load. Results arrive in the
        // listener below, possibly after the page has gone.
        adNativeLoader =TTAdSdk.getAdManager().createAdNative(getContext());
        adNativeLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On a load error the container is emptied and set to GONE, so it takes no space
                // in the layout.
                mRlBanner.removeAllViews();
                mRlBanner.setVisibility(View.GONE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Clears any earlier content first. A null or empty list leaves the container
                // empty, with its visibility unchanged.
                mRlBanner.removeAllViews();
                if( ads!=null && ads.size()>0){
                    bannerAd =ads.get(0);
                    // The page went away before the ad arrived: it is released, not shown.
                    if (!isAdded()) {
                        bannerAd.destroy();
                        return;
                    }
                    //广告曝光/点击回调
                    bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }
                        @Override
                        public void onAdShow(View view, int type) {
                            // When the ad shows, a 40 by 40 pixel view is pinned to the
                            // container's top-right corner as a close target. The later call sets
                            // its background to transparent, so that is the color it keeps.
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
                                    // Closing destroys the banner and empties the container, but
                                    // hides it with INVISIBLE. Unlike the error and dislike paths,
                                    // the container keeps its space.
                                    if(bannerAd!=null){
                                        bannerAd.destroy();
                                    }
                                    mRlBanner.removeAllViews();
                                    mRlBanner.setVisibility(View.INVISIBLE);
                                }
                            });
                            mRlBanner.addView(closeButton);
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            Log.d("TTMediationSDK", "onRenderFail");
                        }

                        @Override
                        public void onRenderSuccess(View view,  float width, float height) {
                            Log.d("TTMediationSDK", "onRenderSuccess");
                        }
                    });
                    // Choosing a dislike reason only hides the container with GONE. The ad view
                    // stays inside it, and the banner remains held until onDestroy releases it.
                    bannerAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            //用户选择不喜欢原因后，移除广告展示
                            mRlBanner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onShow() {

                        }
                    });
                    // The ad's view is attached as soon as the load returns and becomes the
                    // container's only child. If the SDK provides no view, the container stays
                    // empty.
                    View expressView = bannerAd.getExpressAdView();
                    if (expressView != null) {
                        mRlBanner.removeAllViews();
                        mRlBanner.addView(expressView);
                    }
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
