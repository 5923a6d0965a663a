/*
 * Shows one sight: its localized name in the navigation bar, its localized description as HTML in
 * a WebView, and its photos in a swipeable pager with a dot indicator. newInstance stores only the
 * selected sight and the language in the arguments. onCreate builds the title and HTML from them,
 * and onCreateView uses both, so onCreate must run first. Tapping a photo opens a gallery, and the
 * right navigation button opens the sight on a map. Both replace the parent fragment's container
 * and push onto its back stack.
 */
package com.pelladex.estram.sections.sights;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelladex.estram.R;
import com.pelladex.estram.helper.CommonUtilities;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.HelperStaticMethods;
import com.pelladex.estram.helper.image_helper.ImageLoader;
import com.pelladex.estram.helper.navigation_helper.NavBarButtonType;
import com.pelladex.estram.helper.navigation_helper.NavigationBarHelper;
import com.pelladex.estram.helper.navigation_helper.NavigationHandler;
import com.pelladex.estram.variables.SightVariable;
import com.pelladex.estram.widgets.gallery.PhotosFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SightContentFragment extends Fragment implements View.OnClickListener {

    /**
     * Both are set in onCreate from the language argument and stay null when no language was
     * passed.
     */
    private String title , webViewContent;
    private ViewPager vp;
    private WebView wv;
    private CirclePageIndicator pageIndicator;
    private SightVariable sight;
    private Button btnGo;

    /**
     * Only the sight at sightPosition goes into the arguments, so later changes to the list do not
     * reach this page; a position outside the list throws IndexOutOfBoundsException.
     */
    public static SightContentFragment newInstance(List<SightVariable> sights, String lang, int sightPosition) {
        SightContentFragment sightContentFragment = new SightContentFragment();

        Bundle args = new Bundle();
        args.putSerializable("sight" , sights.get(sightPosition));
        args.putString("lang" , lang);
        sightContentFragment.setArguments(args);

        return sightContentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        String lang = args.getString("lang");
        sight = (SightVariable) args.get("sight");

        // "tr" picks the Turkish name and description, and any other language uses the _en fields;
        // for example "de" shows the English text.
        if (lang != null) {
            if (lang.equals("tr")) {
                title = sight.getPoi_name();
                webViewContent = CommonUtilities.HTML_HEADER + sight.getPoi_description() + CommonUtilities.HTML_FOOTER;
            } else {
                title = sight.getPoi_name_en();
                webViewContent = CommonUtilities.HTML_HEADER + sight.getPoi_description_en() + CommonUtilities.HTML_FOOTER;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The right button is set to Go; its view is looked up below as navbarRightButton and
        // wired to onClick.
        View view = NavigationBarHelper.inflateAndWrapWithNavigationBar(
                inflater, container, savedInstanceState,
                R.layout.sights_info_frag, (NavigationHandler)getActivity(),
                title, NavBarButtonType.None,
                NavBarButtonType.Go, NavBarButtonType.None,
                R.drawable.nav_bar_bg);

        vp = (ViewPager) view.findViewById(R.id.vp);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.page_indicator);
        wv = (WebView) view.findViewById(R.id.wv);
        btnGo = (Button) view.findViewById(R.id.navbarRightButton);
        btnGo.setOnClickListener(this);

        // Transparent, so the layout background shows through the page.
        wv.setBackgroundColor(Color.TRANSPARENT);
        // Base64, so that a '#' or '%' in the description is shown as written.
        wv.loadData(HelperStaticMethods.encodeHtmlString(webViewContent), "text/html; charset=UTF-8", "base64");

        // Photos that give no URL are skipped, so the pager can have fewer pages than the sight
        // has photos. With no photos at all, the pager and indicator are hidden instead.
        if (sight.getPhoto().size() > 0) {
            List<String> imgUrls = new ArrayList<String>();
            for (int i = 0 ; i < sight.getPhoto().size(); i++) {
                String imgUrl = getPhotoUrl(sight, i);
                if (imgUrl != null)
                    imgUrls.add(imgUrl);
            }
            ImagesPagerAdapter pagerAdapter = new ImagesPagerAdapter(getActivity(), imgUrls);
            vp.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(vp);
            // Opaque dark grey for the current page's dot, light grey for the others, and no
            // outline.
            pageIndicator.setFillColor(0xFF666666);
            pageIndicator.setPageColor(0xFFC4C4C4);
            pageIndicator.setStrokeWidth(0);
        } else {
            vp.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each page is the ImageView itself, so instantiateItem returns the view as the page key,
     * isViewFromObject compares by identity, and destroyItem removes that same view from the
     * pager.
     */
    private class ImagesPagerAdapter extends PagerAdapter {

        private Context context;
        private List<String> imgUrls;

        public ImagesPagerAdapter(Context context, List<String> imgUrls) {
            this.context = context;
            this.imgUrls = imgUrls;
        }

        @Override
        public int getCount() {
            return imgUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(context);
            // The click passes the full URL list and this page's position, so the gallery starts
            // at the photo that was tapped; addToBackStack lets Back return to this page.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotosFragment frag = PhotosFragment.newInstance(imgUrls, position);
                    getParentFragment().getChildFragmentManager().beginTransaction()
                    .replace(R.id.frag_container, frag)
                    .addToBackStack(null)
                    .commit();
                }
            });
            // A new loader is made for every page, and the URL's hash code, as a string, is passed
            // along with the URL.
            ImageLoader imageLoader = new ImageLoader(getActivity(), 480, "Estram");
            String imgUrl = imgUrls.get(position);
            imageLoader.DisplayImage(imgUrl, iv, String.valueOf(imgUrl.hashCode()));
            if (!iv.isDuplicateParentStateEnabled()) {
                container.addView(iv, 0);
            }
            return iv;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbarRightButton : {
                // Shows the pressed state at once. It is restored only when there is no location,
                // so it stays pressed when the map opens.
                btnGo.setBackgroundResource(R.drawable.rightbtn_active);
                // Both coordinates must be non-null and non-empty; a value that is not a number
                // still reaches Double.valueOf and throws NumberFormatException.
                if (sight.getLatitude() != null && sight.getLongitude() != null &&
                        !sight.getLatitude().equals("") && !sight.getLongitude().equals("")) {
                    double latitude = Double.valueOf(sight.getLatitude());
                    double longitude = Double.valueOf(sight.getLongitude());
                    // The title serves both as the map screen's heading and as the marker's name.
                    SightMapFragment sightMapFrag = SightMapFragment.newInstance(title, latitude, longitude, title);
                    getParentFragment().getChildFragmentManager().beginTransaction()
                            .replace(R.id.frag_container, sightMapFrag)
                            .addToBackStack(null).commit();
                } else {
                    Toast.makeText(getActivity(), R.string.noMapInfo, Toast.LENGTH_SHORT).show();
                    btnGo.setBackgroundResource(R.drawable.rightbtn);
                }
                break;
            }
        }
    }

    /**
     * Returns Constants.imagesUrl followed by the photo's stored name, or null when
     * getPhotoAtIndex gives null for that index; for example a name "a.jpg" gives imagesUrl +
     * "a.jpg".
     */
    public String getPhotoUrl(SightVariable sight, int position){
        String imgUrl = null;

        if (sight.getPhotoAtIndex(position) != null){
            imgUrl = Constants.imagesUrl.concat(sight.getPhotoAtIndex(position));
        }

        return imgUrl;
    }
}
