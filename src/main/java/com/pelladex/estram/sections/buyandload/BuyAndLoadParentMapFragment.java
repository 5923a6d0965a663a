package com.pelladex.estram.sections.buyandload;

import android.support.v4.app.Fragment;

import com.pelladex.estram.sections.TabContainerFragment;

/**
 * The Buy & Load tab: the map of sale points.
 */
public class BuyAndLoadParentMapFragment extends TabContainerFragment {

    @Override
    protected Fragment newFirstScreen() {
        return new BuyAndLoadMapFragment();
    }
}
