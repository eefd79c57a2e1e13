package com.dalsanex.quicklygrab;

/**
 * Robolectric runs this in place of GrabApplication: it starts the LeanCloud server replacement
 * first, so that GrabApplication points the app at it.
 */
public class TestGrabApplication extends GrabApplication {
    @Override
    public void onCreate() {
        TestSupport.server();
        super.onCreate();
    }
}
