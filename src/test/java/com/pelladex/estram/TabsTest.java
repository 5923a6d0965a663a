/*
 * Checks the five tabs of MainActivity. It serves one sight, one stop and one sale point, launches
 * the activity, then clicks each tab in turn. For each tab it compares the indicator's label and a
 * snippet of the text shown in the tab content area.
 */
package com.pelladex.estram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;

import com.pelladex.estram.sections.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theFiveTabsEachShowTheirScreen() throws Exception {
        File content = folder.getRoot();
        // One record each for sights, stops and sale points, which is enough for the expected
        // snippets below.
        TestApp.write(content, "poiler.json", "[{\"poi_id\":\"7\",\"poi_name\":\"Kule\",\"poi_name_en\":\"Tower\","
                + "\"poi_description\":\"\",\"poi_description_en\":\"\",\"longitude\":\"30.5\",\"latitude\":\"39.7\","
                + "\"sort_order\":\"1\",\"photo\":[],\"update_date\":\"2026-01-01 00:00:00\"}]");
        TestApp.write(content, "istasyonlar.json", "[{\"name\":\"Depot\",\"latitude\":\"39.77\",\"longitude\":\"30.52\"}]");
        TestApp.write(content, "noktalar.json", "[{\"center_id\":\"1\",\"type\":\"bilet\",\"center_name\":\"Kiosk\","
                + "\"center_description\":\"Cards\",\"latitude\":\"39.78\",\"longitude\":\"30.51\",\"sort_order\":\"1\",\"update_date\":\"x\"}]");
        MainActivity activity = TestApp.launch(content);

        TabWidget tabs = ((android.widget.TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
        String[] labels = {"Sights", "Stops", "Buy & Load", "Tram", "Info"};
        // Each snippet is matched with contains, since a screen shows more text than this; the
        // Sights and Tram snippets name records served above.
        String[] screens = {"Tower", "City Transit stops\nCity stops", "Load\nBuy", "marker shown: Depot", "Notifications"};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i)).getText().toString());
            TestApp.clickTab(activity, i);
            // TestApp.text keeps only shown text views, so the hidden screens of other tabs do not
            // count in the check.
            String shown = TestApp.text(activity.findViewById(R.id.realtabcontent));
            assertTrue(labels[i] + " shows " + shown, shown.contains(screens[i]));
        }
    }
}
