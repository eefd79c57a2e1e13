/*
 * Stand-in for the ad SDK (an ad service that cannot be had here): only the members that the app
 * calls. It serves no ad: every load reports failure through its listener.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
