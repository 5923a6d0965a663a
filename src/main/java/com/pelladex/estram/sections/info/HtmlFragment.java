/*
 * Shows one HTML page, picked by a key passed in through the arguments, inside a WebView under a
 * navigation bar with a given title. HtmlTask fetches a JSON array for that key in the background
 * and takes its first object. It then loads the Turkish or English HTML field depending on the app
 * language. For the "schedule" key it also shows a header with the page's update date. onDestroy
 * cancels a load that is still running.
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
import android.webkit.WebView;
import android.widget.TextView;

import com.pelladex.estram.R;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.JSONOperations;
import com.pelladex.estram.helper.LanguageControl;
import com.pelladex.estram.helper.navigation_helper.NavBarButtonType;
import com.pelladex.estram.helper.navigation_helper.NavigationBarHelper;
import com.pelladex.estram.helper.navigation_helper.NavigationHandler;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.widgets.GlobalProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlFragment extends Fragment {
	private final static String TAG_HTML_DESCRIPTION_EN = "html_description_en";
	private final static String TAG_HTML_DESCRIPTION = "html_description";

	/**
	 * The page key, such as "faq", "about", "rules" or "schedule". It is appended to the base HTML
	 * URL and also picks the offline copy.
	 */
	private String mPostUrl;
	private String mTitle;
	/**
	 * Stays false after the first load, so the task starts only once per fragment instance.
	 */
	private boolean mIsFirst = true;
	private HtmlTask mTask;
	/**
	 * Hidden in onCreateView and made visible only for a schedule page whose update date parses.
	 */
	private ViewGroup mPricingHeaderRoot;

	private WebView mWebView;
	private TextView mTvUpdateDate;

	/**
	 * The key and title go into the arguments so that onCreate can read them back.
	 */
	public static HtmlFragment newInstance(String postUrl, String title) {
		HtmlFragment myFragment = new HtmlFragment();

		Bundle args = new Bundle();
		args.putString("post_url", postUrl);
		args.putString("title", title);
		myFragment.setArguments(args);

		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		mPostUrl = args.getString("post_url");
		mTitle = args.getString("title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = NavigationBarHelper.inflateAndWrapWithNavigationBar(inflater, container, savedInstanceState, R.layout.faq_fragment
                , (NavigationHandler) getActivity(), mTitle, NavBarButtonType.None, NavBarButtonType.None, NavBarButtonType.None, R.drawable.nav_bar_bg);
		mPricingHeaderRoot = (ViewGroup) view.findViewById(R.id.pricing_header_root);
		mWebView = (WebView) view.findViewById(R.id.web_view);
		mTvUpdateDate = (TextView) view.findViewById(R.id.tv_update_date);
		mPricingHeaderRoot.setVisibility(View.GONE);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Later onActivityCreated calls on the same instance do not start another load.
		if (mIsFirst) {
			mTask = new HtmlTask(getActivity());
			mTask.execute();
			mIsFirst = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A rotation while the page loads: the task stops and its dialog closes with the
		// activity's window.
		if (mTask != null)
			GlobalProgressDialog.cancel(mTask, mTask.mProgressDialog);
	}

	private class HtmlTask extends AsyncTask<Void, Void, JSONObject> {
		private ProgressDialog mProgressDialog;
		private Activity mActivity;
		/**
		 * The application context is used for the connectivity checks that run on the background
		 * thread.
		 */
		private Context mAppContext;

		
		public HtmlTask(Activity activity) {
			mActivity = activity;
			mAppContext = mActivity.getApplicationContext();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = GlobalProgressDialog.showGlobal(mActivity);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject json = null;
			try {
				JSONArray array;
				// On the first run with no connection, the HTML comes from the copy held in
				// MainActivity for that key. A key other than faq, about or rules has no copy
				// here.
				if(MainActivity.firstTime && !MainActivity.hasConnection(mAppContext))
					array = new JSONArray(mPostUrl.equals("faq") ? MainActivity.faq
							: mPostUrl.equals("about") ? MainActivity.about : mPostUrl.equals("rules") ? MainActivity.rules : null);
				else if (MainActivity.hasConnection(mAppContext)){
                    // The online and offline fetches differ only in the flag passed to getJSON.
                    array = new JSONArray(JSONOperations.getJSON(Constants.htmlUrl + mPostUrl, false));
				}
                else {
                    array = new JSONArray(JSONOperations.getJSON(Constants.htmlUrl + mPostUrl, true));
                }
                // Only the first object of the array is used.
                json = array.getJSONObject(0);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception while fetching or parsing leaves this null, and onPostExecute then
			// shows nothing.
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (json != null) {
				try {
					String desc;
					// The Turkish field is used when the app language is Turkish, and the English
					// field otherwise.
					if(LanguageControl.isTurkish())
						desc = json.getString(TAG_HTML_DESCRIPTION);
					else
						desc = json.getString(TAG_HTML_DESCRIPTION_EN);

					mWebView.getSettings().setJavaScriptEnabled(true);
		            mWebView.loadDataWithBaseURL (null, desc, "text/html", "UTF-8", "UTF-8");
					if (mPostUrl.equals("schedule")) {
						// Parses the "update_date" string in the pattern yyyy-MM-dd hh:mm:ss and
						// shows it as dd/MM/yyyy. If parsing fails, the lines below are skipped,
						// so the header stays hidden.
						Date lastUpdateDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", new Locale("tr_TR")).parse(json.getString("update_date"));
						mPricingHeaderRoot.setVisibility(View.VISIBLE);
						mTvUpdateDate.setText(new SimpleDateFormat("dd/MM/yyyy", new Locale("tr_TR")).format(lastUpdateDate));
					}
				} 
				catch (JSONException e) {
					e.printStackTrace();
				} 
				catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
