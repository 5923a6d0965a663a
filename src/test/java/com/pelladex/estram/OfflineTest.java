/*
 * Checks what MainActivity shows and caches with and without a connection. Each test writes
 * backend content into a fresh folder, sets the shadowed connectivity through TestApp and launches
 * the activity. It then reads the list or web view text and looks for the cache file that
 * JSONOperations names after each content URL in the activity's cache directory. Content is
 * written before the launch that serves it, and each launch is torn down before the next one
 * starts.
 */
package com.pelladex.estram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.HelperStaticMethods;
import com.pelladex.estram.helper.JSONOperations;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.stubs.OperatorServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Launches without a connection, and the cache that the launches with one keep up to date. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the existence of this file is checked, never its contents.
     */
    static File cache(MainActivity activity, String url) {
        return new File(activity.getCacheDir(), JSONOperations.generateCacheFileName(url));
    }

    /**
     * Reads the HTML last loaded into web_view before going back, so consecutive calls each find
     * their own item.
     */
    static String page(MainActivity activity, int item) throws Exception {
        TestApp.click(activity, item);
        String shown = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        TestApp.back(activity);
        return shown;
    }

    @Test
    public void aFirstLaunchWithoutConnectionShowsAndCachesTheBundledCopies() throws Exception {
        TestApp.goOffline();
        MainActivity activity = TestApp.launch(folder.getRoot());

        assertEquals("Clock Tower\nOld Bazaar\n", TestApp.text(activity.findViewById(R.id.list_view)));
        assertTrue(cache(activity, Constants.urlsights).exists());
        // An asset name with no bundled copy gives null.
        assertNull(HelperStaticMethods.readFileFromAssets("none.json", "http://backend.example/none"));
        // Index 4 is the fifth tab, labelled Info.
        TestApp.clickTab(activity, 4);
        assertEquals("<p>Validate your ticket.</p>", page(activity, R.id.text_travel_rules));
        assertEquals("<p>Where do I get a card? At a sale point.</p>", page(activity, R.id.text_frequently_asked_questions));
        assertEquals("<p>The city tram operator.</p>", page(activity, R.id.text_about_estram));
    }

    @Test
    public void aLaterLaunchWithoutConnectionShowsTheCachedCopy() throws Exception {
        File content = folder.getRoot();
        TestApp.write(content, "poiler.json", "[" + ContentTest.sight(1, "Kule", "Tower", "") + "]");
        TestApp.write(content, "fiyatlar.json", "[{\"price\":\"7\",\"price_description\":\"T\",\"price_description_en\":\"Adult\","
                + "\"update_date\":\"2026-03-01 08:00:00\"}]");
        TestApp.goOffline();
        TestApp.launch(content, null).pause().stop().destroy();
        TestApp.goOnline();
        ActivityController<MainActivity> online = TestApp.launch(content, null);
        TestApp.clickTab(online.get(), 4);
        // Opening pricing while online fetches the served prices, and that is what caches them for
        // the offline launch below.
        TestApp.click(online.get(), R.id.text_pricing);
        online.pause().stop().destroy();

        TestApp.goOffline();
        MainActivity activity = TestApp.launch(content);
        assertEquals("Tower\n", TestApp.text(activity.findViewById(R.id.list_view)));
        TestApp.clickTab(activity, 4);
        TestApp.click(activity, R.id.text_pricing);
        assertTrue(TestApp.text(activity.findViewById(R.id.list_view)).contains("Adult\n7\n"));
        // The latest toast is the warning that the shown data may be out of date.
        assertEquals(activity.getString(R.string.no_internet_connection_data_may_not_be_up_to_date), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLaunchWithConnectionClearsTheCacheOfEachContentWithDeletes() throws Exception {
        File content = folder.getRoot();
        TestApp.write(content, "fiyatlar.json", "[]");
        TestApp.write(content, "htmlContent/faq.json", "[{\"html_description\":\"\",\"html_description_en\":\"q\"}]");
        ActivityController<MainActivity> first = TestApp.launch(content, null);
        TestApp.clickTab(first.get(), 4);
        TestApp.click(first.get(), R.id.text_pricing);
        TestApp.back(first.get());
        TestApp.click(first.get(), R.id.text_frequently_asked_questions);
        first.pause().stop().destroy();
        // The destroyed activity still gives the app's cache directory, the same one the next
        // launch uses.
        assertTrue(cache(first.get(), Constants.priceUrl).exists());

        TestApp.write(content, "deletes/fiyatlar.json", "[4]");
        MainActivity activity = TestApp.launch(content);
        assertFalse(cache(activity, Constants.priceUrl).exists());
        assertTrue(cache(activity, Constants.faqUrl).exists());
        // The launches ask the server for the delete list of each of these nine contents, whether
        // or not anything was served for it.
        for (String deleted : new String[] {"poiler/deletes.php", "htmlContent/?content=news/deletes.php", "istasyonlar/deletes.php",
                "gallery/deletes.php", "htmlContent/?content=rules/deletes.php", "htmlContent/?content=emergency/deletes.php",
                "htmlContent/?content=faq/deletes.php", "htmlContent/?content=about/deletes.php", "fiyatlar/deletes.php"}) {
            assertTrue(deleted, OperatorServer.requests.contains("/ios/tram/" + deleted));
        }
    }
}
