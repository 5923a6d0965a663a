/*
 * Shows a swipeable gallery of photo URLs in a ViewPager with a circle page indicator under a
 * navigation bar. newInstance stores a URL list and a start page in the arguments, which onCreate
 * copies into fields; onActivityCreated then either shows that list at the given page or, when the
 * order is -1, starts PhotosAsyncTask once. The task shows a progress dialog, reads a JSON array
 * of photo entries in the background, sorts them by sort_order and turns each image value into a
 * URL, then fills the pager on the main thread or shows a toast. The task writes the URL list
 * field, and later onActivityCreated calls reuse it.
 */
package com.pelladex.estram.widgets.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelladex.estram.R;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.JSONOperations;
import com.pelladex.estram.helper.navigation_helper.NavBarButtonType;
import com.pelladex.estram.helper.navigation_helper.NavigationBarHelper;
import com.pelladex.estram.helper.navigation_helper.NavigationHandler;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.variables.PhotoVariable;
import com.pelladex.estram.widgets.GlobalProgressDialog;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotosFragment extends Fragment {

    /**
     * Keys read from each object in the photos JSON array.
     */
    private final String PHOTO_ID_TAG = "photo_id";
    private final String IMAGE_TAG = "image";
    private final String UPDATE_DATE_TAG = "update_date";
    private final String SORT_ORDER_TAG = "sort_order";

    private List<String> mImgUrls;

    private ViewPager mPager;

    private CirclePageIndicator mIndicator;
    /**
     * -1 means fetch the list over the network; any other value is a page to open on with a given
     * list. onCreate overwrites it from the arguments.
     */
    private int mOrder = -1;

    public static PhotosFragment newInstance(List<String> imgUrls,int order) {
        PhotosFragment frag = new PhotosFragment();

        Bundle bundle = new Bundle();
        // The list must be an ArrayList or null, because it is cast for the Bundle; another List
        // type throws ClassCastException here.
        bundle.putStringArrayList("img_urls", (ArrayList<String>) imgUrls);
        bundle.putInt("order",order);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if(bundle !=null)
        {
        	mImgUrls = bundle.getStringArrayList("img_urls");
        	mOrder = bundle.getInt("order");
        	
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement NavigationHandler, or this cast throws
        // ClassCastException.
        View view = NavigationBarHelper.inflateAndWrapWithNavigationBar(inflater, container, savedInstanceState, R.layout.fragment_photos,
                (NavigationHandler) getActivity(), getResources().getString(R.string.photos), NavBarButtonType.None, NavBarButtonType.None, NavBarButtonType.None, R.drawable.nav_bar_bg);

        mPager = (ViewPager) view.findViewById(R.id.gallery_view_pager);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.page_indicator);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PagerAdapter adapter;

        // Fetch images from network
        
        
        if (mOrder == -1){
        	// Only the first call on this instance fetches; if the view is rebuilt later on the
        	// same instance, the list the task stored in mImgUrls is shown instead, and a null
        	// list there gives the error toast.
        	if (isFirst) {
                mTask = new PhotosAsyncTask(getActivity());
                mTask.execute();
                isFirst = false;
            } else if (mImgUrls != null) {
                adapter = new MyPagerAdapter(getActivity(), mImgUrls);
                mPager.setAdapter(adapter);
                mIndicator.setViewPager(mPager);
                // Fill color marks the current page and page color the others, both opaque ARGB;
                // stroke width 0 draws no outline.
                mIndicator.setFillColor(0xFF666666);
                mIndicator.setPageColor(0xFFC4C4C4);
                mIndicator.setStrokeWidth(0.0f);
            } else {
                Toast.makeText(getActivity(), R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();
            }

        } else {
        	if (mImgUrls != null) {
                adapter = new MyPagerAdapter(getActivity(), mImgUrls);
                mPager.setAdapter(adapter);
                // The check skips negative values other than -1, so those open on the first page.
                if (mOrder>=0) mPager.setCurrentItem(mOrder);
                mIndicator.setViewPager(mPager);
                mIndicator.setFillColor(0xFF666666);
                mIndicator.setPageColor(0xFFC4C4C4);
                mIndicator.setStrokeWidth(0.0f);
            } 

        }
        
        
        
    }

    private boolean isFirst = true;
    /**
     * Kept so onDestroy can cancel the task and close its dialog.
     */
    private PhotosAsyncTask mTask;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Rotating or leaving while the photos load destroys this fragment: the task is cancelled,
        // so its results don't reach a fragment without an activity, and its dialog closes here.
        if (mTask != null)
            GlobalProgressDialog.cancel(mTask, mTask.mProgressDialog);
    }

    private class PhotosAsyncTask extends AsyncTask<Void, Void, List<String>> {

        /**
         * mActivity shows the dialog and the toasts; mAppContext, the application context, is
         * passed to the connection checks.
         */
        private Activity mActivity;
        private Context mAppContext;
        private ProgressDialog mProgressDialog;

        public PhotosAsyncTask(Activity activity) {
            mActivity = activity;
            mAppContext = mActivity.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = GlobalProgressDialog.showGlobal(mActivity);
        }

        @Override
        protected List<String> doInBackground(Void... params) {

            try {
            	JSONArray jsonArray ;
               
            	// On a first run with no connection the JSON comes from the string in
            	// MainActivity.photos; otherwise JSONOperations.getJSON fetches it, with the
            	// second argument false when a connection exists and true when not.
            	if(MainActivity.firstTime && !MainActivity.hasConnection(getActivity())){
            		jsonArray = new JSONArray(MainActivity.photos);
            	}
            	else{
            		String response = "";
            		if (MainActivity.hasConnection(mAppContext)) {
            			response = JSONOperations.getJSON(Constants.photosJSONUrl, false);
            			jsonArray = new JSONArray(response);
            		} else {
            			response = JSONOperations.getJSON(Constants.photosJSONUrl, true);
            			jsonArray = new JSONArray(response);
            		}
            	}

               
                
                List<PhotoVariable> photoVariables = new ArrayList<PhotoVariable>();
                
                for (int i=0 ; i < jsonArray.length(); i++) {
                	
                	JSONObject jsonObj = jsonArray.getJSONObject(i);
                	PhotoVariable po = new PhotoVariable();
                	// getLong and getString throw JSONException for a missing key, which leaves
                	// the loop for the catch before any URL list is built.
                	po.setPhoto_id(jsonObj.getLong(PHOTO_ID_TAG));
                	po.setImage(jsonObj.getString(IMAGE_TAG));
                	po.setSort_order(jsonObj.getString(SORT_ORDER_TAG));
                	po.setUpdate_date(jsonObj.getString(UPDATE_DATE_TAG));
                	
                	photoVariables.add(po);
                	
                }
                
                // Order photos by their numeric sort_order
                Collections.sort(photoVariables,
        	            new Comparator<PhotoVariable>(){
        	                @Override
        	                public int compare(PhotoVariable  f1, PhotoVariable  f2) {
        	                    // Compares trimmed sort_order values as integers, so " 3" comes
        	                    // before "10" (3 - 10 = -7); a non-numeric value throws
        	                    // NumberFormatException, caught below with no list built.
        	                    return Integer.parseInt(f1.getSort_order().trim()) - Integer.parseInt(f2.getSort_order().trim());
        	                }
        	            });
                
                
                // Writes the fragment's field, not a local, so the list both returns from here and
                // stays for later onActivityCreated calls; capacity matches the array length.
                mImgUrls = new ArrayList<String>(jsonArray.length());
                for (PhotoVariable po : photoVariables) {
                	// Constants.imagesUrl and the image value are joined with nothing between
                	// them, so any separator must be part of one of them.
                	String imgUrl = Constants.imagesUrl.concat(po.getImage());
                    mImgUrls.add(imgUrl);
                			
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns the field: the new list on success, or its earlier value if a step threw,
            // which is null on a first run.
            return mImgUrls;
        }

        @Override
        protected void onPostExecute(List<String> imgUrls) {
            super.onPostExecute(imgUrls);

            PagerAdapter adapter;


            // The dialog closes before the result is used, on every branch.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            
            // The connection is checked again here, at delivery time: a list with a connection
            // shows quietly, a list without one shows with a warning toast, and no list gives a
            // toast chosen by the connection.
            if (imgUrls != null  && MainActivity.hasConnection(mAppContext)) {
                 // A task cancelled by onDestroy gets onCancelled instead of this method, so this
                 // runs only for a task that was not cancelled.
                 adapter = new MyPagerAdapter(getActivity(), imgUrls);
                mPager.setAdapter(adapter);
                mIndicator.setViewPager(mPager);
                mIndicator.setFillColor(0xFF666666);
                mIndicator.setPageColor(0xFFC4C4C4);
                mIndicator.setStrokeWidth(0.0f);
            } else if (imgUrls!= null) {
                adapter = new MyPagerAdapter(getActivity(), imgUrls);
                mPager.setAdapter(adapter);
                mIndicator.setViewPager(mPager);
                mIndicator.setFillColor(0xFF666666);
                mIndicator.setPageColor(0xFFC4C4C4);
                mIndicator.setStrokeWidth(0.0f);
                Toast.makeText(mActivity, R.string.no_internet_connection_data_may_not_be_up_to_date, Toast.LENGTH_SHORT).show();
            } else {
            	if (MainActivity.hasConnection(mAppContext))
            		Toast.makeText(mActivity, R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();
            	else 
            		Toast.makeText(mActivity, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
            }
        }
    }
}
