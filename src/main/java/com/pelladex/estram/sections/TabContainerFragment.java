package com.pelladex.estram.sections;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelladex.estram.R;

/**
 * A tab's root. It holds R.id.frag_container, into which the tab's first screen goes once. The
 * screens inside replace each other there through this fragment's child fragment manager, and
 * MainActivity.onBackPressed pops them.
 */
public abstract class TabContainerFragment extends Fragment {

    protected abstract Fragment newFirstScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout fragContainer = new FrameLayout(getActivity());
        fragContainer.setId(R.id.frag_container);
        return fragContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.frag_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.frag_container, newFirstScreen()).commit();
        }
    }
}
