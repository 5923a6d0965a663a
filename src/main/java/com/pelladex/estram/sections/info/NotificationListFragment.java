/*
 * Shows recent push notifications. On the first build, and only when a connection exists,
 * onActivityCreated starts a background task. The task reads a JSON array from a fixed endpoint
 * into NotificationVariable items held in mNotifications, and onPostExecute binds them to the
 * ListView or shows an error. Later builds of the same instance reuse mNotifications; without a
 * connection nothing loads and a message is shown instead. Each row shows the time stamp as
 * received and the message rendered from HTML.
 */
package com.pelladex.estram.sections.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelladex.estram.R;
import com.pelladex.estram.helper.JSONOperations;
import com.pelladex.estram.helper.navigation_helper.NavBarButtonType;
import com.pelladex.estram.helper.navigation_helper.NavigationBarHelper;
import com.pelladex.estram.helper.navigation_helper.NavigationHandler;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.variables.NotificationVariable;
import com.pelladex.estram.widgets.GlobalProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationListFragment extends Fragment {

    private static final String URL = "http://push.example/ios/app/push/getpush.php?limit=20";

    /**
     * JSON field names read for each notification. A missing field, or a push id that is not a
     * number, ends the parse with an error.
     */
    private String PUSH_ID_TAG = "push_id";
    private String PUSH_MESSAGE_TAG = "push_message";
    private String PUSH_ACTION_TAG = "push_action";
    private String PUSH_TIME_STAMP_TAG = "push_timestamp";

    /**
     * Filled by the task and read on later view builds; null after a failed load.
     */
    private ArrayList<NotificationVariable> mNotifications;

    /**
     * Cleared only once a task has started, so a build without a connection leaves it true, and a
     * later build with a connection still loads.
     */
    private boolean isFirst = true;
    private NotificationTask mTask;

    private ListView mListView;

    public NotificationListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = NavigationBarHelper.inflateAndWrapWithNavigationBar(inflater, container, savedInstanceState,
                R.layout.fragment_notification_list, (NavigationHandler) getActivity(),
                getResources().getString(R.string.notifications), NavBarButtonType.None,
                NavBarButtonType.None, NavBarButtonType.None, R.drawable.nav_bar_bg);

        mListView = (ListView) view.findViewById(R.id.list_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        // The connection check comes first. With no connection, neither a load nor the reuse of
        // earlier results happens; only the toast is shown.
        if (MainActivity.hasConnection(getActivity())) {
            if (isFirst) {
                // Make the server poll on the background
                mTask = new NotificationTask(getActivity());
                mTask.execute();
                isFirst = false;
            } else {
                // We already have server results at 'mNotifications' So
                // we have set the adapter
                if (mNotifications != null) {
                    NotificationListAdapter listAdapter = new NotificationListAdapter(getActivity(), mNotifications);
                    mListView.setAdapter(listAdapter);
                } else {
                    Toast.makeText(getActivity(), R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A rotation while the notifications load: the task stops and its dialog closes with the
        // activity's window.
        if (mTask != null)
            GlobalProgressDialog.cancel(mTask, mTask.mProgressDialog);
    }

    /**
     * Loads off the main thread between showing and closing the global progress dialog, and writes
     * the outer mNotifications itself.
     */
    private class NotificationTask extends AsyncTask<Void, Void, List<NotificationVariable>> {
        private Activity mActivity;
        private Context mAppContext;
        private ProgressDialog mProgressDialog;

        public NotificationTask(Activity activity) {
            mActivity = activity;
            mAppContext = mActivity.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = GlobalProgressDialog.showGlobal(mActivity);
        }

        @Override
        protected List<NotificationVariable> doInBackground(Void... params) {
            // Each load starts from a fresh list, so entries from an earlier load do not mix with
            // this one.
            mNotifications = new ArrayList<>();

            try {
                String jsonArrayStr = JSONOperations.getJSONFromUrl(URL);
                JSONArray jsonArray = new JSONArray(jsonArrayStr);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    NotificationVariable notification = new NotificationVariable();
                    notification.setId(jsonObject.getLong(PUSH_ID_TAG));
                    notification.setMessage(jsonObject.getString(PUSH_MESSAGE_TAG));
                    notification.setAction(jsonObject.getString(PUSH_ACTION_TAG));
                    notification.setTimeStamp(jsonObject.getString(PUSH_TIME_STAMP_TAG));

                    mNotifications.add(notification);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing or only a part arrived, so the error shows.
                mNotifications = null;
            }

            return mNotifications;
        }

        @Override
        protected void onPostExecute(List<NotificationVariable> notifications) {
            super.onPostExecute(notifications);

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // An empty JSON array still gives a non-null list, so the user sees an empty list
            // rather than the error.
            if (notifications != null) {
                NotificationListAdapter listAdapter = new NotificationListAdapter(mActivity, notifications);
                mListView.setAdapter(listAdapter);
            } else {
                Toast.makeText(mActivity, R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class NotificationListAdapter extends BaseAdapter {

        private Activity mActivity;
        private LayoutInflater mLayoutInflater;
        private List<NotificationVariable> mNotifications;

        public NotificationListAdapter(Activity activity, List<NotificationVariable> notifications) {
            mActivity = activity;
            mLayoutInflater = mActivity.getLayoutInflater();
            mNotifications = notifications;
        }

        @Override
        public int getCount() {
            return mNotifications.size();
        }

        @Override
        public Object getItem(int position) {
            return mNotifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the server's push ids rather than positions.
            return mNotifications.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // A row is inflated only when no recycled view is offered. The holder stored in the
            // tag keeps both text views for later binds.
            if (rowView == null) {
                rowView = mLayoutInflater.inflate(R.layout.list_item_notification, parent, false);

                assert rowView != null;
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.textTimeStamp = (TextView) rowView.findViewById(R.id.text_time_stamp);
                viewHolder.textMessage = (TextView) rowView.findViewById(R.id.text_message);

                rowView.setTag(viewHolder);
            }

            NotificationVariable notification = mNotifications.get(position);
            ViewHolder viewHolder = (ViewHolder) rowView.getTag();

            viewHolder.textTimeStamp.setText(notification.getTimeStamp());
            // The message is HTML and is shown as formatted text; the time stamp is shown as the
            // raw string from the server.
            viewHolder.textMessage.setText(Html.fromHtml(notification.getMessage()));

            return rowView;
        }
    }

    /**
     * Holds the two text views of a notification row, so getView looks them up only once per
     * inflated row.
     */
    private class ViewHolder {
        TextView textTimeStamp;
        TextView textMessage;
    }
}
