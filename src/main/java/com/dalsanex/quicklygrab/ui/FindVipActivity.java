/*
 * Runs a cloud store query when the button is tapped. The query looks for UserOrder records whose
 * udid is this device's ANDROID_ID and whose payResult is 1, the value PayActivity writes once
 * payment succeeds. An error, a hit and no hit each show their own toast, and a hit also sets the
 * VIP flags through PayActivity.unlockVip.
 */
package com.dalsanex.quicklygrab.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.model.UserOrder;
import com.dalsanex.quicklygrab.utils.DeviceUtils;

import java.util.List;

import cn.leancloud.LCException;
import cn.leancloud.LCQuery;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.convertor.ObserverBuilder;

/**
 * Restores VIP from this device's paid order on the cloud store.
 */
public class FindVipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_vip);
        initToolbar("找回VIP");
        findViewById(R.id.btn_find_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findVip();
            }
        });
    }

    private void findVip() {
        LCQuery<UserOrder> query = LCQuery.getQuery(UserOrder.class);
        // Orders are matched by device ID only, which is the same value PayActivity stores in
        // udid.
        query.whereEqualTo("udid", DeviceUtils.getAndroidId(this));
        query.whereEqualTo("payResult", 1);
        query.findInBackground().subscribe(ObserverBuilder.buildCollectionObserver(new FindCallback<UserOrder>() {
            @Override
            public void done(List<UserOrder> orders, LCException e) {
                if (e != null) {
                    Toast.makeText(FindVipActivity.this, "查询失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                } else if (orders != null && orders.size() > 0) {
                    PayActivity.unlockVip(FindVipActivity.this);
                    Toast.makeText(FindVipActivity.this, "已找回VIP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FindVipActivity.this, "没有找到VIP记录", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }
}
