/*
 * Loads all sights in a background task, shows a progress dialog while it runs, and lists each
 * sight's name in the device language. The task fills the fragment's shared mSights list and then
 * sets the adapter. Later view recreations, such as returning from a sight page, reuse that list
 * rather than loading again. The data comes from a string held by MainActivity when the app runs
 * for the first time offline, and otherwise from JSONOperations.getJSON. Tapping a name replaces
 * the parent fragment's container with that sight's page and adds it to the back stack.
 */
package com.pelladex.estram.sections.sights;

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

import com.pelladex.estram.R;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.JSONOperations;
import com.pelladex.estram.helper.LanguageControl;
import com.pelladex.estram.helper.navigation_helper.NavBarButtonType;
import com.pelladex.estram.helper.navigation_helper.NavigationBarHelper;
import com.pelladex.estram.helper.navigation_helper.NavigationHandler;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.variables.SightVariable;
import com.pelladex.estram.widgets.GlobalProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SightListFragment extends Fragment {

    /**
     * Keys read from each sight object of the JSON array; getString and getLong throw
     * JSONException when a key is missing.
     */
    private static final String POI_ID_TAG = "poi_id";
    private static final String POI_NAME_TAG = "poi_name";
    private static final String POI_NAME_EN_TAG = "poi_name_en";
    private static final String POI_DESCRIPTION_TAG = "poi_description";
    private static final String POI_DESCRIPTION_EN_TAG = "poi_description_en";
    private static final String LONGITUDE_TAG = "longitude";
    private static final String LATITUDE_TAG = "latitude";
    private static final String SORT_ORDER_TAG = "sort_order";
    private static final String PHOTO_TAG = "photo";
    private static final String UPDATE_DATE_TAG = "update_date";

    private ListView mList;
    private Task mTask;
    /**
     * Filled by the task on its worker thread and read by the adapter afterwards. It lives as long
     * as the fragment, so it survives view recreation.
     */
    private List<SightVariable> mSights = new ArrayList<SightVariable>();
    /**
     * An AsyncTask can run only once, and a second execute throws IllegalStateException. This flag
     * starts the task on the first onActivityCreated and makes later calls build the adapter from
     * mSights instead.
     */
    private boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, with both the application context and the activity.
        mTask = new Task(getActivity().getApplicationContext(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = NavigationBarHelper.inflateAndWrapWithNavigationBar(inflater, container, savedInstanceState,
                R.layout.frag_sight_list, (NavigationHandler)getActivity(), getResources().getString(R.string.sights),
                NavBarButtonType.None, NavBarButtonType.None, NavBarButtonType.None, R.drawable.nav_bar_bg);

        mList = (ListView) view.findViewById(R.id.list_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isFirst) {
            mTask.execute();
            isFirst = false;
        } else {
            Adapter adapter = new Adapter(getActivity(), mSights);
            mList.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A rotation destroys this fragment while the task may still run: it is cancelled, so it
        // no longer holds the old activity, and its dialog closes with that activity's window.
        GlobalProgressDialog.cancel(mTask, mTask.mProgressDialog);
    }

    private class Task extends AsyncTask<Void, Void, List<SightVariable>> {

        /**
         * The activity hosts the dialog and inflates list rows; the application context is only
         * used for the connection check.
         */
        private Activity mActivity;
        private Context mAppContext;
        private ProgressDialog mProgressDialog;

        public Task(Context appContext, Activity activity) {
            mAppContext = appContext;
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = GlobalProgressDialog.showGlobal(mActivity);
        }

        @Override
        protected List<SightVariable> doInBackground(Void... params) {
            try {
                JSONArray jsnArray;
                boolean hasConnection = MainActivity.hasConnection(mAppContext);
                // There are three sources: the string held by MainActivity on a first run without
                // connection, getJSON with false when connected, and getJSON with true when
                // offline after the first run.
                if ((MainActivity.firstTime) && !hasConnection) {
                    jsnArray = new JSONArray(MainActivity.poiler);
                } else {
                    if (hasConnection)
                        jsnArray = new JSONArray(JSONOperations.getJSON(Constants.urlsights, false));
                    else  jsnArray = new JSONArray(JSONOperations.getJSON(Constants.urlsights, true));
                }
                // Sights are appended in array order. Any exception stops the loop, so sights
                // parsed before a bad entry are kept and the rest are dropped. If the array itself
                // cannot be built, the list stays empty.
                for (int i = 0; i < jsnArray.length(); i++) {
                    JSONObject jsnObj = jsnArray.getJSONObject(i);

                    SightVariable sightVariable = new SightVariable();
                    sightVariable.setPoi_id(jsnObj.getLong(POI_ID_TAG));
                    sightVariable.setPoi_name(jsnObj.getString(POI_NAME_TAG));
                    sightVariable.setPoi_name_en(jsnObj.getString(POI_NAME_EN_TAG));
                    sightVariable.setPoi_description(jsnObj.getString(POI_DESCRIPTION_TAG));
                    sightVariable.setPoi_description_en(jsnObj.getString(POI_DESCRIPTION_EN_TAG));
                    sightVariable.setLongitude(jsnObj.getString(LONGITUDE_TAG));
                    sightVariable.setLatitude(jsnObj.getString(LATITUDE_TAG));
                    sightVariable.setSortOrder(jsnObj.getString(SORT_ORDER_TAG));
                    sightVariable.setUpdate_date(jsnObj.getString(UPDATE_DATE_TAG));

                    JSONArray photosJsn = jsnObj.getJSONArray(PHOTO_TAG);
                    // appendPhoto skips the empty entry, so a sight with an empty photo array keeps
                    // an empty photo list and its page hides the image pager.
                    if(photosJsn.length() == 0){
                        sightVariable.appendPhoto("");
                    } else {
                        for (int photoCount = 0; photoCount < photosJsn.length(); photoCount++)
                            sightVariable.appendPhoto(photosJsn.get(photoCount).toString());
                    }
                    mSights.add(sightVariable);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the fragment's own list, so the adapter and later reuse see the same object.
            return mSights;
        }

        @Override
        protected void onPostExecute(List<SightVariable> sights) {
            super.onPostExecute(sights);
            // The dialog may be null or no longer showing, so it is checked before dismiss.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            Adapter adapter = new Adapter(mActivity, sights);
            // Sets the adapter on whatever list view the fragment holds at this point.
            mList.setAdapter(adapter);
        }
    }

    private class Adapter extends BaseAdapter {

        private List<SightVariable> mSights;
        private Activity mActivity;

        public Adapter(Activity activity, List<SightVariable> sights) {
            mActivity = activity;
            mSights = sights;
        }

        @Override
        public int getCount() {
            return mSights.size();
        }

        @Override
        public Object getItem(int position) {
            return mSights.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The sight's poi_id doubles as the row id.
            return mSights.get(position).getPoi_id();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;

            // Rows are recycled. A new row is inflated and given a ViewHolder only when
            // convertView is null; otherwise the holder is read back from its tag.
            if (v == null) {
                v = mActivity.getLayoutInflater().inflate(R.layout.sight_list_item, null);
                assert v != null;
                holder = new ViewHolder();
                holder.text = (TextView) v.findViewById(R.id.title_text);
                v.setTag(holder);
            }

            SightVariable sight  = mSights.get(position);
            // The language is read again for each row, so "tr" shows the Turkish name and anything
            // else the English one; the same value is handed to the sight page.
            final String lang = LanguageControl.localeLanguage();

            holder = (ViewHolder) v.getTag();
            holder.text.setText(lang.equals("tr") ? sight.getPoi_name() : sight.getPoi_name_en());
            // The listener sits on the text view and is replaced every time the row is bound, so a
            // recycled row always opens the sight at its current position.
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParentFragment().getChildFragmentManager().beginTransaction()
                            .replace(R.id.frag_container, SightContentFragment.newInstance(mSights, lang, position))
                            .addToBackStack(null).commit();
                }
            });
            return v;
        }

        private class ViewHolder {
            TextView text;
        }
    }
}
