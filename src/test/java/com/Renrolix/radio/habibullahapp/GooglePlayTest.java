package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensTheStoreAppWhenOneAnswersTheMarketUri() {
        // The intent must equal the one runIntent builds, because the shadow package manager
        // matches resolve info against this exact intent.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Renrolix.radio.habibullahapp"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Main";
        // With a ResolveInfo registered for the market intent, the package manager reports a
        // handler, which steers runIntent onto the market URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);

        new Googleplay_1589781295_b556427b94().runIntent(app);

        assertEquals(market.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void fallsBackToTheWebPageWhenNoStoreAppAnswers() {
        // No ResolveInfo is registered in this test, so resolving the market URI finds nothing and
        // the web URL is expected instead.
        new Googleplay_1589781295_b556427b94().runIntent(app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.Renrolix.radio.habibullahapp",
                started.getDataString());
    }

    @Test
    public void opensTheGalaxyStoreOnASamsungDevice() {
        // ShadowBuild changes Build.MANUFACTURER for this test only; Robolectric resets it between
        // tests, so the other two cases see the default manufacturer.
        ShadowBuild.setManufacturer("samsung");

        new Googleplay_1589781295_b556427b94().runIntent(app);

        assertEquals("samsungapps://ProductDetail/com.Renrolix.radio.habibullahapp",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
