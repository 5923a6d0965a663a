/*
 * Shows a contact screen with a map of three fixed markers, a title, and an HTML description
 * loaded from a contact JSON feed, plus a share button that opens a menu of call, message and
 * web-link actions. The lifecycle drives the flow: onCreate adds the child map fragment, onResume
 * connects a location client, and that client's onConnected callback gets the map and, the first
 * time a map is available, starts the background Task. Task fills the shared contact object off
 * the main thread, then in onPostExecute places the markers and fills the title and web view. The
 * call dialog later reads its phone number from that same contact object.
 */
package com.pelladex.estram.sections.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelladex.estram.R;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.EmailValidator;
import com.pelladex.estram.helper.HelperStaticMethods;
import com.pelladex.estram.helper.JSONOperations;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.variables.ContactVariable;
import com.pelladex.estram.widgets.GlobalProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener and its own Play services connection and failure
 * listener, which is why setUpLocationClientIfNeeded passes this twice.
 */
public class ContactMapFragment extends Fragment implements View.OnClickListener,
    GooglePlayServicesClient.ConnectionCallbacks,
    GooglePlayServicesClient.OnConnectionFailedListener {


    /**
     * Log tag, used by onDisconnected.
     */
    private static final String TAG = ContactMapFragment.class.getSimpleName();

    /**
     * Keys read from each object of the contact JSON array. getLong and getString throw
     * JSONException when a key is missing, and Task's catch then ends parsing.
     */
    private static final String CONTACT_ID_TAG = "contact_id";
    private static final String CONTACT_NAME_TAG = "name";
    private static final String CONTACT_DESCRIPTION_TAG = "contact_description";
    private static final String CONTACT_DESCRIPTION_EN_TAG = "contact_description_en";
    private static final String CONTACT_ADDRESS_TAG = "address";
    private static final String CONTACT_ADDRESS_EN_TAG = "address_en";
    private static final String CONTACT_PHONE_TAG = "phone";
    private static final String CONTACT_EMAIL_TAG = "email";
    private static final String CONTACT_LATITUDE_TAG = "latitude";
    private static final String CONTACT_LONGITUDE_TAG = "longitude";
    private static final String CONTACT_UPDATE_DATE_TAG = "update_date";

    private Button shareBtn;
    private TextView titleText;
    private WebView mWebView;
    /**
     * Null until setUpMapIfNeeded gets it from mapFrag. Task.onPostExecute uses it unchecked,
     * which holds because the task is only started after a non-null map has been stored here.
     */
    private GoogleMap map;
    /**
     * Created once by setUpLocationClientIfNeeded, connected in onResume and disconnected in
     * onPause. In this class it is used only to trigger onConnected.
     */
    private LocationClient locationClient;
    /**
     * Set in onCreate on the first creation, or looked up in onActivityCreated after the fragment
     * is recreated.
     */
    private SupportMapFragment mapFrag;

    /**
     * Task adds to this once for every parsed array element.
     */
    private List<ContactVariable> contacts = new ArrayList<ContactVariable>();
    /**
     * A single object that Task overwrites field by field for each array element, so after loading
     * it holds the last element's values. onPostExecute and callDialog both read from it.
     */
    private ContactVariable contact = new ContactVariable();
    /**
     * Makes the load task start only once per fragment instance, at the first successful map
     * setup.
     */
    private boolean isFirst = true;
    /**
     * Kept so onDestroy can cancel a load still in progress; it stays null until the map is first
     * set up.
     */
    private Task task;

    public ContactMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child map fragment is added on the first creation of this fragment; a recreated one
        // gets it back, and onActivityCreated finds it. commit() runs later, so
        // R.id.map_frag_container, from frag_contact_map, is present by the time it executes.
        if (savedInstanceState == null) {
            mapFrag = new SupportMapFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.map_frag_container, mapFrag)
                    .commit();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.frag_contact_map, container, false);
        assert view != null;

        titleText = (TextView) view.findViewById(R.id.title_text);
        shareBtn = (Button) view.findViewById(R.id.share_btn);
        mWebView = (WebView) view.findViewById(R.id.web_view);

        // The share click goes to this fragment's onClick, which dispatches by view id.
        shareBtn.setOnClickListener(this);

        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation, onCreate skipped adding a new map fragment, so mapFrag is null here
        // and the restored child is found by its container id.
        if (mapFrag == null)
            mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_frag_container);
    }


    @Override
    public void onResume() {
        super.onResume();

        /*
         * Connect to locationClient and then
         * ({@link #onConnected(Bundle)} will be called.
         */
        setUpLocationClientIfNeeded();
        // Each resume reconnects and onPause disconnects, so the client is connected only while
        // the fragment is resumed.
        locationClient.connect();

    }

    @Override
    public void onPause() {
        super.onPause();

        /*
         * Disconnect the client.
         */
        if (locationClient != null) {
            locationClient.disconnect();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A rotation while the contact loads: the task stops and its dialog closes with the
        // activity's window.
        if (task != null)
            GlobalProgressDialog.cancel(task, task.mProgressDialog);
    }

    /**
     * Creates the location client, if it doesn't exist yet.
     */
    private void setUpLocationClientIfNeeded() {
        // Built with the application context and reused across resumes; only the first call
        // creates it.
        if(locationClient == null) {
            locationClient = new LocationClient(
                    getActivity().getApplicationContext(),
                    this,  // ConnectionCallbacks
                    this); // OnConnectionFailedListener
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs after every successful connect, that is after each resume. setUpMapIfNeeded does
        // nothing once the map field is set.
        setUpMapIfNeeded();
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "Google Play Services Client disconnected.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // When the connection fails, onConnected never runs, so the map is not set up and the
        // contact load does not start.
        Toast.makeText(
                getActivity(),
                R.string.could_not_connect_map_services,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Sets up the map, if called and needed.
     * If the {@link com.google.android.gms.maps.GoogleMap} is already created,
     * this method won't do anything.
     */

    private void setUpMapIfNeeded() {
        // If getMap returns null because the map is not available, the field stays null and the
        // next onConnected, after the next resume, tries again.
        if (map == null) {
            map = mapFrag.getMap();
            if(map != null) {
                // Turns on the device-location layer, which requires location permission at
                // runtime.
                map.setMyLocationEnabled(true);
                if (isFirst){
                    // Task gets the application context for its connectivity checks and the
                    // activity for its progress dialog.
                    task = new Task(getActivity().getApplicationContext(), getActivity());
                    task.execute();
                    isFirst = false;
                }

                // The task has already been started regardless of connectivity; this toast only
                // warns and changes nothing else.
                if(!MainActivity.hasConnection(getActivity().getApplicationContext())){

                    Toast.makeText(
                            getActivity(),
                            R.string.please_check_your_internet_connection,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void setUpWebView(){
        if (mWebView == null){
            
        }
    }

    @Override
    public void onClick(final View v) {
        // Only the share button is registered with this listener, so other ids fall through to the
        // empty default.
        switch (v.getId()){
            case R.id.share_btn:
                openDialogBox();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the share menu from contact_alert_dialog. Each action button runs its action first
     * and then dismisses the menu, while the cancel button cancels it.
     */
    private void openDialogBox(){

            // Inflated with no parent because the AlertDialog hosts the view through setView.
            final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.contact_alert_dialog, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setView(dialogLayout).create();

            if (dialogLayout != null){
                Button callBtn;
                Button msgBtn;
                Button webPageBtn;
                Button facebookBtn;
                Button twitterBtn;
                Button googlePlusBtn;
                Button cancelBtn;

                callBtn = (Button)dialogLayout.findViewById(R.id.call_btn);
                msgBtn = (Button)dialogLayout.findViewById(R.id.msg_btn);
                webPageBtn = (Button)dialogLayout.findViewById(R.id.web_page_btn);
                facebookBtn = (Button)dialogLayout.findViewById(R.id.facebook_btn);
                twitterBtn = (Button)dialogLayout.findViewById(R.id.twitter_btn);
                googlePlusBtn = (Button)dialogLayout.findViewById(R.id.google_plus_btn);
                cancelBtn = (Button)dialogLayout.findViewById(R.id.cancel_btn);

                callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The call confirmation is shown before this menu closes, so the two
                        // dialogs briefly overlap.
                        callDialog();
                        alertDialog.dismiss();
                    }
                });

                msgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        msgDialog();
                        alertDialog.dismiss();
                    }
                });

                // The web, social and other link buttons all pass a fixed URL to goToWebsite.
                webPageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToWebsite("http://www.city-transit.example/");
                        alertDialog.dismiss();
                    }
                });

                facebookBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToWebsite("https://www.facebook.com/CityTransitExample");
                        alertDialog.dismiss();
                    }
                });

                twitterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToWebsite("https://twitter.com/CityTransitExample");
                        alertDialog.dismiss();
                    }
                });

                googlePlusBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToWebsite("http://gplus.city-transit.example/");
                        alertDialog.dismiss();
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // cancel rather than dismiss; no cancel listener is set, so it closes the
                        // menu just as dismiss would.
                        alertDialog.cancel();
                    }
                });

            }
            alertDialog.show();

    }

    /**
     * Shows a confirmation with the loaded contact's phone number; a null phone shows a toast
     * instead of a dialog. The number is trimmed again, so a phone of " 123 " is shown as "123"
     * and dialled as tel:123.
     */
    private void callDialog(){

        String phone = contact.getPhone();

        if (phone != null){
            final String phoneNumber = phone.trim();

            View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.call_alert_dialog, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setView(dialogLayout).create();
            if (dialogLayout != null){
                TextView telNoText;
                Button callBtn;
                Button cancelBtn;

                telNoText = (TextView)dialogLayout.findViewById(R.id.tel_no_text);
                callBtn = (Button)dialogLayout.findViewById(R.id.call_btn);
                cancelBtn = (Button)dialogLayout.findViewById(R.id.cancel_btn);

                telNoText.setText(phoneNumber);

                callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL places the call directly without going through the dialer,
                        // so the app needs the CALL_PHONE permission.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:"+phoneNumber));
                        startActivity(callIntent);
                        alertDialog.dismiss();
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
            }

            alertDialog.show();
        } else {
            Toast.makeText(
                    getActivity(),
                    R.string.wrong_phone_number,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Message form whose dialog stays open until a valid email address is entered and the request
     * has been handed to sendRequestParameters.
     */
    private void msgDialog(){

        final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.send_msg_alert_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(dialogLayout).create();

        if (dialogLayout != null){
            final EditText nameEdit;
            final EditText emailEdit;
            final EditText phoneEdit;
            final EditText subjectEdit;
            final EditText msgEdit;
            Button sendBtn;

            nameEdit = (EditText) dialogLayout.findViewById(R.id.edit_name_surname);
            emailEdit = (EditText) dialogLayout.findViewById(R.id.email_edit);
            phoneEdit = (EditText) dialogLayout.findViewById(R.id.phone_edit);
            subjectEdit = (EditText) dialogLayout.findViewById(R.id.subject_edit);
            msgEdit = (EditText) dialogLayout.findViewById(R.id.edit_msg);
            sendBtn = (Button) dialogLayout.findViewById(R.id.btn_send);

            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String email = emailEdit.getText().toString();
                    EmailValidator emailValidator = new EmailValidator();

                    // The empty check comes first, so validate is never called with an empty
                    // string. An invalid address keeps the form open with its text and shows
                    // invalidMsgAlert on top.
                    if(!email.equals("") && emailValidator.validate(email)){

                        String name = nameEdit.getText().toString();
                        String phone = phoneEdit.getText().toString();
                        String subject = subjectEdit.getText().toString();
                        String message = msgEdit.getText().toString();

                        // Name, phone, subject and message are passed as typed, with no checks;
                        // only the email address is validated before sending.
                        HelperStaticMethods.sendRequestParameters(getActivity().getApplicationContext(),getActivity(), Constants.contactMailUrl, name, email, phone, subject, message);
                        alertDialog.dismiss();

                    } else {
                        invalidMsgAlert();
                    }

                }
            });



        }

        alertDialog.show();

    }

    /**
     * Notice shown over the message form; its OK button closes only this notice and leaves the
     * form open.
     */
    public void invalidMsgAlert(){

        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.please_check_your_email_address)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it, normally a browser.
     */
    private void goToWebsite(String url){

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }


    /**
     * A simple main information class that gets infos from the server in the background.
     * The downloaded information will show on the screen.
     */
    private class Task extends AsyncTask<Void , Void, Void> {

        /**
         * Application context, used for the connectivity checks in doInBackground.
         */
        private Context mAppContext;
        /**
         * Activity that owns the progress dialog shown in onPreExecute.
         */
        private Activity mActivity;
        /**
         * Shown in onPreExecute and closed in onPostExecute; onDestroy also reads it when
         * cancelling.
         */
        private ProgressDialog mProgressDialog;

        public Task(Context appContext, Activity activity) {
            mAppContext = appContext;
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the dialog is visible for the
            // whole download.
            mProgressDialog = GlobalProgressDialog.showGlobal(mActivity);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                JSONArray jsonArray;

                // Picks the data source. On a first launch without a connection, the string in
                // MainActivity.iletisim is parsed. With a connection, getJSON is called with
                // false. Otherwise it is called with true, so a later launch while offline takes
                // the third branch.
                if(MainActivity.firstTime && (!MainActivity.hasConnection(mAppContext))){

                    jsonArray = new JSONArray(MainActivity.iletisim);

                } else if (MainActivity.hasConnection(mAppContext)) {

                    jsonArray = new JSONArray(JSONOperations.getJSON(Constants.iletisimUrl,
                            false));

                } else {

                    jsonArray = new JSONArray(JSONOperations.getJSON(Constants.iletisimUrl,
                            true));
                }

                // Each element overwrites the same contact object. With two elements, contact ends
                // up with the second one's name, phone and description.
                for(int i= 0; i< jsonArray.length(); i++){

                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    contact.setContact_id(jsonObj.getLong(CONTACT_ID_TAG));
                    contact.setName(jsonObj.getString(CONTACT_NAME_TAG));
                    contact.setContact_description(jsonObj.getString(CONTACT_DESCRIPTION_TAG));
                    contact.setContact_description_en(jsonObj.getString(CONTACT_DESCRIPTION_EN_TAG));
                    contact.setAddress(jsonObj.getString(CONTACT_ADDRESS_TAG));
                    contact.setAddress_en(jsonObj.getString(CONTACT_ADDRESS_EN_TAG));
                    // Trimmed when stored, so surrounding spaces from the feed are already gone
                    // before callDialog builds the tel: URI.
                    contact.setPhone(jsonObj.getString(CONTACT_PHONE_TAG).trim());
                    contact.setEmail(jsonObj.getString(CONTACT_EMAIL_TAG));
                    contact.setLatitude(jsonObj.getString(CONTACT_LATITUDE_TAG));
                    contact.setLongitude(jsonObj.getString(CONTACT_LONGITUDE_TAG));
                    contact.setUpdate_date(jsonObj.getString(CONTACT_UPDATE_DATE_TAG));

                    contacts.add(contact);

                }


            } catch (Exception e){
                // Any failure, whether network or parsing, is only printed. contact keeps whatever
                // fields were set before the failure, and onPostExecute still runs because this
                // method returns normally.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog may already be gone, so it is dismissed only while it is still showing.
            if (mProgressDialog != null && mProgressDialog.isShowing() ){
                mProgressDialog.dismiss();
            }

            // Fixed marker coordinates; they do not come from the loaded contact data.
            final double eskisehir_latitude = 39.779300;
            final double eskisehir_longitude = 30.549700;

            final double estram_latitude = 39.775750;
            final double estram_longitude = 30.552494;

            final double eskart_latitude = 39.775358;
            final double eskart_longitude = 30.519878;

            LatLng siv_otogarı = new LatLng(eskisehir_latitude, eskisehir_longitude);
            LatLng estram = new LatLng(estram_latitude, estram_longitude);
            LatLng eskart = new LatLng(eskart_latitude, eskart_longitude);

            // Only this first marker's info window is opened, and the camera is later centred on
            // it at zoom level 12.
            map.addMarker(new MarkerOptions()
                    .position(siv_otogarı)
                    .title("City Transit")
                    .snippet("1 Example Street, next to the Central Terminal / EXAMPLE CITY"))
                    .showInfoWindow();
            map.addMarker(new MarkerOptions()
                    .position(estram)
                    .title("Example City Lost Property " +
                            "and City Transit " +
                            "Public Relations Office")
                    .snippet ("2 Example Street, Bus Station Example City"));
            map.addMarker(new MarkerOptions()
                    .position(eskart)
                    .title("Transit Card Application Centre")
                    .snippet ("3 Example Avenue, Example District"));

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(siv_otogarı,12));


            // The description of the last parsed element, rendered as HTML with a null base URL
            // and with JavaScript enabled in the web view.
            String contact_description = contact.getContact_description();

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            mWebView.loadDataWithBaseURL(null, contact_description, "text/html", "UTF-8", "UTF-8");

            // The title also comes from the last parsed element.
            titleText.setText(contact.getName());

        }
    }


}
