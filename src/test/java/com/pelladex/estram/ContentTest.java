/*
 * Robolectric tests for the content screens. Each test writes JSON files and small one-colour PNGs
 * into a temporary folder, then launches MainActivity through TestApp with that folder as the
 * content root. It moves between screens with clicks and checks list text, WebView data and image
 * pixel colours. TestApp.settle runs between an action and the checks that depend on it. The image
 * and sight helpers are reused by the other test classes.
 */
package com.pelladex.estram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.sections.info.NewsFragment;
import com.pelladex.estram.sections.sights.SightContentFragment;
import com.pelladex.estram.stubs.OperatorServer;
import com.pelladex.estram.widgets.gallery.PhotosFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The content jobs, each read from the server stand-in on data the test made. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * A fresh folder for each test, so files written by one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes an 8 by 8 PNG filled with one colour at name under content, creating any missing
     * folders. The color helper later reads pixel 0,0 back, so each test gives its images
     * different colours to tell which image a page shows.
     */
    static void image(File content, String name, int color) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(content, name);
        file.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Builds one sight as JSON text with the tr name and the en name. photos goes in raw between
     * the array brackets, so callers pass quoted paths joined by commas, or an empty string for
     * none. Every number is written as a quoted string.
     */
    static String sight(int id, String tr, String en, String photos) {
        return "{\"poi_id\":\"" + id + "\",\"poi_name\":\"" + tr + "\",\"poi_name_en\":\"" + en + "\",\"poi_description\":\"<p>" + tr
                + " metni</p>\",\"poi_description_en\":\"<p>About " + en + "</p>\",\"longitude\":\"30.5\",\"latitude\":\"39.7\","
                + "\"sort_order\":\"1\",\"photo\":[" + photos + "],\"update_date\":\"2026-01-01 00:00:00\"}";
    }

    /** Swipes the pager to the position and returns the page it then shows. */
    static View page(ViewPager pager, int position) throws Exception {
        // Without smooth scrolling the pager jumps straight to the page, and settle lets layout
        // run before any offsets are read.
        pager.setCurrentItem(position, false);
        TestApp.settle();
        // Children are matched by horizontal offset, not by index: an adapter such as
        // MyPagerAdapter adds pages at index 0, so child order need not follow position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** The text a WebView shows of the data it was last given: base64 decoded, else read as a data URL, which ends at a '#'. */
    static String shown(WebView webView) throws Exception {
        org.robolectric.shadows.ShadowWebView.LoadData load = shadowOf(webView).getLastLoadData();
        // With no '#' in the data, the split leaves the whole string as element 0. URLDecoder
        // would also turn a '+' into a space; none of the texts checked here contain one.
        return "base64".equals(load.encoding) ? new String(android.util.Base64.decode(load.data, 0), "UTF-8")
                : java.net.URLDecoder.decode(load.data.split("#")[0], "UTF-8");
    }

    static int color(View imageView) {
        // Fails with an exception if the view's drawable is not a BitmapDrawable yet, so callers
        // settle before reading the colour.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * The tr qualifier runs the test in Turkish, so the list and the page show the tr names rather
     * than the en ones.
     */
    @Test
    @Config(qualifiers = "tr")
    public void sightsListThePageAndTheGalleryAtTheTappedPhoto() throws Exception {
        File content = folder.getRoot();
        image(content, "img/s1.png", 0xFF0000FF);
        image(content, "img/s2.png", 0xFF00FF00);
        // The first sight gets two photos and a description with an added '%' and '#'. Passed to
        // the WebView unescaped, these would be read as an escape and the start of a fragment. The
        // second sight has no photos.
        TestApp.write(content, "poiler.json", "[" + sight(1, "Kule", "Tower", "\"img/s1.png\",\"img/s2.png\"").replace("metni", "metni %50 #1") + ","
                + sight(2, "Köprü", "Bridge", "") + "]");
        MainActivity activity = TestApp.launch(content);

        ListView list = (ListView) activity.findViewById(R.id.list_view);
        assertEquals("Kule\nKöprü\n", TestApp.text(list));
        // Row 0 is Kule, the first row listed.
        list.getChildAt(0).performClick();
        TestApp.settle();
        SightContentFragment page = (SightContentFragment) TestApp.screen(activity, "TAB_SIGHTS");
        assertTrue(TestApp.text(page.getView()).contains("Kule"));
        assertTrue(shown((WebView) page.getView().findViewById(R.id.wv)).contains("<p>Kule metni %50 #1</p>"));
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.vp);
        assertEquals(2, pager.getAdapter().getCount());
        // With two photos, the page indicator is expected to be visible.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.page_indicator).getVisibility());

        // Tapping the second photo opens the gallery in the same tab, already at item 1; its page
        // 1 must show the second image's colour.
        page(pager, 1).performClick();
        TestApp.settle();
        PhotosFragment gallery = (PhotosFragment) TestApp.screen(activity, "TAB_SIGHTS");
        ViewPager galleryPager = (ViewPager) gallery.getView().findViewById(R.id.gallery_view_pager);
        assertEquals(1, galleryPager.getCurrentItem());
        assertEquals(0xFF00FF00, color(page(galleryPager, 1)));
    }

    @Test
    public void imagesComeFromTheServerOnceThenFromTheCache() throws Exception {
        File content = folder.getRoot();
        image(content, "img/once.png", 0xFFFF0000);
        TestApp.write(content, "poiler.json", "[" + sight(1, "Kule", "Tower", "\"img/once.png\"") + "]");
        MainActivity activity = TestApp.launch(content);
        // The same sight is opened twice, going back each time, and its photo must show the same
        // colour on both passes.
        for (int shown = 0; shown < 2; shown++) {
            ((ListView) activity.findViewById(R.id.list_view)).getChildAt(0).performClick();
            TestApp.settle();
            ViewPager pager = (ViewPager) TestApp.screen(activity, "TAB_SIGHTS").getView().findViewById(R.id.vp);
            assertEquals(0xFFFF0000, color(page(pager, 0)));
            TestApp.back(activity);
        }
        // The server must have seen the image path exactly once, so the second display has to come
        // from the cache rather than from a new download.
        assertEquals(1, java.util.Collections.frequency(OperatorServer.requests, "/ios/estram/img/once.png"));
    }

    @Test
    public void newsListTheHighestSortOrderFirstAndANewsPage() throws Exception {
        File content = folder.getRoot();
        image(content, "img/n.png", 0xFF123456);
        // The news item with sort order 1 is written first and the one with sort order 5 second,
        // yet the list must show the higher sort order first. The tr descriptions are empty, and
        // the default locale reads the en fields.
        TestApp.write(content, "news.json", "[{\"html_name\":\"a\",\"html_name_en\":\"Older\",\"html_description\":\"\","
                + "\"html_description_en\":\"<p>old</p>\",\"photo\":[],\"sort_order\":\"1\"},"
                + "{\"html_name\":\"b\",\"html_name_en\":\"Newer\",\"html_description\":\"\",\"html_description_en\":\"<p>Fresh news: 20% off #2</p>\","
                + "\"photo\":[\"img/n.png\"],\"sort_order\":\"5\"}]");
        // The controller is kept so the activity can be recreated later in the test.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = TestApp.launch(content, null);
        MainActivity activity = controller.get();
        // Tab 4 leads to the screen whose items include text_news; TestApp.screen later finds that
        // screen's fragment under TAB_INFO.
        TestApp.clickTab(activity, 4);
        TestApp.click(activity, R.id.text_news);

        ListView list = (ListView) activity.findViewById(R.id.list_view);
        assertEquals("Newer\nOlder\n", TestApp.text(list));
        // The click goes to the row's title view, not to the row itself.
        list.getChildAt(0).findViewById(R.id.title_text).performClick();
        TestApp.settle();
        for (int shown = 0; shown < 2; shown++) {
            if (shown == 1) {
                // A rotation: the news shows again as it was.
                activity = TestApp.recreate(controller);
            }
            // The fragment is looked up again on each pass, because after the recreate the earlier
            // fragment and its views belong to the destroyed activity.
            NewsFragment news = (NewsFragment) TestApp.screen(activity, "TAB_INFO");
            assertTrue(TestApp.text(news.getView()).contains("Newer"));
            assertTrue(shown((WebView) news.getView().findViewById(R.id.wv)).contains("<p>Fresh news: 20% off #2</p>"));
            ViewPager pager = (ViewPager) news.getView().findViewById(R.id.vp);
            assertEquals(0xFF123456, color(page(pager, 0)));
        }
    }

    @Test
    public void pricingListsThePricesUnderTheNewestUpdateDate() throws Exception {
        File content = folder.getRoot();
        // Four prices. The first has an update date that cannot be parsed as a date, and the other
        // three are in no date order. The header must show the latest of the parsable dates, day
        // first with slashes. The rows keep file order and show each en description above its
        // price text unchanged, decimal comma included.
        TestApp.write(content, "fiyatlar.json", "["
                + "{\"price\":\"0,50\",\"price_description\":\"Kart\",\"price_description_en\":\"Card\",\"update_date\":\"soon\"},"
                + "{\"price\":\"3,00\",\"price_description\":\"Tam\",\"price_description_en\":\"Adult\",\"update_date\":\"2026-03-01 08:00:00\"},"
                + "{\"price\":\"1,50\",\"price_description\":\"Indirimli\",\"price_description_en\":\"Reduced\",\"update_date\":\"2026-05-03 08:00:00\"},"
                + "{\"price\":\"9,00\",\"price_description\":\"Gun\",\"price_description_en\":\"Day\",\"update_date\":\"2026-02-03 08:00:00\"}]");
        MainActivity activity = TestApp.launch(content);
        TestApp.clickTab(activity, 4);
        TestApp.click(activity, R.id.text_pricing);

        assertEquals("Last update:\n03/05/2026\nCard\n0,50\nAdult\n3,00\nReduced\n1,50\nDay\n9,00\n",
                TestApp.text(activity.findViewById(R.id.list_view)));
    }

    @Test
    public void pagesShowTheirDescriptionAndTheScheduleItsDate() throws Exception {
        File content = folder.getRoot();
        // Paired with items by index: each page name is both the file written and the info item
        // that opens it.
        String[] pages = {"rules", "schedule", "faq", "about"};
        int[] items = {R.id.text_travel_rules, R.id.text_departure_times, R.id.text_frequently_asked_questions, R.id.text_about_estram};
        for (String page : pages) {
            // The file path names the content the app is expected to ask for, as the request check
            // at the end shows for schedule.
            TestApp.write(content, "htmlContent/" + page + ".json", "[{\"html_description\":\"tr " + page
                    + "\",\"html_description_en\":\"en " + page + "\",\"update_date\":\"2026-07-08 10:00:00\"}]");
        }
        MainActivity activity = TestApp.launch(content);
        TestApp.clickTab(activity, 4);
        for (int i = 0; i < pages.length; i++) {
            TestApp.click(activity, items[i]);
            View page = TestApp.screen(activity, "TAB_INFO").getView();
            // The default locale loads the en description, which arrives through
            // loadDataWithBaseURL.
            assertEquals("en " + pages[i], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
            // Only the schedule shows its header with the update date, printed day first; every
            // other page leaves the date text empty.
            assertEquals(pages[i].equals("schedule"), page.findViewById(R.id.pricing_header_root).isShown());
            assertEquals(pages[i].equals("schedule") ? "08/07/2026" : "",
                    ((android.widget.TextView) page.findViewById(R.id.tv_update_date)).getText().toString());
            // Back returns to the info list so the next item can be clicked.
            TestApp.back(activity);
        }
        assertTrue(OperatorServer.requests.contains("/ios/estram/htmlContent/?content=schedule"));
    }

    @Test
    public void photosShowTheGalleryBySortOrder() throws Exception {
        File content = folder.getRoot();
        image(content, "img/g1.png", 0xFF0000AA);
        image(content, "img/g2.png", 0xFF00AA00);
        // The image with sort order 10 comes first in the file and the one with " 2", leading
        // space included, comes second. The pager must still show the lower sort order first.
        TestApp.write(content, "gallery.json", "[{\"photo_id\":\"2\",\"image\":\"img/g2.png\",\"sort_order\":\"10\",\"update_date\":\"x\"},"
                + "{\"photo_id\":\"1\",\"image\":\"img/g1.png\",\"sort_order\":\" 2\",\"update_date\":\"x\"}]");
        org.robolectric.android.controller.ActivityController<MainActivity> controller = TestApp.launch(content, null);
        TestApp.clickTab(controller.get(), 4);
        // hold is called before the photos are requested, so the load is still pending when the
        // activity is recreated, and release lets it finish only after that.
        TestApp.hold();
        TestApp.click(controller.get(), R.id.text_photos);
        // The loading dialog that belongs to the first activity; after the recreate it must no
        // longer be showing.
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A rotation while the photos load: their dialog goes with the old activity, and the new one shows them.
        MainActivity activity = TestApp.recreate(controller);
        assertFalse(loading.isShowing());
        TestApp.release();

        // Read from the new activity, which must get the result of the load that the old one
        // started.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.gallery_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0xFF0000AA, color(page(pager, 0)));
        assertEquals(0xFF00AA00, color(page(pager, 1)));
    }

    @Test
    public void notificationsShowEachTimeStampAndMessage() throws Exception {
        File content = folder.getRoot();
        // Two pushes written oldest first. The list must show the newest first, time stamp above
        // message, with the bold tags gone from the message text.
        TestApp.write(content, "push.json", "[{\"push_id\":\"1\",\"push_message\":\"Old one\",\"push_action\":\"\",\"push_timestamp\":\"2026-01-01 10:00\"},"
                + "{\"push_id\":\"2\",\"push_message\":\"<b>New</b> one\",\"push_action\":\"\",\"push_timestamp\":\"2026-02-01 10:00\"}]");
        MainActivity activity = TestApp.launch(content);
        TestApp.clickTab(activity, 4);
        TestApp.click(activity, R.id.text_notifications);

        assertEquals("2026-02-01 10:00\nNew one\n2026-01-01 10:00\nOld one\n", TestApp.text(activity.findViewById(R.id.list_view)));
    }
}
