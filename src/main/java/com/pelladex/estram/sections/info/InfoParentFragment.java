package com.pelladex.estram.sections.info;

import android.support.v4.app.Fragment;

import com.pelladex.estram.sections.TabContainerFragment;

/**
 * The Info tab: the Info menu, then the screen of each item.
 */
public class InfoParentFragment extends TabContainerFragment {

    @Override
    protected Fragment newFirstScreen() {
        return new InfoFragment();
    }
}
