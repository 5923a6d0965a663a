package com.pelladex.estram;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.stubs.OperatorServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as a device would, against the server stand-in, and waits for its background work. */
public final class TestApp {

    private TestApp() {
    }

    /** Serves the folder, then starts MainActivity in a fresh process state with the given launch intent. */
    public static ActivityController<MainActivity> launch(File content, Intent intent) throws Exception {
        OperatorServer.serve(content);
        held = null;
        MainActivity.firstTime = false;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        showTabBar(controller.get());
        settle();
        return controller;
    }

    public static MainActivity launch(File content) throws Exception {
        return launch(content, null).get();
    }

    /**
     * Robolectric's TabHost shadow adds each tab indicator to the TabHost instead of its TabWidget;
     * this puts them where a device has them, so that they show and take clicks.
     */
    static void showTabBar(MainActivity activity) {
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        TabWidget tabs = tabHost.getTabWidget();
        if (tabs.getTabCount() > 0) {
            return;
        }
        List<View> indicators = new ArrayList<View>();
        for (int i = 0; i < tabHost.getChildCount(); i++) {
            if (tabHost.getChildAt(i) instanceof TextView) {
                indicators.add(tabHost.getChildAt(i));
            }
        }
        for (View indicator : indicators) {
            tabHost.removeView(indicator);
            // The FrameLayout dropped the indicator's weight; a TabWidget gives each an equal share.
            indicator.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabs.addView(indicator);
        }
    }

    /** Takes the device off every network. */
    public static void goOffline() {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    public static void goOnline() {
        org.robolectric.shadows.ShadowConnectivityManager.reset();
    }

    /** The background tasks held since hold(), or null when tasks run as they start. */
    private static List<Runnable> held;

    /** Holds the background tasks that start from now on, so that a step can come while they still run. */
    public static void hold() {
        held = new ArrayList<Runnable>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held tasks, as a device would have, and lets their results reach the screen. */
    public static void release() throws Exception {
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }
        held = null;
        settle();
    }

    /** Recreates the activity, as a rotation does, and returns the new one once its work has run. */
    public static MainActivity recreate(ActivityController<MainActivity> controller) throws Exception {
        controller.recreate();
        showTabBar(controller.get());
        settle();
        return controller.get();
    }

    /** Lets background tasks run and their results reach the screen: at least 0.6 s, and while a progress dialog shows unless tasks are held. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        for (int i = 0; i < 15 || held == null && loading() && System.currentTimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(40);
        }
    }

    /** The alert dialogs on screen, oldest first, progress dialogs left out. */
    public static List<android.app.AlertDialog> shownAlerts() {
        List<android.app.AlertDialog> alerts = new ArrayList<android.app.AlertDialog>();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)) {
                alerts.add((android.app.AlertDialog) dialog);
            }
        }
        return alerts;
    }

    private static boolean loading() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Selects a tab by clicking its indicator, as a person would. */
    public static void clickTab(MainActivity activity, int index) throws Exception {
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        tabHost.getTabWidget().getChildTabViewAt(index).performClick();
        settle();
    }

    /** Clicks the view with the given id on the screen, as a person would, and lets its work run. */
    public static void click(MainActivity activity, int id) throws Exception {
        clickView(activity.findViewById(id));
    }

    public static void clickView(View view) throws Exception {
        view.performClick();
        settle();
    }

    public static void back(MainActivity activity) throws Exception {
        activity.onBackPressed();
        settle();
    }

    /** The screen shown inside a tab, such as "TAB_INFO". */
    public static android.support.v4.app.Fragment screen(MainActivity activity, String tab) {
        return activity.getSupportFragmentManager().findFragmentByTag(tab).getChildFragmentManager()
                .findFragmentById(R.id.frag_container);
    }

    /** All text the view shows, its children's included, a line each. */
    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    public static void write(File folder, String path, String body) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }
}
