package com.Renrolix.radio.habibullahapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/** Opens the app's page in the store that the device has: Amazon's, Samsung's or Google Play. */
final class MarketLauncher {
    private static final String ID_PARAMETER = "id=";

    private MarketLauncher() {
    }

    static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The Amazon path of the package named by the sublink ("details?id=PACKAGE"), or "" when it names none. */
    static String resolveAmazonId(String sublink) {
        String packageName = packageName(sublink);
        return packageName.length() > 0 ? "android?p=" + packageName : "";
    }

    static boolean isAlternateStore() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The Galaxy Store URI of the package named by the sublink, or null when it names none. */
    static String resolveAlternateId(Context context, String sublink) {
        String packageName = packageName(sublink);
        return packageName.length() > 0 ? "samsungapps://ProductDetail/" + packageName : null;
    }

    /** Views the market URI; when no store app answers it, views the web page instead. */
    static void openMarketOrFallback(Context context, String marketUri, String fallbackUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(fallbackUri));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }
    }

    private static String packageName(String sublink) {
        int start = sublink.indexOf(ID_PARAMETER);
        if (start < 0) {
            return "";
        }
        int end = sublink.indexOf('&', start);
        return sublink.substring(start + ID_PARAMETER.length(), end < 0 ? sublink.length() : end);
    }
}
