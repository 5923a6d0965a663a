/*
 * Shows only the fragment_stops layout inside the shared navigation bar, titled with the stops
 * string and with none of the three bar buttons. The fragment keeps no state and loads nothing
 * itself.
 */
package com.pelladex.estram.sections.stops;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelladex.estram.R;
import com.pelladex.estram.helper.navigation_helper.NavBarButtonType;
import com.pelladex.estram.helper.navigation_helper.NavigationBarHelper;
import com.pelladex.estram.helper.navigation_helper.NavigationHandler;

/**
 * The Stops tab: two buttons, whose clicks reach MainActivity.goToProperSite through
 * android:onClick, open the operator's or the city's stops site.
 */
public class StopsParentMapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity() is cast to NavigationHandler, so the host activity must implement it or
        // this throws ClassCastException.
        return NavigationBarHelper.inflateAndWrapWithNavigationBar(inflater, container, savedInstanceState,
                R.layout.fragment_stops, (NavigationHandler) getActivity(), getString(R.string.stops),
                NavBarButtonType.None, NavBarButtonType.None, NavBarButtonType.None, R.drawable.nav_bar_bg);
    }
}
