/*
 * Opens an app-store page named by a string resource, choosing Amazon, an alternate store or
 * Google Play from what MarketLauncher reports. It logs the opened URI as a Market analytics
 * event.
 */
package com.Renrolix.radio.habibullahapp;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1589781295_b556427b94 {
    public void runIntent(Context context) {
        // The application context is used only to read the resource; the caller's context launches
        // the store and shows the toast.
        Context appContext = context.getApplicationContext();
        String sublink = appContext.getResources().getString(R.string.Googleplay_1589781295_b556427b94_sublink);
        if (MarketLauncher.isAmazonDevice()) {
            String appId = MarketLauncher.resolveAmazonId(sublink);
            // An empty id means the sublink could not be resolved for Amazon, so only a toast is
            // shown and nothing is logged.
            if (appId.length() > 0) {
                String strUri = "amzn://apps/" + appId;
                MarketLauncher.openMarketOrFallback(context, strUri, "http://www.amazon.com/gp/mas/dl/" + appId);
                Analytics.logEvent("Market", strUri, null);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketLauncher.isAlternateStore()) {
            String appId = MarketLauncher.resolveAlternateId(context, sublink);
            // With a null or empty id on an alternate store, nothing is opened, shown or logged.
            if (appId != null && !appId.equals("")) {
                MarketLauncher.openMarketOrFallback(context, appId, appId);
                Analytics.logEvent("Market", appId, null);
            }
        } else {
            String strUri = "market://" + sublink;
            String fallbackUri = (sublink.startsWith("details?") || sublink.startsWith("developer?"))
                    ? "http://play.google.com/store/apps/" + sublink
                    : sublink.startsWith("dev?")
                    ? "https://play.google.com/store/apps/" + sublink
                    : "http://play.google.com/store/" + sublink;
            MarketLauncher.openMarketOrFallback(context, strUri, fallbackUri);
            Analytics.logEvent("Market", strUri, null);
        }
    }
}
