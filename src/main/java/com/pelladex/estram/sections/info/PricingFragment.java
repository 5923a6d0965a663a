/*
 * Loads a price list from JSON and shows each entry's description and price, with a header giving
 * the newest update date. On its first onActivityCreated the fragment starts PricingTask, which
 * builds PriceVariable objects into the shared mPrices field in the background; onPostExecute then
 * picks the newest date, adds the header and sets the adapter. On later onActivityCreated calls of
 * the same instance, the view is rebuilt from mPrices and mLastUpdateDate without loading again.
 * onDestroy cancels a running task together with its progress dialog.
 */
package com.pelladex.estram.sections.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.pelladex.estram.variables.PriceVariable;
import com.pelladex.estram.widgets.GlobalProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricingFragment extends Fragment implements View.OnClickListener {

    /* constants */
    private static final String TAG = PricingFragment.class.getSimpleName();

    /**
     * JSON keys read from each element of the price array.
     */
    private static final String TAG_PRICE = "price";
    private static final String TAG_PRICE_DESCRIPTION = "price_description";
    private static final String TAG_PRICE_DESCRIPTION_EN = "price_description_en";
    private static final String TAG_UPDATE_DATE = "update_date";

    /* variables */
    private boolean mIsFirst = true;

    /**
     * Formatted as dd/MM/yyyy, and stays null until a non-empty list with a readable date has
     * loaded.
     */
    private String mLastUpdateDate;

    /**
     * Written by PricingTask on its background thread and read again when the view is rebuilt, so
     * a list loaded once is reused for the life of this fragment instance.
     */
    private ArrayList<PriceVariable> mPrices;

    private PricingTask mTask;

    /* views */
    private ListView mListView;
    private ViewGroup mLytUpdateDate;
    private TextView mTvUpdateDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Puts the pricing layout inside the shared navigation bar with the pricing title and no
        // bar buttons; the hosting activity must implement NavigationHandler or this cast fails.
        View view = NavigationBarHelper.inflateAndWrapWithNavigationBar(inflater, container, savedInstanceState,
                R.layout.fragment_pricing,
                (NavigationHandler) getActivity(),
                getResources().getString(R.string.pricing),
                NavBarButtonType.None,
                NavBarButtonType.None,
                NavBarButtonType.None,
                R.drawable.nav_bar_bg);

        mListView = (ListView) view.findViewById(R.id.list_view);

        // Inflated on its own and not attached, so it can be added later as the list header; each
        // new view gets a new header instance.
        mLytUpdateDate = (ViewGroup) inflater.inflate(R.layout.pricing_header, null);
        assert mLytUpdateDate != null;
        mTvUpdateDate = (TextView) mLytUpdateDate.findViewById(R.id.tv_update_date);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // mIsFirst lives on the fragment instance, not in the saved state, so only a new instance
        // loads again; a rebuilt view of the same instance takes the else branch.
        if (mIsFirst) {

            mTask = new PricingTask(getActivity());
            mTask.execute();

            mIsFirst = false;

        } else {

            if (null != mPrices) {

                PricingAdapter adapter = new PricingAdapter(getActivity(), mPrices);
                mListView.setAdapter(adapter);
                try {
                    // setAdapter runs before addHeaderView here, and some platform versions throw
                    // IllegalStateException for that order; the exception is logged, and the list
                    // then shows no header.
                    mListView.addHeaderView(mLytUpdateDate);
                } catch (IllegalStateException e) {
                    Log.d(TAG, "Illegal State Exception :" + e.toString());
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }

                // A null date means the loaded list was empty or none of its dates could be read.
                if (null != mLastUpdateDate) {
                    mTvUpdateDate.setText(mLastUpdateDate);
                } else {
                    mTvUpdateDate.setText(R.string.an_error_occurred_please_try_again_later);
                }

            } else {

                // A null list means the first load never produced one, so there is nothing to
                // rebuild from.
                Toast.makeText(getActivity(), R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();

            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A rotation while the prices load: the task stops and its dialog closes with the
        // activity's window.
        if (mTask != null)
            GlobalProgressDialog.cancel(mTask, mTask.mProgressDialog);
    }

    @Override
    public void onClick(View v) {
    }

    // Adapters

    private class PricingAdapter extends BaseAdapter {

        private Activity mActivity;
        private LayoutInflater mLayoutInflater;
        private List<PriceVariable> mPrices;

        public PricingAdapter(Activity activity, List<PriceVariable> prices) {

            mActivity = activity;
            // The inflater comes from the activity so rows are inflated with the activity's theme.
            mLayoutInflater = mActivity.getLayoutInflater();
            mPrices = prices;

        }

        @Override
        public int getCount() {
            return mPrices.size();
        }

        @Override
        public Object getItem(int position) {
            return mPrices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position stands in as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            // Views are inflated and their holders attached only when no recycled row is given;
            // recycled rows reuse the holder from their tag.
            if (null == rowView) {

                rowView = mLayoutInflater.inflate(R.layout.list_item_pricing, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                assert rowView != null;
                viewHolder.textName = (TextView) rowView.findViewById(R.id.text_name);
                viewHolder.textPrice = (TextView) rowView.findViewById(R.id.text_price);

                rowView.setTag(viewHolder);

            }

            PriceVariable price = mPrices.get(position);

            ViewHolder viewHolder = (ViewHolder) rowView.getTag();

            // The Turkish description is used when LanguageControl reports Turkish, and the
            // English one in every other case.
            if (LanguageControl.isTurkish()) {
                viewHolder.textName.setText(price.getPriceDescription());
            } else {
                viewHolder.textName.setText(price.getPriceDescriptionEn());
            }

            // The font is loaded from assets for every row that is bound, not once per adapter.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/AbakuTLSymSans-Regular.ttf");
            viewHolder.textPrice.setTypeface(tf);
            viewHolder.textPrice.setText(price.getPrice());

            PaintDrawable drawable = new PaintDrawable(Color.WHITE);
            drawable.setCornerRadius(5f);

            // setBackground exists from API 16 (JELLY_BEAN) on; older versions need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.textPrice.setBackground(drawable);
            } else {
                viewHolder.textPrice.setBackgroundDrawable(drawable);
            }

            return rowView;

        }

        private class ViewHolder {

            TextView textName;
            TextView textPrice;

        }

    }

    // Tasks

    private class PricingTask extends AsyncTask<Void, Void, List<PriceVariable>> {

        private Activity mActivity;
        private Context mAppContext;
        private ProgressDialog mProgressDialog;

        public PricingTask(Activity activity) {

            mActivity = activity;
            mAppContext = mActivity.getApplicationContext();

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            mProgressDialog = GlobalProgressDialog.showGlobal(mActivity);

        }

        @Override
        protected List<PriceVariable> doInBackground(Void... params) {

            try {

                JSONArray array;

                // Source order: the stored MainActivity.fiyatlar string on a first offline run,
                // the network form of getJSON when connected, and the other form of getJSON
                // otherwise.
                if (MainActivity.firstTime && !MainActivity.hasConnection(getActivity())) {
                    array = new JSONArray(MainActivity.fiyatlar);
                } else if (MainActivity.hasConnection(mAppContext)) {
                    array = new JSONArray(JSONOperations.getJSON(Constants.priceUrl, false));
                } else {
                    array = new JSONArray(JSONOperations.getJSON(Constants.priceUrl, true));
                }

                // The outer field is replaced only once the array has parsed; if parsing fails,
                // mPrices keeps its earlier value, null on a first load.
                mPrices = new ArrayList<PriceVariable>();

                for (int i = 0; i < array.length(); i++) {

                    JSONObject json = array.getJSONObject(i);

                    PriceVariable price = new PriceVariable();

                    price.setPrice(json.getString(TAG_PRICE));
                    price.setPriceDescription(json.getString(TAG_PRICE_DESCRIPTION));
                    price.setPriceDescriptionEn(json.getString(TAG_PRICE_DESCRIPTION_EN));

                    // A date that cannot be parsed is logged and leaves the item without a date;
                    // the item is still added to the list.
                    try {

                        price.setUpdateDate(
                                new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", new Locale("tr_TR")).parse(
                                        json.getString(TAG_UPDATE_DATE)));

                    } catch (ParseException e) {

                        Log.e(TAG, "Unable to set update date to a price variable object!", e);

                    }

                    mPrices.add(price);

                }

            } catch (JSONException e) {

                e.printStackTrace();

            } catch (Exception e) {

                e.printStackTrace();

            }

            return mPrices;

        }

        @Override
        protected void onPostExecute(List<PriceVariable> prices) {

            super.onPostExecute(prices);

            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Connectivity is checked again after the load: a connected result is shown as is, and
            // an offline result is shown with a warning that it may be out of date.
            if (prices != null && MainActivity.hasConnection(mAppContext)) {

                if (prices.size() > 0) {

                    // Keeps the newest date. For items dated 01/03, 05/03 and 02/03, the header
                    // shows 05/03. An item whose date failed to parse has none and is passed over.
                    Date last = prices.get(0).getUpdateDate();

                    for (PriceVariable price : prices.subList(1, prices.size())) {

                        if (price.getUpdateDate() != null && (last == null || price.getUpdateDate().compareTo(last) > 0)) {
                            last = price.getUpdateDate();
                        }

                    }

                    // The header is added before setAdapter, the order that works on all platform
                    // versions.
                    mListView.addHeaderView(mLytUpdateDate);

                    // Stays null when no item had a readable date, and then the header text is
                    // empty.
                    mLastUpdateDate = last == null ? null : new SimpleDateFormat("dd/MM/yyyy", new Locale("tr_TR")).format(last);

                    mTvUpdateDate.setText(mLastUpdateDate);

                }

                PricingAdapter adapter = new PricingAdapter(mActivity, prices);
                mListView.setAdapter(adapter);

            } else if (prices != null) {

                // Offline path with the same newest-date header logic as the connected path above.
                if (prices.size() > 0) {

                    Date last = prices.get(0).getUpdateDate();

                    for (PriceVariable price : prices.subList(1, prices.size())) {

                        if (price.getUpdateDate() != null && (last == null || price.getUpdateDate().compareTo(last) > 0)) {
                            last = price.getUpdateDate();
                        }

                    }

                    mListView.addHeaderView(mLytUpdateDate);

                    mLastUpdateDate = last == null ? null : new SimpleDateFormat("dd/MM/yyyy", new Locale("tr_TR")).format(last);

                    mTvUpdateDate.setText(mLastUpdateDate);

                }

                PricingAdapter adapter = new PricingAdapter(mActivity, prices);
                mListView.setAdapter(adapter);

                Toast.makeText(mActivity, R.string.no_internet_connection_data_may_not_be_up_to_date,
                        Toast.LENGTH_SHORT).show();

            } else {

                // No list at all: the message depends on whether a connection exists now, so a
                // failed load while online gives a general error.
                if (MainActivity.hasConnection(mAppContext)) {

                    Toast.makeText(mActivity, R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(mActivity, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();

                }

            }

        }

    }

}
