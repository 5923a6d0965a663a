package com.pelladex.estram.sections.sights;

import android.support.v4.app.Fragment;

import com.pelladex.estram.sections.TabContainerFragment;

/**
 * The Sights tab: the list of sights, then a sight's page, gallery and map.
 */
public class SightParentListFragment extends TabContainerFragment {

    @Override
    protected Fragment newFirstScreen() {
        return new SightListFragment();
    }
}
