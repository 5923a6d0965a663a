/*
 * Lists news titles. On the first view build a background task reads the news JSON from a saved
 * string or through JSONOperations. It parses each entry into a NewsVariable with both languages'
 * texts, picture URLs and a sort order, sorts them highest sort order first, and keeps the result
 * in mNewsList before binding it to the ListView. Later builds of the same fragment instance, such
 * as a return from the back stack, reuse mNewsList with no new request, or show an error if it is
 * null. Tapping a title opens NewsFragment for that item in the parent fragment's container.
 */
package com.pelladex.estram.sections.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelladex.estram.R;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.JSONOperations;
import com.pelladex.estram.helper.LanguageControl;
import com.pelladex.estram.helper.navigation_helper.NavBarButtonType;
import com.pelladex.estram.helper.navigation_helper.NavigationBarHelper;
import com.pelladex.estram.helper.navigation_helper.NavigationHandler;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.variables.NewsVariable;
import com.pelladex.estram.widgets.GlobalProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NewsListFragment extends Fragment {

    /**
     * JSON keys read for each news entry. A key missing from any one entry makes the whole parse
     * fail, and no list is shown.
     */
    private static final String TAG_HABER_IMAGES = "photo";
    private static final String TAG_HABER_SORT_ORDER = "sort_order";
    private static final String TAG_HTML_NAME_EN = "html_name_en";
    private static final String TAG_HTML_NAME = "html_name";
    private static final String TAG_HTML_DESCRIPTION_EN = "html_description_en";
    private static final String TAG_HTML_DESCRIPTION = "html_description";

    private ListView mListView;

    /**
     * Written by the background task and read on later view builds; null means the last load
     * failed.
     */
    private List<NewsVariable> mNewsList;

    /**
     * Lets only the first onActivityCreated of this instance start a load. It is cleared right
     * after execute, so this instance does not retry a failed load.
     */
    private boolean mIsFirst = true;
    /**
     * Kept so onDestroy can pass the running task and its dialog to GlobalProgressDialog.cancel.
     */
    private NewsListTask mTask;

    public NewsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = NavigationBarHelper.inflateAndWrapWithNavigationBar(inflater, container, savedInstanceState,
                R.layout.frag_sight_list, (NavigationHandler) getActivity(),
                getResources().getString(R.string.news), NavBarButtonType.None, NavBarButtonType.None, NavBarButtonType.None, R.drawable.nav_bar_bg);

        mListView = (ListView) view.findViewById(R.id.list_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mIsFirst) {
            // Make the server poll on the background
            mTask = new NewsListTask(getActivity());
            mTask.execute();
            mIsFirst = false;
        } else {
            // We already have server results at 'mNewsList' So
            // we have set the adapter
            if (mNewsList != null) {
                NewsListAdapter listAdapter = new NewsListAdapter(getActivity(), mNewsList);
                mListView.setAdapter(listAdapter);
            } else {
                Toast.makeText(getActivity(), R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * ListAdapter class to be used with the ListView
     *
     */
    private class NewsListAdapter extends BaseAdapter {

        private Activity mActivity;
        private Context mAppContext;
        private List<NewsVariable> mNewsList;

        public NewsListAdapter(Activity activity, List<NewsVariable> newsList) {
            mActivity = activity;
            mAppContext = mActivity.getApplicationContext();
            mNewsList = newsList;
        }

        @Override
        public int getCount() {
            return mNewsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mNewsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so an id belongs to a place in the list, not to a news
            // item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // A row is inflated only when no recycled view is offered. The ViewHolder stored in
            // the tag saves the findViewById lookup on every later bind.
            if (rowView == null) {
                rowView = mActivity.getLayoutInflater().inflate(R.layout.sight_list_item, parent, false);

                assert rowView != null;
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.titleText = (TextView) rowView.findViewById(R.id.title_text);

                rowView.setTag(viewHolder);
            }

            final NewsVariable news = mNewsList.get(position);
            final ViewHolder viewHolder = (ViewHolder) rowView.getTag();
            // The Turkish title is shown when LanguageControl.isTurkish is true, the English one
            // otherwise.
            if (LanguageControl.isTurkish()) {
                viewHolder.titleText.setText(news.getHaberName());
            } else {
                viewHolder.titleText.setText(news.getHaberNameEn());
            }

            // The listener is set on every bind, not only on inflation, so that a recycled row
            // opens the news now at its position rather than the one it showed before. Only the
            // title text reacts to taps, not the whole row.
            viewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsFragment frag = NewsFragment.newInstance(news);
                    NewsListFragment.this.getParentFragment().getChildFragmentManager().beginTransaction()
                            .replace(R.id.frag_container, frag)
                            .addToBackStack(null)
                            .commit();
                }
            });

            return rowView;
        }

        /**
         * ViewHolder class to be used with ListView getView method
         *
         */
        private class ViewHolder {
            TextView titleText;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A rotation while the news loads: the task stops and its dialog closes with the
        // activity's window.
        if (mTask != null)
            GlobalProgressDialog.cancel(mTask, mTask.mProgressDialog);
    }

    /**
     * Shows the global progress dialog, loads and parses the news off the main thread, then binds
     * the result or shows a message. It writes mNewsList itself so later view builds can reuse the
     * result.
     */
    private class NewsListTask extends AsyncTask<Void, Void, List<NewsVariable>> {

        private Activity mActivity;
        private Context mAppContext;
        private ProgressDialog mProgressDialog;

        public NewsListTask(Activity activity) {
            mActivity = activity;
            mAppContext = mActivity.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = GlobalProgressDialog.showGlobal(mActivity);
        }

        @Override
        protected List<NewsVariable> doInBackground(Void... params) {
            try {
                JSONArray jsonArray;
                // Picks the source. On the app's first run without a connection, the JSON comes
                // from the string in MainActivity.news. With a connection, getJSON is called with
                // false, and otherwise with true.
                if (MainActivity.firstTime && !MainActivity.hasConnection(mAppContext)) {
                    jsonArray = new JSONArray(MainActivity.news);
                } else if (MainActivity.hasConnection(mAppContext)) {
                    jsonArray = new JSONArray(JSONOperations.getJSON(Constants.newsUrl, false));
                } else {
                    jsonArray = new JSONArray(JSONOperations.getJSON(Constants.newsUrl, true));
                }
                //noinspection Convert2Diamond
                mNewsList = new ArrayList<NewsVariable>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    NewsVariable newsVariable = new NewsVariable();
                    newsVariable.setHaberNameEn(jsonObject.getString(TAG_HTML_NAME_EN));
                    newsVariable.setHaberDescriptionEn(jsonObject.getString(TAG_HTML_DESCRIPTION_EN));
                    newsVariable.setHaberName(jsonObject.getString(TAG_HTML_NAME));
                    newsVariable.setHaberDescription(jsonObject.getString(TAG_HTML_DESCRIPTION));

                    JSONArray jsonArrayImgUris = jsonObject.getJSONArray(TAG_HABER_IMAGES);
                    //noinspection Convert2Diamond
                    List<String> imgUrls = new ArrayList<String>();
                    for (int j = 0; j < jsonArrayImgUris.length(); j++) {
                        // Each picture name from the server is appended to the images base URL, so
                        // the name "a.jpg" becomes imagesUrl followed by "a.jpg".
                        imgUrls.add(Constants.imagesUrl.concat(jsonArrayImgUris.getString(j)));
                    }

                    newsVariable.setImgUrls(imgUrls);

                    newsVariable.setSortOrder(jsonObject.getInt(TAG_HABER_SORT_ORDER));

                    mNewsList.add(newsVariable);
                }

                // Sorts by descending sort order. For orders 3 and 7, compare(3, 7) returns 7 - 3
                // = 4, so the item with order 7 comes first.
                Collections.sort(mNewsList, new Comparator<NewsVariable>() {
                    @Override
                    public int compare(NewsVariable lhs, NewsVariable rhs) {
                        return rhs.getSortOrder() - lhs.getSortOrder();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A partial list is no list: the error shows, now and when the view comes back.
                mNewsList = null;
            }

            return mNewsList;
        }

        @Override
        protected void onPostExecute(List<NewsVariable> newsList) {
            super.onPostExecute(newsList);

            // The dialog is closed first, before any list or toast is shown.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // There are four outcomes. A list with a connection is just shown; a list without one
            // is shown together with a connection warning; no list with a connection gives the
            // general error; no list and no connection gives the error that asks the user to check
            // the connection.
            if (newsList != null && MainActivity.hasConnection(mAppContext)) {
                NewsListAdapter listAdapter = new NewsListAdapter(mActivity, newsList);
                mListView.setAdapter(listAdapter);
            } else if (newsList != null) {
                NewsListAdapter listAdapter = new NewsListAdapter(mActivity, newsList);
                mListView.setAdapter(listAdapter);
                Toast.makeText(mActivity, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
            } else if (MainActivity.hasConnection(mAppContext)) {
                Toast.makeText(mActivity, R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mActivity, R.string.an_error_occurred_please_check_your_internet_connection, Toast.LENGTH_LONG).show();
            }
        }
    }
}
