/*
 * Stand-in for the Weibo SDK (a sign-in and share service that cannot be had here): only the
 * members that the app calls. It refuses every sign-in and says so through the listener.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
