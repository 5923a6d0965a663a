/*
 * Shows an information screen with two images; tapping either one opens a web address, taken from
 * string resources, in an external app through ACTION_VIEW. The fragment itself is the click
 * listener for both images, and if no app can open the address, a toast reports it instead of the
 * app crashing.
 */
package com.pelladex.estram.sections.info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelladex.estram.R;

public class DilisimInfoFragment extends Fragment implements View.OnClickListener {

    private ImageView estramImage;
    private ImageView dilisimImage;
    public DilisimInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_dilisim_info, container, false);
        assert view != null;

        estramImage = (ImageView)view.findViewById(R.id.estram_image);
        dilisimImage = (ImageView)view.findViewById(R.id.dilisim_image);

        // Both images share this fragment's onClick, which tells them apart by view id.
        estramImage.setOnClickListener(this);
        dilisimImage.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.estram_image:

                String urlEstram = getString(R.string.web_site_estram);
                Intent webIntentEstram = new Intent(Intent.ACTION_VIEW, Uri.parse(urlEstram));

                // startActivity throws ActivityNotFoundException when no installed app can open
                // the URL; the catch turns that into a short toast.
                try {
                    startActivity(webIntentEstram);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.browser_could_not_be_found_opening_the_web_page_failed, Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.dilisim_image:

                // Same steps as the first case, with the second image's web address.
                String urlDilisim = getString(R.string.web_site_dilisim);
                Intent webIntentDilisim = new Intent(Intent.ACTION_VIEW, Uri.parse(urlDilisim));

                try {
                    startActivity(webIntentDilisim);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.browser_could_not_be_found_opening_the_web_page_failed, Toast.LENGTH_SHORT).show();
                }

                break;

            // No other views are registered with this listener, so nothing else reaches here.
            default:
                break;
        }
    }
}
