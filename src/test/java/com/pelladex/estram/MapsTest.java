/*
 * Robolectric tests for the map screens and for the screens that hand off to other apps. The map
 * under map_frag_container renders as text: a TextView whose lines record what was done to it,
 * such as "marker shown: title | snippet at lat,lng", "camera:", "info window:" and "polyline
 * shown:", and the tests search that text. Location is granted and the network provider enabled
 * before each test, and the fix helper then feeds positions through the LocationManager shadow.
 * Several tests end with TestApp.recreate to check that a rotation leaves exactly one map with the
 * same content.
 */
package com.pelladex.estram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.sections.info.InfoFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The map screens, read through what the map stand-in shows, and the screens that open other apps. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in locationOn rather than at declaration, because the rule's folder exists only once the
     * test has started.
     */
    private File content;

    @Before
    public void locationOn() {
        content = folder.getRoot();
        // Both location permissions are granted, so the map screens never stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The screens are tested on the network provider; the provider-off test turns it off again
        // before launching.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A location fix from the network provider, as a device would give it. */
    static void fix(double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the location to listeners registered on the LocationManager, and
        // settle then lets the screen react.
        shadowOf(locationManager()).simulateLocation(location);
        TestApp.settle();
    }

    /** What the map on the screen shows. */
    static String map(MainActivity activity) {
        View view = activity.findViewById(R.id.map_frag_container);
        // Descends through first children until it reaches a TextView. A container whose first
        // child is neither a ViewGroup nor a TextView would throw ClassCastException.
        while (!(view instanceof TextView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return ((TextView) view).getText().toString();
    }

    /** How many maps the screen stacks. */
    static int maps(MainActivity activity) {
        // Counts direct children, so a recreate that added a second map instead of replacing the
        // first would show 2.
        return ((ViewGroup) activity.findViewById(R.id.map_frag_container)).getChildCount();
    }

    /** Presses a button of the alert dialog on screen. */
    static void press(int button) throws Exception {
        java.util.List<AlertDialog> alerts = TestApp.shownAlerts();
        // Presses the button on the last alert in TestApp.shownAlerts's order.
        alerts.get(alerts.size() - 1).getButton(button).performClick();
        TestApp.settle();
    }

    static int count(String text, String line) {
        // Splitting with limit -1 keeps trailing empty strings, so an occurrence at the very end
        // still counts. For "a|b|" and "|", the split gives a, b and an empty string, so the count
        // is 3 - 1 = 2. Pattern.quote makes line literal, so '|' is not read as regex syntax.
        return text.split(java.util.regex.Pattern.quote(line), -1).length - 1;
    }

    static Intent started(MainActivity activity) {
        // Consumes the next started intent, so a later call sees a newer one; it returns null when
        // nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        TestApp.settle();
    }

    @Test
    public void buyAndLoadShowsItsPointsByCategoryAndTheNearestShownOne() throws Exception {
        // Three points: one of type dolum, one of type bilet and one of another type, which must
        // not appear at all. The descriptions hold HTML that the markers must show as plain text.
        TestApp.write(content, "noktalar.json", "["
                + "{\"center_id\":\"1\",\"type\":\"dolum\",\"center_name\":\"Kiosk\",\"center_description\":\"<b>Load</b> here\",\"latitude\":\"39.77\",\"longitude\":\"30.52\",\"sort_order\":\"1\",\"update_date\":\"x\"},"
                + "{\"center_id\":\"2\",\"type\":\"bilet\",\"center_name\":\"Office\",\"center_description\":\"Buy\",\"latitude\":\"39.79\",\"longitude\":\"30.50\",\"sort_order\":\"2\",\"update_date\":\"x\"},"
                + "{\"center_id\":\"3\",\"type\":\"other\",\"center_name\":\"Desk\",\"center_description\":\"-\",\"latitude\":\"39.70\",\"longitude\":\"30.40\",\"sort_order\":\"3\",\"update_date\":\"x\"}]");
        ActivityController<MainActivity> controller = TestApp.launch(content, null);
        MainActivity activity = controller.get();
        TestApp.hold();
        TestApp.clickTab(activity, 2);
        // The buy category turned off and on again while the points still load.
        TestApp.click(activity, R.id.second_tgl_btn);
        // hold is still in effect, so both toggles land while the points are loading; after
        // release, both categories must be shown.
        TestApp.click(activity, R.id.second_tgl_btn);
        TestApp.release();
        String map = map(activity);
        assertTrue(map, map.contains("marker shown: Kiosk | Load here at 39.77,30.52 icon dolum"));
        // The longitude written as 30.50 appears as 30.5, the double's own text form.
        assertTrue(map, map.contains("marker shown: Office | Buy at 39.79,30.5 icon satis"));
        assertFalse(map, map.contains("Desk"));

        // A position next to Office moves the camera to Office at zoom 13 and opens Office's info
        // window, because it is the nearest shown point.
        fix(39.789, 30.501);
        assertTrue(map(activity), map(activity).contains("camera: 39.79,30.5 zoom 13.0\n"));
        assertTrue(map(activity), map(activity).contains("info window: Office | Buy"));

        // Hiding the bilet category hides Office and moves the info window to Kiosk, the nearest
        // point still shown.
        TestApp.click(activity, R.id.second_tgl_btn);
        assertTrue(map(activity), map(activity).contains("marker hidden: Office"));
        assertTrue(map(activity), map(activity).contains("info window: Kiosk | Load here"));
        TestApp.click(activity, R.id.first_tgl_btn);
        // With both categories off, the animate button gives a toast, and the camera goes to a
        // fixed position rather than to a point.
        TestApp.click(activity, R.id.animate_button);
        assertEquals(activity.getString(R.string.no_sale_point_category_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(map(activity), map(activity).contains("camera: 39.775174,30.517926 zoom"));
        TestApp.click(activity, R.id.second_tgl_btn);
        assertTrue(map(activity), map(activity).contains("marker shown: Office"));

        // After the recreate, the new activity must hold one map and show the Kiosk marker.
        activity = TestApp.recreate(controller);
        assertEquals(1, maps(activity));
        assertTrue(map(activity), map(activity).contains("marker shown: Kiosk"));
    }

    @Test
    public void buyAndLoadOffersTheLocationSettingsWhenTheNetworkProviderIsOff() throws Exception {
        // The provider is turned off before launch, so opening the map tab offers the location
        // settings in an alert, and its positive button opens them.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = TestApp.launch(content);
        TestApp.clickTab(activity, 2);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(activity).getAction());
    }

    @Test
    public void tramShowsAMarkerForEachStation() throws Exception {
        // Two stations without descriptions, so each marker's snippet reads null.
        TestApp.write(content, "istasyonlar.json", "[{\"name\":\"Opera\",\"latitude\":\"39.775\",\"longitude\":\"30.518\"},"
                + "{\"name\":\"Stadium\",\"latitude\":\"39.769\",\"longitude\":\"30.526\"}]");
        ActivityController<MainActivity> controller = TestApp.launch(content, null);
        TestApp.clickTab(controller.get(), 3);
        String map = map(controller.get());
        assertEquals(map, 2, count(map, "marker shown: "));
        assertTrue(map, map.contains("marker shown: Opera | null at 39.775,30.518"));
        assertTrue(map, map.contains("marker shown: Stadium | null at 39.769,30.526"));

        // The recreated screen must still have one map with two markers, not four.
        MainActivity activity = TestApp.recreate(controller);
        assertEquals(1, maps(activity));
        assertEquals(map(activity), 2, count(map(activity), "marker shown: "));
    }

    @Test
    public void emergencyStopsShowOneRouteAtATimeTheNearestStopAndTheList() throws Exception {
        // The file holds only the description; the 23 stops and the routes are not in it.
        TestApp.write(content, "htmlContent/emergency.json", "[{\"html_description\":\"<p>Buses replace trams</p>\"}]");
        ActivityController<MainActivity> controller = TestApp.launch(content, null);
        MainActivity activity = controller.get();
        TestApp.clickTab(activity, 4);
        // Left while its data still loads.
        TestApp.hold();
        TestApp.click(activity, R.id.text_emergency_bus_stops);
        TestApp.back(activity);
        // Released only after back has left the screen, so the late data must not break the screen
        // when it is opened again.
        TestApp.release();
        TestApp.click(activity, R.id.text_emergency_bus_stops);
        String map = map(activity);
        assertEquals(23, count(map, "marker shown: Emergency bus stop"));
        assertEquals(1, count(map, "polyline shown"));
        // At first only one route is drawn: a single polyline of 90 points.
        assertTrue(map, map.contains("polyline shown: 90 points from 39.77717489233628,30.51804929591648"));

        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        // Picking spinner item 2 replaces the drawn route with another one, still a single
        // polyline, now of 107 points.
        TestApp.settle();
        map = map(activity);
        assertEquals(map, 1, count(map, "polyline shown"));
        assertTrue(map, map.contains("polyline shown: 107 points from 39.7811575891134,30.52555992450828"));

        // A position near a stop moves the camera to that stop and opens its info window.
        fix(39.7866, 30.5077);
        assertTrue(map(activity), map(activity).contains("camera: 39.78674899914294,30.50784789844525"));
        assertTrue(map(activity), map(activity).contains("info window: Emergency bus stop"));

        TextView viewType = (TextView) activity.findViewById(R.id.btn_view_type);
        // The view type button swaps map and list. Its label names the view it will switch to:
        // "Map" while the list and the description show.
        TestApp.click(activity, R.id.btn_view_type);
        assertEquals("Map", viewType.getText().toString());
        assertFalse(((ViewGroup) activity.findViewById(R.id.map_frag_container)).getChildAt(0).isShown());
        assertEquals("<p>Buses replace trams</p>",
                shadowOf((WebView) activity.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data);
        TestApp.click(activity, R.id.btn_view_type);
        assertEquals("List", viewType.getText().toString());
        assertTrue(((ViewGroup) activity.findViewById(R.id.map_frag_container)).getChildAt(0).isShown());

        activity = TestApp.recreate(controller);
        assertEquals(1, maps(activity));
        assertEquals(23, count(map(activity), "marker shown: Emergency bus stop"));
    }

    static String contact(String phone) {
        // phone is spliced in raw, so it must start with a comma, or be empty for no phone key at
        // all.
        return "[{\"contact_id\":\"1\",\"name\":\"Transit Office\",\"contact_description\":\"<p>Write to us</p>\","
                + "\"contact_description_en\":\"\",\"address\":\"a\",\"address_en\":\"a\"" + phone
                + ",\"email\":\"e@x.org\",\"latitude\":\"1\",\"longitude\":\"2\",\"update_date\":\"x\"}]";
    }

    @Test
    public void contactShowsItsMarkersAndTextCallsAndOpensItsPages() throws Exception {
        // The phone is padded with spaces, which neither the call dialog nor the tel URI may keep.
        TestApp.write(content, "iletisim.json", contact(",\"phone\":\" 444 1234 \""));
        ActivityController<MainActivity> controller = TestApp.launch(content, null);
        MainActivity activity = controller.get();
        TestApp.clickTab(activity, 4);
        TestApp.click(activity, R.id.text_contact);
        String map = map(activity);
        // Three markers, though the file has only one contact, and the info window opened first
        // comes from none of the file's fields.
        assertEquals(map, 3, count(map, "marker shown: "));
        assertTrue(map, map.contains("info window: City Transit | 1 Example Street"));
        assertTrue(TestApp.text(activity.findViewById(R.id.share_btn).getRootView()).contains("Transit Office"));
        assertEquals("<p>Write to us</p>", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);

        TestApp.click(activity, R.id.share_btn);
        // call_btn in the share dialog opens a second dialog showing the number; that dialog's own
        // call_btn starts the call.
        click(ShadowDialog.getLatestDialog(), R.id.call_btn);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("444 1234", ((TextView) call.findViewById(R.id.tel_no_text)).getText().toString());
        click(call, R.id.call_btn);
        Intent calling = started(activity);
        assertEquals(Intent.ACTION_CALL, calling.getAction());
        assertEquals("tel:444 1234", calling.getData().toString());
        int[] links = {R.id.web_page_btn, R.id.facebook_btn, R.id.twitter_btn, R.id.google_plus_btn};
        String[] addresses = {"http://www.city-transit.example/", "https://www.facebook.com/CityTransitExample",
                "https://twitter.com/CityTransitExample", "http://gplus.city-transit.example/"};
        // Each link is chosen from a freshly opened share dialog and must start ACTION_VIEW on its
        // own address.
        for (int i = 0; i < links.length; i++) {
            TestApp.click(activity, R.id.share_btn);
            click(ShadowDialog.getLatestDialog(), links[i]);
            Intent view = started(activity);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(addresses[i], view.getDataString());
        }

        activity = TestApp.recreate(controller);
        assertEquals(1, maps(activity));
        assertEquals(map(activity), 3, count(map(activity), "marker shown: "));
    }

    @Test
    public void contactWithoutAPhoneSaysTheNumberIsWrong() throws Exception {
        // No phone key at all, so pressing call must give the wrong-number toast and start
        // nothing.
        TestApp.write(content, "iletisim.json", contact(""));
        MainActivity activity = TestApp.launch(content);
        TestApp.clickTab(activity, 4);
        TestApp.click(activity, R.id.text_contact);
        TestApp.click(activity, R.id.share_btn);
        click(ShadowDialog.getLatestDialog(), R.id.call_btn);
        assertEquals(activity.getString(R.string.wrong_phone_number), ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
    }

    @Test
    public void bilemListsItsEntriesAndAnEntryMapsCallsAndWrites() throws Exception {
        // Two entries. The second has no phone, and the first's address holds bold tags that the
        // info window must drop.
        TestApp.write(content, "bilem.json", "[{\"name\":\"Bilem North\",\"address\":\"<b>5</b> North Road\",\"phone\":\"0222 111\","
                + "\"email\":\"north@bilem.example\",\"latitude\":\"39.79\",\"longitude\":\"30.51\"},"
                + "{\"name\":\"Bilem South\",\"address\":\"9 South Road\",\"email\":\"s@b.example\",\"latitude\":\"39.76\",\"longitude\":\"30.53\"}]");
        ActivityController<MainActivity> controller = TestApp.launch(content, null);
        MainActivity activity = controller.get();
        TestApp.clickTab(activity, 4);
        TestApp.click(activity, R.id.text_bilem);
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        assertEquals("Bilem North\nBilem South\n", TestApp.text(list));
        // Opened without a network, then shown again once it is back.
        TestApp.goOffline();
        // The entry is opened while offline and gives the connection toast. After goOnline, a
        // pause and resume must show the map without the entry being opened again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.settle();
        assertEquals(activity.getString(R.string.please_check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        TestApp.goOnline();
        controller.pause().resume();
        TestApp.settle();
        String map = map(activity);
        // Bilem markers have no title or snippet, so both read null.
        assertTrue(map, map.contains("marker shown: null | null at 39.79,30.51"));
        assertTrue(map, map.contains("info window: 5 North Road"));

        TestApp.click(activity, R.id.share_btn);
        click(ShadowDialog.getLatestDialog(), R.id.call_btn);
        // The first call_btn is in the share dialog, the second in the call dialog.
        click(ShadowDialog.getLatestDialog(), R.id.call_btn);
        assertEquals("tel:0222 111", started(activity).getDataString());

        TestApp.click(activity, R.id.share_btn);
        click(ShadowDialog.getLatestDialog(), R.id.msg_btn);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.email_edit)).setText("bad");
        // A bad address gets an alert and starts no mail app.
        click(form, R.id.btn_send);
        assertEquals(activity.getString(R.string.please_check_your_email_address),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(started(activity));
        ((EditText) form.findViewById(R.id.email_edit)).setText("ada@example.org");
        ((EditText) form.findViewById(R.id.edit_name_surname)).setText("Ada");
        ((EditText) form.findViewById(R.id.subject_edit)).setText("Course");
        ((EditText) form.findViewById(R.id.edit_msg)).setText("Is there room?");
        click(form, R.id.btn_send);
        // A valid form starts a chooser around a SENDTO intent. It is addressed to the entry's
        // email, with the subject and a body that holds the name, email and message.
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:north@bilem.example", mail.getDataString());
        assertEquals("Course", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Ada") && body.contains("ada@example.org") && body.contains("Is there room?"));

        activity = TestApp.recreate(controller);
        assertEquals(1, maps(activity));
        assertTrue(map(activity), map(activity).contains("info window: 5 North Road"));

        // Back to the list, then the second entry, which has no phone: pressing call gives the
        // general error toast instead of a number dialog.
        TestApp.back(activity);
        list = (ListView) activity.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestApp.settle();
        TestApp.click(activity, R.id.share_btn);
        click(ShadowDialog.getLatestDialog(), R.id.call_btn);
        assertEquals(activity.getString(R.string.an_error_occurred_please_try_again_later), ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
    }

    @Test
    public void aSightsMapShowsItsMarkerAndSwitchesType() throws Exception {
        // The second sight's longitude is emptied by replacing its quoted value, so that sight has
        // no map position.
        TestApp.write(content, "poiler.json", "[" + ContentTest.sight(1, "Kule", "Tower", "") + ","
                + ContentTest.sight(2, "Yer", "Nowhere", "").replace("\"30.5\"", "\"\"") + "]");
        ActivityController<MainActivity> controller = TestApp.launch(content, null);
        MainActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        list.getChildAt(1).performClick();
        TestApp.settle();
        // The right navbar button opens the sight's map; for the second sight it gives only the
        // noMapInfo toast.
        TestApp.click(activity, R.id.navbarRightButton);
        assertEquals(activity.getString(R.string.noMapInfo), ShadowToast.getTextOfLatestToast());
        TestApp.back(activity);

        ((ListView) activity.findViewById(R.id.list_view)).getChildAt(0).performClick();
        TestApp.settle();
        TestApp.click(activity, R.id.navbarRightButton);
        assertTrue(map(activity), map(activity).contains("info window: Tower"));
        assertTrue(map(activity), map(activity).contains("marker shown: null | null at 39.7,30.5"));
        // button_right switches the map type. Its label names the type it will switch to next,
        // while the map text starts with the current type.
        TextView type = (TextView) activity.findViewById(R.id.button_right);
        TestApp.click(activity, R.id.button_right);
        assertEquals("Map", type.getText().toString());
        assertTrue(map(activity).startsWith("map type: hybrid"));
        TestApp.click(activity, R.id.button_right);
        assertEquals("Hybrid", type.getText().toString());
        assertTrue(map(activity).startsWith("map type: normal"));

        activity = TestApp.recreate(controller);
        assertEquals(1, maps(activity));
        assertTrue(map(activity), map(activity).contains("info window: Tower"));
    }

    @Test
    public void stopsAskBeforeOpeningTheirSite() throws Exception {
        MainActivity activity = TestApp.launch(content);
        TestApp.clickTab(activity, 1);
        // The navigation buttons are the siblings of the view tagged with that string, found from
        // the decor view.
        ViewGroup buttons = (ViewGroup) activity.getWindow().getDecorView()
                .findViewWithTag(activity.getString(R.string.tag_view_estram_navigation_wrapper)).getParent();
        TestApp.clickView(buttons.getChildAt(1));
        // Negative cancels, so no browser starts.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(started(activity));
        TestApp.clickView(buttons.getChildAt(0));
        assertEquals(activity.getString(R.string.message_dialog_estram_duraklar),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.web_site_estram), started(activity).getDataString());
        TestApp.clickView(buttons.getChildAt(1));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.web_site_es_bb), started(activity).getDataString());
    }

    @Test
    public void theCompanyScreenOpensItsSitesOrSaysThereIsNoBrowser() throws Exception {
        MainActivity activity = TestApp.launch(content);
        TestApp.clickTab(activity, 4);
        TestApp.click(activity, R.id.navbarRightButton);
        TestApp.click(activity, R.id.estram_image);
        assertEquals(activity.getString(R.string.web_site_estram), started(activity).getDataString());
        TestApp.click(activity, R.id.dilisim_image);
        assertEquals(activity.getString(R.string.web_site_dilisim), started(activity).getDataString());
        // With checkActivities(true), Robolectric refuses to start an activity that nothing
        // resolves, as when no browser is installed, so this click must end in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TestApp.click(activity, R.id.dilisim_image);
        assertEquals(activity.getString(R.string.browser_could_not_be_found_opening_the_web_page_failed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesTheInnerScreenThenTheApp() throws Exception {
        MainActivity activity = TestApp.launch(content);
        TestApp.clickTab(activity, 4);
        TestApp.click(activity, R.id.text_news);
        // The first back leaves the news screen for the info list; the second finishes the app.
        TestApp.back(activity);
        assertTrue(TestApp.screen(activity, "TAB_INFO") instanceof InfoFragment);
        assertFalse(activity.isFinishing());
        TestApp.back(activity);
        assertTrue(activity.isFinishing());
    }
}
