/*
 * Startup screen that decides, before the main screen opens, whether a splash ad is shown. When
 * the saved "is_eraise_ad" flag is set it skips everything and leaves after 300 ms. Otherwise it
 * needs privacy consent first, asked for in a dialog on first run. It then loads remote config
 * into Constants, initializes GMAdManagerHolder and requests a splash ad. Ad failures, ad close
 * and the ad-delay check all end in goToMainActivity. The "is_privacy_show" and "install_time"
 * preferences written on consent are read again later in this flow.
 */
package com.dalsanex.quicklygrab.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;
import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.huawei.agconnect.remoteconfig.ConfigValues;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.dalsanex.quicklygrab.Constants;
import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.utils.DeviceUtils;
import com.dalsanex.quicklygrab.utils.GMAdManagerHolder;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;
import com.dalsanex.quicklygrab.utils.UIUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    /**
     * Loader made from GMAdManagerHolder in loadSplashAd, the only place it is used.
     */
    private TTAdNative mTTAdNative;
    private ViewGroup container;
    /**
     * Read once in onCreate from "is_eraise_ad"; when true, no consent check, config load or ad
     * request happens.
     */
    private boolean isEraiseAd;
    /**
     * Bottom strip of the splash layout, hidden once an ad has rendered.
     */
    private RelativeLayout mRlBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title and full-screen
        // flags come first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        container = findViewById(R.id.splash_container);
        mRlBottom = findViewById(R.id.bottomRl);
        isEraiseAd = SharedPreferencesUtils.getParam(this, "is_eraise_ad", false);
        if (isEraiseAd) {
            // The exit runs after 300 ms on a Timer thread with no consent dialog, so
            // goToMainActivity opens MainActivity only if consent was saved on an earlier run.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    goToMainActivity();
                }
            }, 300);
        } else {
            // Consent is remembered in "is_privacy_show"; on first run the dialog's positive
            // button calls loadCustomParam itself.
            boolean isAgree = SharedPreferencesUtils.getParam(this, "is_privacy_show", false);
            if (isAgree) {
                loadCustomParam();
            } else {
                popPrivacyDialog();
            }
        }

    }

    /**
     * Requests one splash ad sized to the full screen, with a 3500 ms load timeout passed as the
     * last argument. It is called only from GMAdManagerHolder.init success callbacks, so
     * createAdNative runs on an initialized holder.
     */
    private void loadSplashAd() {
        String codeId = "YOUR_SPLASH_CODE_ID";
        MediationSplashRequestInfo requestInfo = new MediationSplashRequestInfo("pangle", "YOUR_PANGLE_SLOT_ID", "YOUR_PANGLE_APP_ID", "") {
        };
        mTTAdNative = GMAdManagerHolder.get().createAdNative(this);
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(this), UIUtils.getScreenHeightInPx(this))
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setSplashShakeButton(true)
                        .setMediationSplashRequestInfo(requestInfo)
                        .build())
                .build();

        // Load success does nothing; the ad is shown only in onSplashRenderSuccess. Load failure,
        // render failure and ad close each leave through goToMainActivity.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd splashAd) {

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                goToMainActivity();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd splashAd) {
                // A null ad is handled as a failure so the splash does not stay open with nothing
                // in it.
                if (splashAd == null) {
                    goToMainActivity();
                    return;
                }
                mRlBottom.setVisibility(View.GONE);
                // The listener is attached before the view is added, so a close of any closeType
                // moves on.
                splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {

                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        goToMainActivity();
                    }

                });
                View view = splashAd.getSplashView();
                container.addView(view);

            }

            @Override
            public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError csjAdError) {
                goToMainActivity();
            }
        }, 3500);
    }


    /**
     * Shared exit for the ad and config paths. It re-reads consent instead of using earlier state,
     * so without saved consent it only finishes and does not open MainActivity. finish() runs in
     * both cases, so the splash does not stay behind the next screen.
     */
    private void goToMainActivity() {
        boolean isAgree = SharedPreferencesUtils.getParam(this, "is_privacy_show", false);
        if (isAgree) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        this.finish();
    }


    /**
     * Applies the last fetched remote config at once, then fetches fresh values, at most once per
     * 3600 s. On fetch success it copies customConfig keys into Constants and gates ads by time
     * since install. On fetch failure it goes straight to ad init. Where ads are allowed, init
     * success loads the splash ad and init failure exits on the UI thread.
     */
    private void loadCustomParam() {
        final AGConnectConfig config = AGConnectConfig.getInstance();
        config.setEnableCollectUserPrivacy(true);
        // Tags the fetch with the UMENG_CHANNEL meta-data value as the "channel" custom attribute.
        String channel = DeviceUtils.getMetaDataValue(this, "UMENG_CHANNEL");
        Map<String, String> labels = new HashMap<String, String>();
        labels.put("channel", channel);
        config.setCustomAttributes(labels);
        config.apply(config.loadLastFetched());
        // 设定从云端获取数据的时间间隔3600秒（1小时）
        // 触发成功回调后调用apply生效
        config.fetch(3600L).addOnSuccessListener(
                new OnSuccessListener<ConfigValues>() {
                    @Override
                    public void onSuccess(ConfigValues configValues) {
                        // 调用apply使拉取的云端配置生效
                        config.apply(configValues);
                        Map<String, Object> merged = config.getMergedAll();
                        // String.valueOf turns a missing key into the text "null". JSONObject
                        // rejects that text, so the catch below handles it.
                        String customConfig = String.valueOf(merged.get("customConfig"));

                        try {
                            // Each key is optional. A key that is absent leaves the matching
                            // Constants field at its current value, and so does a missing or
                            // malformed customConfig.
                            JSONObject jsonObject = new JSONObject(customConfig);
                            // Keys are read in order. If a later value has the wrong type, for
                            // example a non-number delayLoad, the JSONException comes after the
                            // earlier keys were already stored.
                            if (jsonObject.has("vipPrice"))
                                Constants.vipPrice = jsonObject.getInt("vipPrice");
                            if (jsonObject.has("isAuto"))
                                Constants.isAuto = jsonObject.getBoolean("isAuto");
                            if (jsonObject.has("delayLoad"))
                                Constants.delayLoad = jsonObject.getInt("delayLoad");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            // This runs in finally, so the ad decision is made even when the
                            // config JSON is bad. A missing install_time reads as 0, which makes
                            // the elapsed time huge and allows ads.
                            long installTime = SharedPreferencesUtils.getParam(SplashActivity.this, "install_time", 0L);
                            // delayLoad is compared in milliseconds with the time since install.
                            // With delayLoad 60000, an install 30 s ago gives 30000, which is not
                            // greater, so the user goes straight to the main screen.
                            if (System.currentTimeMillis() - installTime > Constants.delayLoad) { //变现控制，刚安装时不展示广告
                                GMAdManagerHolder.init(getApplicationContext(), new GMAdManagerHolder.InitCallback() {
                                    @Override
                                    public void success() {
                                        loadSplashAd();
                                    }

                                    @Override
                                    public void fail(int code, String msg) {
                                        // Failure exits through the UI thread; success calls
                                        // loadSplashAd directly from the callback.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                goToMainActivity();
                                            }
                                        });
                                    }
                                });
                            } else {
                                goToMainActivity();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            // A failed fetch skips the customConfig read and the install-age check, so Constants
            // keep their current values and ads are tried at once.
            @Override
            public void onFailure(Exception e) {
                // 拉取失败，使用最后一次有效配置，可能是初始默认值
                GMAdManagerHolder.init(getApplicationContext(), new GMAdManagerHolder.InitCallback() {
                    @Override
                    public void success() {
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goToMainActivity();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows a consent dialog that cannot be cancelled or dismissed by touching outside it, with
     * two tappable links in its text. Declining finishes the activity without saving anything.
     * Agreeing saves consent and install time, starts analytics and crash reporting, and asks for
     * the device OAID into Constants.OAID, then continues to loadCustomParam.
     */
    private void popPrivacyDialog() {
        View privacyView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
        TextView tvContent = privacyView.findViewById(R.id.tv_content);
        String privacyContent = "欢迎使用极速抢红包神器，我们非常重视您的个人隐私和信息保护。\n在使用之前，请认真阅读我们的《用户协议》和《隐私协议》，了解你的用户权益和相关使用数据的处理办法。";
        Spannable spannableInfo = new SpannableStringBuilder(privacyContent);
        ClickableSpan clickableSpanUser = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, LocalWebViewActivity.class);
                // The "from" extra tells the two links apart: 101 here, 100 for the second link.
                intent.putExtra("from", 101);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // super applies the link color and underline; the underline is then turned off.
                ds.setUnderlineText(false);
            }
        };
        // The offsets 45–51 and 52–58 are fixed character positions in privacyContent. Any edit to
        // that text needs them moved, and the color spans below reuse the same ranges.
        spannableInfo.setSpan(clickableSpanUser, 45, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, LocalWebViewActivity.class);
                intent.putExtra("from", 100);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableInfo.setSpan(clickableSpanPrivacy, 52, 58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan userLinkColor = new ForegroundColorSpan(getResources().getColor(R.color.link_color));
        spannableInfo.setSpan(userLinkColor, 45, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan privacyLinkColor = new ForegroundColorSpan(getResources().getColor(R.color.link_color));
        spannableInfo.setSpan(privacyLinkColor, 52, 58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvContent.setText(spannableInfo);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        new MaterialDialog.Builder(this)
                .title("用户须知")
                .customView(privacyView, true)
                .cancelable(false)
                .theme(Theme.LIGHT)
                .canceledOnTouchOutside(false)
                .negativeColor(Color.parseColor("#999999"))
                .positiveColor(Color.parseColor("#333333"))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Consent and install_time are stored before loadCustomParam runs, because
                        // it reads install_time for the ad delay and its exits read consent. Right
                        // after agreeing, the elapsed time is near 0, so ads wait until it passes
                        // delayLoad.
                        SharedPreferencesUtils.setParam(SplashActivity.this, "is_privacy_show", true);
                        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
                        SharedPreferencesUtils.setParam(SplashActivity.this, "install_time", System.currentTimeMillis());
                        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
                        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
                        strategy.setAppChannel(DeviceUtils.getMetaDataValue(getApplicationContext(), "UMENG_CHANNEL"));
                        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
                        UMConfigure.getOaid(getApplicationContext(), new OnGetOaidListener() {
                            @Override
                            public void onGetOaid(String oaid) {
                                Constants.OAID = oaid;
                            }
                        });
                        loadCustomParam();
                    }
                })
                .negativeText("不同意")
                .positiveText("同意")

                .build().show();
    }
}
