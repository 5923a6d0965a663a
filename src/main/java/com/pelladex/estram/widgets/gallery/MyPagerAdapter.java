/*
 * Supplies a ViewPager with one ImageView page for each URL in the list it was given, so the page
 * count is the list size. instantiateItem builds each page on demand, starts its image load and
 * hands the view itself back as the page key. isViewFromObject and destroyItem then work on that
 * same view.
 */
package com.pelladex.estram.widgets.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelladex.estram.helper.image_helper.ImageLoader;

import java.util.List;

/**
 * The gallery's pages: one image a page, loaded through ImageLoader.
 */
public class MyPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mImgUrls;

    public MyPagerAdapter(Context context, List<String> imgUrls) {
        mContext = context;
        mImgUrls = imgUrls;
    }

    @Override
    public int getCount() {
        return mImgUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the ImageView itself as the
        // key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(mContext);
        String imgUrl = mImgUrls.get(position);
        // A new ImageLoader is made for every page, and the URL's hashCode as text is the last
        // argument, so pages with the same URL pass the same value.
        new ImageLoader(mContext, 480, "Estram").DisplayImage(imgUrl, iv, String.valueOf(imgUrl.hashCode()));
        // Each new page is added at index 0, so child order runs opposite to the order of
        // creation, not by position.
        container.addView(iv, 0);
        return iv;
    }
}
