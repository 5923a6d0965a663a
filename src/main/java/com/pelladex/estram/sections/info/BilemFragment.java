/*
 * Loads a JSON array of entries in a background task, keeps the parsed objects in the fragment and
 * lists their names; a tap builds a BilemMapFragment from that entry's fields and swaps it in. On
 * a first launch without a connection the data comes from MainActivity.bilem; with a connection it
 * comes from the server, which also refreshes the file cache; otherwise it comes from that cache.
 * mEntries, set by the task, is read by both showEntries and onItemClick, and the list rows keep
 * its order.
 */
package com.pelladex.estram.sections.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelladex.estram.R;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.JSONOperations;
import com.pelladex.estram.helper.navigation_helper.NavBarButtonType;
import com.pelladex.estram.helper.navigation_helper.NavigationBarHelper;
import com.pelladex.estram.helper.navigation_helper.NavigationHandler;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.widgets.GlobalProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the bilem entries by name. A tap opens the entry on a map.
 */
public class BilemFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Keys read from each entry object.
     */
    private static final String NAME_TAG = "name";
    private static final String ADDRESS_TAG = "address";
    private static final String PHONE_TAG = "phone";
    private static final String EMAIL_TAG = "email";
    private static final String LATITUDE_TAG = "latitude";
    private static final String LONGITUDE_TAG = "longitude";

    private ListView mList;
    /**
     * Null until a load succeeds; after a failure it stays null, so the next onActivityCreated
     * starts a new task.
     */
    private List<JSONObject> mEntries;
    /**
     * Kept so that onDestroy can cancel it.
     */
    private BilemTask mTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = NavigationBarHelper.inflateAndWrapWithNavigationBar(inflater, container, savedInstanceState,
                R.layout.frag_sight_list, (NavigationHandler) getActivity(), getString(R.string.bilem),
                NavBarButtonType.None, NavBarButtonType.None, NavBarButtonType.None, R.drawable.nav_bar_bg);
        mList = (ListView) view.findViewById(R.id.list_view);
        mList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded once; a view rebuilt after Back shows the same entries again.
        if (mEntries == null) {
            // The application context outlives the activity, and the task uses it for the
            // connection check and the error toast.
            mTask = new BilemTask(getActivity().getApplicationContext());
            mTask.execute();
        } else {
            showEntries();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A rotation while the entries load: the task stops and its dialog closes with the
        // activity's window.
        if (mTask != null)
            GlobalProgressDialog.cancel(mTask, mTask.mProgressDialog);
    }

    private void showEntries() {
        // Built in mEntries order, so a row's position is also the index of its entry.
        List<String> names = new ArrayList<String>(mEntries.size());
        for (JSONObject entry : mEntries) {
            // optString gives an empty string when the name is missing.
            names.add(entry.optString(NAME_TAG));
        }
        mList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.sight_list_item, R.id.title_text, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject entry = mEntries.get(position);
        // A missing phone or email gives null rather than an empty string, and a missing or
        // non-numeric coordinate gives -1.
        BilemMapFragment frag = BilemMapFragment.newInstance(entry.optString(NAME_TAG), entry.optString(ADDRESS_TAG),
                entry.optString(PHONE_TAG, null), entry.optString(EMAIL_TAG, null),
                entry.optDouble(LATITUDE_TAG, -1), entry.optDouble(LONGITUDE_TAG, -1));
        // Swaps in the map inside the parent fragment's R.id.frag_container; the back-stack entry
        // lets Back return to this list.
        getParentFragment().getChildFragmentManager().beginTransaction()
                .replace(R.id.frag_container, frag)
                .addToBackStack(null).commit();
    }

    private class BilemTask extends AsyncTask<Void, Void, List<JSONObject>> {

        private Context mAppContext;
        private ProgressDialog mProgressDialog;

        public BilemTask(Context appContext) {
            mAppContext = appContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground.
            mProgressDialog = GlobalProgressDialog.showGlobal(getActivity());
        }

        @Override
        protected List<JSONObject> doInBackground(Void... params) {
            List<JSONObject> entries = null;
            try {
                JSONArray jsonArray;
                boolean hasConnection = MainActivity.hasConnection(mAppContext);
                // First launch and no connection reads MainActivity.bilem; a connection fetches
                // and caches; a later launch without one reads the cache, and a missing cache file
                // gives null, which fails the parse and ends in the catch.
                if (MainActivity.firstTime && !hasConnection) {
                    jsonArray = new JSONArray(MainActivity.bilem);
                } else {
                    jsonArray = new JSONArray(JSONOperations.getJSON(Constants.bilemUrl, !hasConnection));
                }
                entries = new ArrayList<JSONObject>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    entries.add(jsonArray.getJSONObject(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entries;
        }

        @Override
        protected void onPostExecute(List<JSONObject> entries) {
            super.onPostExecute(entries);
            // The dialog may already be gone, so it is dismissed only while still shown.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // On failure the list keeps its previous state and mEntries stays null.
            if (entries == null) {
                Toast.makeText(mAppContext, R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();
                return;
            }
            mEntries = entries;
            showEntries();
        }
    }
}
