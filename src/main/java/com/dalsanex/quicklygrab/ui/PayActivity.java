/*
 * Runs a two-step purchase. pay() first saves a UserOrder with payResult 0, this device's ID and a
 * fresh order number. Only after that save succeeds does it hand the order number and
 * Constants.vipPrice to PayClient. When PayClient reports payment, onPaid saves the same order
 * with payResult 1; only after that second save succeeds does it set the VIP flags and close the
 * screen. FindVipActivity later relies on the stored payResult 1 to restore VIP.
 */
package com.dalsanex.quicklygrab.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.quicklygrab.Constants;
import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.model.UserOrder;
import com.dalsanex.quicklygrab.utils.DeviceUtils;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;
import com.payment.PayClient;

import java.util.UUID;

import cn.leancloud.LCException;
import cn.leancloud.callback.SaveCallback;
import cn.leancloud.convertor.ObserverBuilder;

/**
 * VIP purchase: the price from the remote config and a pay button. An order for this device is
 * saved to the cloud store, then paid; once paid, VIP is unlocked and ads are removed.
 */
public class PayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initToolbar("开通VIP");
        ((TextView) findViewById(R.id.tv_price)).setText("VIP价格：" + Constants.vipPrice + "元");
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        final UserOrder order = new UserOrder();
        order.setUdid(DeviceUtils.getAndroidId(this));
        // The current time in milliseconds followed by the first 8 characters of a random UUID;
        // e.g. millis 1234 and prefix 3f2a9c1b give 12343f2a9c1b.
        order.setOrderNumber(System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8));
        order.setPayResult(0);
        order.saveInBackground().subscribe(ObserverBuilder.buildSingleObserver(new SaveCallback() {
            @Override
            public void done(LCException e) {
                // A failed save returns here, so no payment starts for an order the store does not
                // hold.
                if (e != null) {
                    Toast.makeText(PayActivity.this, "下单失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                PayClient.pay(PayActivity.this, order.getOrderNumber(), Constants.vipPrice, new PayClient.PayCallback() {
                    @Override
                    public void onResult(boolean paid) {
                        // Any result other than paid leaves the order stored with payResult 0.
                        if (paid) {
                            onPaid(order);
                        } else {
                            Toast.makeText(PayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }));
    }

    private void onPaid(UserOrder order) {
        // Reuses the already saved object, so this save updates the same cloud record instead of
        // creating a second one.
        order.setPayResult(1);
        order.saveInBackground().subscribe(ObserverBuilder.buildSingleObserver(new SaveCallback() {
            @Override
            public void done(LCException e) {
                // On failure VIP stays locked and the screen stays open.
                if (e != null) {
                    Toast.makeText(PayActivity.this, "订单保存失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                unlockVip(PayActivity.this);
                Toast.makeText(PayActivity.this, "已开通VIP", Toast.LENGTH_SHORT).show();
                finish();
            }
        }));
    }

    /** Marks this device as a verified VIP, which also removes the ads. */
    static void unlockVip(Context context) {
        SharedPreferencesUtils.setParam(context, "is_vip", true);
        SharedPreferencesUtils.setParam(context, "is_vertify", true);
        SharedPreferencesUtils.setParam(context, "is_eraise_ad", true);
    }
}
