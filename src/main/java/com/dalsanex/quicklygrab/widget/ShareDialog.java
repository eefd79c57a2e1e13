/*
 * Shows a light-themed list dialog with one share target and a cancel button. Picking the item
 * starts WeiboShareActivity with the ShareInfo's title, content and link as extras. The item
 * callback does not look at the chosen position or text.
 */
package com.dalsanex.quicklygrab.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dalsanex.quicklygrab.model.ShareInfo;
import com.dalsanex.quicklygrab.ui.WeiboShareActivity;

/**
 * Offers the share targets the app has (Weibo) and opens the chosen one with the ShareInfo.
 */
public class ShareDialog {

    public static void showShareDialog(final ShareInfo shareInfo, final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title("分享到")
                .theme(Theme.LIGHT)
                .items("新浪微博")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The ShareInfo getters are read when the item is picked, not when the
                        // dialog is built, so changes made to shareInfo in between are what get
                        // shared.
                        Intent intent = new Intent(activity, WeiboShareActivity.class);
                        intent.putExtra(WeiboShareActivity.TITLE, shareInfo.getTitle());
                        intent.putExtra(WeiboShareActivity.CONTENT, shareInfo.getContent());
                        intent.putExtra(WeiboShareActivity.LINK, shareInfo.getLink());
                        activity.startActivity(intent);
                    }
                })
                .negativeText("取消")
                .build().show();
    }
}
