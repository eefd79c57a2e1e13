/*
 * Home screen that shows whether monitoring is running and walks the user through turning on what
 * it needs. Each tap on the switch button checks three prerequisites in order:
 * notification-listener access, the notification service actually running, and the accessibility
 * service being enabled. It stops at the first one that is missing, and sends a working broadcast
 * only when all three hold. The icon and status text are refreshed from the same checks in
 * onResume, and also whenever a working2 broadcast arrives. A banner ad is loaded into the
 * bannerParent layout unless the stored is_eraise_ad flag is true.
 */
package com.dalsanex.quicklygrab.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.service.HongBaoNotificationService;
import com.dalsanex.quicklygrab.service.HongBaoService;
import com.dalsanex.quicklygrab.ui.MainActivity;
import com.dalsanex.quicklygrab.ui.TeachGrabActivity;
import com.dalsanex.quicklygrab.utils.ScreenUtils;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;

import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment{


    public static final String TAG = MainActivity.class.getName();
    private ImageView switchPlugin;
    private TextView mTvWorkingState;
    private TextView mTvTeach;
    private RelativeLayout mRlBanner;
    /**
     * The banner currently held; the previous one is destroyed on each load, and the held one is
     * destroyed again in onDestroy.
     */
    private TTNativeExpressAd bannerAd;
    /**
     * Read once in onViewCreated; when true no ad is requested and the banner area is hidden.
     */
    private boolean isEraiseAD;
    private TTAdNative adNativeLoader;

    /**
     * Refreshes the switch on each working2 broadcast. Unlike onResume it has no separate case for
     * missing notification access, which falls through to the paused state.
     */
    private BroadcastReceiver mWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAccessibilitySettingsOn(getContext())) {//无障碍服务被关闭
                switchPlugin.setImageResource(R.mipmap.ic_open_money);
                mTvWorkingState.setText("");
            } else if (HongBaoService.iswork && notificationListenerEnable() && HongBaoNotificationService.isNotificationServiceRunning(getActivity())) {
                switchPlugin.setImageResource(R.mipmap.ic_close_money);
                mTvWorkingState.setText("正在努力监控中...");
            } else {
                switchPlugin.setImageResource(R.mipmap.ic_open_money);
                mTvWorkingState.setText("已暂停通知");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        switchPlugin = view.findViewById(R.id.button_accessible);
        mRlBanner = view.findViewById(R.id.bannerParent);
        mTvTeach= view.findViewById(R.id.tv_teach);
        mTvTeach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TeachGrabActivity.class));
            }
        });
        mTvWorkingState = view.findViewById(R.id.tv_working_state);
        switchPlugin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap stops at the first unmet prerequisite, so the user fixes one of them
                // per tap.
                if (!notificationListenerEnable()) {
                    new MaterialDialog.Builder(getActivity()).title("通知使用权限申请")
                            .theme(Theme.LIGHT).positiveText("点击设置").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            gotoNotificationAccessSetting();
                        }
                    })
                            .content("亲，软件需要\"通知使用权\"用于分析通知并播放红包通知，否则无法正常工作哦").build().show();
                    return;

                }
                // Access can be granted while the listener service is not running; the user is
                // sent to switch the permission off and on to restart it.
                if (!HongBaoNotificationService.isNotificationServiceRunning(getActivity())) {
                    Toast.makeText(getContext(), "需要关闭并重启通知权限", Toast.LENGTH_SHORT).show();
                    gotoNotificationAccessSetting();
                    return;
                }
                try {
                    // Only with accessibility on does the tap start work, by broadcasting working;
                    // otherwise the system accessibility settings open.
                    if (isAccessibilitySettingsOn(getActivity())) {
                        Log.d(TAG, "发送工作广播");
                        getActivity().sendBroadcast(new Intent("working"));
                    } else {
                        startActivity(new Intent(
                                Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    }
                } catch (Exception e) {
                    // Opening settings can throw; the user is then asked to turn the service on by
                    // hand.
                    Toast.makeText(getActivity(), "发生错误，请手动打开\"辅助功能\"", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        // The receiver is registered on the host activity, not on the fragment, while the view
        // exists: onDestroyView unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("working2");
        getActivity().registerReceiver(mWorkReceiver,intentFilter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to false, so the ad loads unless the flag was stored as true.
        isEraiseAD = SharedPreferencesUtils.getParam(getActivity(), "is_eraise_ad", false);
        if (!isEraiseAD) {
            loadBannerAd();
        } else {
            mRlBanner.setVisibility(View.GONE);
        }
    }

    /**
     * True only if the global accessibility flag is 1 and the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list holds "<package>/<HongBaoService canonical name>".
     * Entries are compared without regard to case. For example, in
     * "a/x.Other:pkg/com.dalsanex.quicklygrab.service.HongBaoService" the second entry matches when
     * the package is "pkg".
     */
    private boolean isAccessibilitySettingsOn(Context context) {
        // Stays 0 when the setting is missing, which makes the method return false.
        int accessibilityEnabled = 0;
        final String service = getContext().getPackageName() + "/" + HongBaoService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        // Only a value of exactly 1 leads to scanning the list.
        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A null list counts as not enabled.
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        }
        Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The checks run from the most basic prerequisite down, and the first unmet one picks the
        // prompt. When every prerequisite is met but HongBaoService.iswork is false, the paused
        // state is shown.
        if (!notificationListenerEnable()) {
            switchPlugin.setImageResource(R.mipmap.ic_open_money);
            mTvWorkingState.setText("请点击上方按钮给予通知使用权限");
        } else if (notificationListenerEnable() && !HongBaoNotificationService.isNotificationServiceRunning(getActivity())) {
            switchPlugin.setImageResource(R.mipmap.ic_open_money);
            mTvWorkingState.setText("请点击上方按钮重新关闭并启动通知使用权限服务");
        } else if (!isAccessibilitySettingsOn(getActivity())) {
            switchPlugin.setImageResource(R.mipmap.ic_open_money);
            mTvWorkingState.setText("请点击上方按钮启动无障碍服务");
        } else if (HongBaoService.iswork && notificationListenerEnable() && HongBaoNotificationService.isNotificationServiceRunning(getActivity())) {
            switchPlugin.setImageResource(R.mipmap.ic_close_money);
            mTvWorkingState.setText("正在努力监控中...");
        } else {
            switchPlugin.setImageResource(R.mipmap.ic_open_money);
            mTvWorkingState.setText("已暂停通知");
        }
    }

    /**
     * 通知权限查询
     *
     * @return
     */
    private boolean notificationListenerEnable() {
        boolean enable = false;
        String packageName = getActivity().getPackageName();
        // Matches the package name as a substring anywhere in the setting string; a null setting
        // means false.
        String flat = Settings.Secure.getString(getActivity().getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            enable = flat.contains(packageName);
        }
        return enable;
    }

    /**
     * 打开通知栏设置
     */
    private boolean gotoNotificationAccessSetting() {
        try {
            // Tries the standard notification-listener settings action first.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {//普通情况下找不到的时候需要再特殊处理找一次
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The fallback opens the Settings app's notification access screen by component
                // name, with an extra naming the page to show.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                startActivity(intent);
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // False means neither screen could be opened; both callers here ignore the result.
        return false;
    }
    //banner广告
    private void loadBannerAd() {
        //释放之前的bannerAd
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // The slot asks for the one ad it shows, sized to full screen width by 50dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("102077956")
                .setAdCount(1)
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.dip2px(50))
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .setAllowShowCloseBtn(true)
                        .setVolume(0.7f)
                        .build()).build();
        // A new loader is created from the current context on each call.
        adNativeLoader = TTAdSdk.getAdManager().createAdNative(getContext());
        adNativeLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // On load failure the banner area is emptied and taken out of the layout.
                mRlBanner.removeAllViews();
                mRlBanner.setVisibility(View.GONE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                mRlBanner.removeAllViews();
                if (list != null && list.size() > 0) {
                    // Only the first ad of the list is used.
                    bannerAd = list.get(0);
                    // The page went away before the ad arrived: it is released, not shown.
                    if (!isAdded()) {
                        bannerAd.destroy();
                        return;
                    }
                    bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        //广告点击
                        @Override
                        public void onAdClicked(View view, int type) {
                        }
                        //广告展示
                        @Override
                        public void onAdShow(View view, int type) {
                            // Each time the ad shows, a 40 by 40 pixel tap target is added at the
                            // top right of the banner. Tapping it destroys the ad and hides the
                            // area while keeping its space.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(40, 40);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            TextView closeButton = new TextView(getContext());
                            closeButton.setLayoutParams(layoutParams);
                            closeButton.setBackgroundColor(Color.parseColor("#999999"));
                            closeButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bannerAd != null) {
                                        bannerAd.destroy();
                                    }
                                    mRlBanner.removeAllViews();
                                    mRlBanner.setVisibility(View.INVISIBLE);
                                }
                            });
                            mRlBanner.addView(closeButton);
                        }

                        //广告渲染失败
                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            Log.d("TTMediationSDK", "onRenderFail");
                        }

                        //广告渲染成功
                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            Log.d("TTMediationSDK", "onRenderSuccess");

                        }

                    });
                    //设置广告不喜欢回调
                    bannerAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onSelected(int i, String s, boolean b) {
                            // Picking a dislike reason removes the area from layout with GONE,
                            // unlike the close target, which leaves it INVISIBLE.
                            mRlBanner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    View adView = bannerAd.getExpressAdView();
                    // The ad view is attached only if the SDK returned one; otherwise the area
                    // stays empty.
                    if (adView != null) {
                        mRlBanner.removeAllViews();
                        mRlBanner.addView(adView);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so the receiver no longer updates views once
        // they are gone.
        getActivity().unregisterReceiver(mWorkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last loaded banner when the fragment itself ends.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }


}
