package com.Renrolix.radio.habibullahapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * The base of the station screens: it lays out the screen through {@link #setContentView()}, sets up the
 * support Toolbar (R.id.toolbar, themed by R.attr.toolbar_theme in the layout) with its title and the Up
 * arrow to the parent screen, and calls the delayed ad and toolbar-swatch hooks once the screen is created.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    private final Handler handler = new Handler();

    private final Runnable delayedStart = new Runnable() {
        @Override
        public void run() {
            // No toolbar image is loaded, so there is never a swatch: -1 for both colours.
            onToolbarSwatchReady(-1, -1);
            onDelayedAdLoad();
        }
    };

    /** Tells whether the parent screen named by {@link #getParentClassNamesArray()} can be started. */
    public static class ParentChecker {
        /**
         * @param activity the screen whose parent is looked for
         * @param style    the navigation style the screens pass ("material"); the check does not depend on it
         * @return true when one of the parent classes resolves to an activity of this package
         */
        public boolean isReachable(AndromoActivity activity, String style) {
            return findParent(activity) != null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (isToolbarEnabled()) {
                setSupportActionBar(toolbar);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
                }
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
        Analytics.logEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
        handler.post(delayedStart);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedStart);
        super.onDestroy();
    }

    /** Lays out the screen with setContentView(int). */
    protected abstract void setContentView();

    /** The class names of the parent screens, the first one that resolves being the Up target. */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected boolean isToolbarEnabled() {
        return true;
    }

    /** The screens are list screens, not detail screens. */
    protected boolean isDetailActivity() {
        return false;
    }

    /** Whether the screen colours the window itself; the screens leave the theme's colours. */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * The toolbar colours: {@code dark} for backgrounds and {@code light} for icons and text, -1 meaning none.
     */
    protected void onToolbarSwatchReady(int dark, int light) {
    }

    /** Called once after the screen is created, for the screen to load its banner ad. */
    public void onDelayedAdLoad() {
    }

    /**
     * The screens' {@code onCreateOptionsMenu(Menu)} ends here, after inflating their own items.
     *
     * @param show whether the menu is shown
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean show) {
        return super.onCreateOptionsMenu(menu) && show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent parent = findParent(this);
            if (parent != null) {
                startActivity(parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** Leaving the app by Home ends this screen. */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }

    /** The intent of the first parent screen that resolves in this package, or null. */
    private static Intent findParent(AndromoActivity activity) {
        for (String name : activity.getParentClassNamesArray()) {
            Intent intent = new Intent().setClassName(activity, name);
            if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                return intent;
            }
        }
        return null;
    }
}
