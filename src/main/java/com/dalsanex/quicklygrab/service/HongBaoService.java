package com.dalsanex.quicklygrab.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service that the home switch turns on and off. While it is connected, each
 * "working" broadcast toggles iswork and is answered with "working2".
 */
public class HongBaoService extends AccessibilityService {
    public static boolean iswork;

    private final BroadcastReceiver mWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            iswork = !iswork;
            sendBroadcast(new Intent("working2"));
        }
    };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        registerReceiver(mWorkReceiver, new IntentFilter("working"));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        iswork = false;
        unregisterReceiver(mWorkReceiver);
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
