/*
 * Shows one news item. The item arrives as a serialized argument through newInstance. onCreate
 * picks the Turkish or English title and body and wraps the body in the shared HTML header and
 * footer. onCreateView then puts the title in the navigation bar, loads the body into a WebView
 * and fills an image pager with the item's pictures, one ImageView per picture URL, which opens a
 * full photo view when tapped. onCreate must run before onCreateView, since the title and page it
 * prepares are read there.
 */
package com.pelladex.estram.sections.info;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelladex.estram.R;
import com.pelladex.estram.helper.CommonUtilities;
import com.pelladex.estram.helper.HelperStaticMethods;
import com.pelladex.estram.helper.LanguageControl;
import com.pelladex.estram.helper.image_helper.ImageLoader;
import com.pelladex.estram.helper.navigation_helper.NavBarButtonType;
import com.pelladex.estram.helper.navigation_helper.NavigationBarHelper;
import com.pelladex.estram.helper.navigation_helper.NavigationHandler;
import com.pelladex.estram.variables.NewsVariable;
import com.pelladex.estram.widgets.gallery.PhotosFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public final class NewsFragment extends Fragment {

    /**
     * Saved-state key that onSaveInstanceState writes and onCreateView reads back; both sides must
     * use this same key.
     */
    private static final String STATE_KEY_IS_VIEW_UPDATE_NEEDED = "is_update_needed";

    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private WebView mWebView;
    /**
     * Whole HTML page built once in onCreate and loaded into the WebView each time a view is
     * built.
     */
    private String mWebViewData;
    private String mTitle;

    private NewsVariable mNews;

    public NewsFragment() {
    }

    /**
     * Stores the news under the "news" key that onCreate reads. onCreate reads the arguments with
     * no null check, so the fragment must be made here rather than through the empty constructor.
     */
    public static NewsFragment newInstance(NewsVariable news) {
        NewsFragment newsFragment = new NewsFragment();

        Bundle args = new Bundle();
        args.putSerializable("news", news);

        newsFragment.setArguments(args);
        return newsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNews = (NewsVariable) getArguments().getSerializable("news");

        String webViewData;
        // Only the exact language code "tr" selects the Turkish fields; any other locale, such as
        // "de", gets the English title and body.
        if (LanguageControl.localeLanguage().equals("tr")) {
            mTitle = mNews.getHaberName();
            webViewData = mNews.getHaberDescription();
        } else {
            mTitle = mNews.getHaberNameEn();
            webViewData = mNews.getHaberDescriptionEn();
        }

        // The server body is only a piece of HTML, so the shared header and footer turn it into a
        // full page before it is encoded and loaded.
        mWebViewData = CommonUtilities.HTML_HEADER + webViewData + CommonUtilities.HTML_FOOTER;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // True for a fresh view. After a recreation the saved flag is read instead, and since
        // onSaveInstanceState always stores true, the data is set on every build.
        boolean isViewUpdateNeeded = true;
        if (savedInstanceState != null) {
            isViewUpdateNeeded = savedInstanceState.getBoolean(STATE_KEY_IS_VIEW_UPDATE_NEEDED);
        }

        View view = NavigationBarHelper.inflateAndWrapWithNavigationBar(inflater, container, savedInstanceState,
                R.layout.fragment_news, (NavigationHandler) getActivity(),
                mTitle, NavBarButtonType.None, NavBarButtonType.None, NavBarButtonType.None, R.drawable.nav_bar_bg);

        // ViewPager initialized in XML
        mViewPager = (ViewPager) view.findViewById(R.id.vp);
        mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.page_indicator);

        // Web View initialized in XML
        mWebView = (WebView) view.findViewById(R.id.wv);

        if (isViewUpdateNeeded) {
            // Set the data
            // Base64, so that a '#' or '%' in the news is shown as written.
            mWebView.loadData(HelperStaticMethods.encodeHtmlString(mWebViewData), "text/html; charset=UTF-8", "base64");

            // A null picture list is handled like an empty one: the pager and its dots are both
            // hidden.
            List<String> imgUrls = mNews.getImgUrls();
            if (imgUrls != null && imgUrls.size() > 0) {
                ImagesPagerAdapter pagerAdapter = new ImagesPagerAdapter(getActivity(), mNews.getImgUrls());
                mViewPager.setAdapter(pagerAdapter);

                // The dots follow the pager's pages. The colours are opaque ARGB greys, the darker
                // one for the current page and the lighter one for the others, and a zero stroke
                // width draws no outline.
                mPageIndicator.setViewPager(mViewPager);
                mPageIndicator.setFillColor(0xFF666666);
                mPageIndicator.setPageColor(0xFFC4C4C4);
                mPageIndicator.setStrokeWidth(0f);
            } else {
                mViewPager.setVisibility(View.GONE);
                mPageIndicator.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The view a recreated fragment builds is a new one, so it needs the data set again.
        outState.putBoolean(STATE_KEY_IS_VIEW_UPDATE_NEEDED, true);
    }

    /**
     * PagerAdapter class to be used as gallery adapter
     *
     */
    private class ImagesPagerAdapter extends PagerAdapter {

        private Activity mActivity;
        private List<String> mImgUrls;

        public ImagesPagerAdapter(Activity activity, List<String> imgUrls) {
            mActivity = activity;
            mImgUrls = imgUrls;
        }

        @Override
        public int getCount() {
            return mImgUrls.size();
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
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView that also serves as the page key, which is why
            // isViewFromObject compares by identity and destroyItem removes that same object from
            // the container.
            ImageView iv = new ImageView(mActivity);

            iv.setAdjustViewBounds(true);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the gallery at the tapped picture. The replace targets the parent
                    // fragment's container and is added to the back stack, so Back returns to this
                    // news item. getParentFragment is used without a check, so this fragment must
                    // sit inside a parent fragment.
                    PhotosFragment frag = PhotosFragment.newInstance(mImgUrls, position);
                    NewsFragment.this.getParentFragment().getChildFragmentManager().beginTransaction()
                            .replace(R.id.frag_container, frag)
                            .addToBackStack(null)
                            .commit();
                }
            });

            // The cache key is the URL's hash code as a decimal string, so equal URLs share one
            // cached image; a negative hash gives a key with a leading minus sign.
            ImageLoader imageLoader = new ImageLoader(NewsFragment.this.getActivity(), 480, "Estram");
            String imgUrl = mImgUrls.get(position);
            imageLoader.DisplayImage(imgUrl, iv, String.valueOf(imgUrl.hashCode()));

            if (!iv.isDuplicateParentStateEnabled()) {
                container.addView(iv, 0);
            }

            return iv;
        }
    }
}
