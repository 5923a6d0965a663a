// Stand-in for the Maps API's SupportMapFragment (not served at this API's version): its view shows the
// state of its GoogleMap stand-in as plain text, and getMap() gives that map once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private TextView mapText;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapText = new TextView(getActivity());
        mapText.setBackgroundColor(0xFFE8F0D8);
        mapText.setTextColor(0xFF202020);
        if (map != null) {
            mapText.setText(map.describe());
        }
        return mapText;
    }

    public GoogleMap getMap() {
        if (map == null && getView() != null) {
            map = new GoogleMap(getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (mapText != null) {
                        mapText.setText(map.describe());
                    }
                }
            });
        }
        return map;
    }
}
