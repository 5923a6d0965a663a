/*
 * Shows one location on a Google map, with the location's contact details, and lets the user phone
 * it or send it an email. The six values come in through the arguments from newInstance and are
 * read once in onCreate. The map child fragment is created in onCreate. On each resume a location
 * client connects, and its onConnected callback calls setUpMapIfNeeded, which sets up the marker
 * and camera once the map is ready and a network is present. The share button opens a chooser
 * dialog, which leads either to a call dialog or to an email form that is checked before an email
 * app is launched.
 */
package com.pelladex.estram.sections.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelladex.estram.R;
import com.pelladex.estram.helper.EmailValidator;
import com.pelladex.estram.sections.MainActivity;

public final class BilemMapFragment extends Fragment implements View.OnClickListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    private static final String TAG = BilemMapFragment.class.getSimpleName();

    private SupportMapFragment mapFrag;
    private GoogleMap map;
    private LocationClient locationClient;
    /**
     * Both coordinates default to -1 when missing from the arguments; setUpMapIfNeeded treats
     * either one equal to -1 as having no location.
     */
    private double latitude;
    private double longitude;
    /**
     * Cleared after the marker, info window and camera move are done, so they are not repeated
     * while this instance lives.
     */
    private boolean isFirst = true;
    private String name;
    private String address;
    private String phone;
    private String email;
    private TextView titleText;
    private Button shareBtn;


    /**
     * The keys written here must match those read in onCreate; latitude and longitude have no
     * default on this side, so callers always supply a position.
     */
    public static BilemMapFragment newInstance(String name, String address, String phone, String email, double latitude, double longitude) {
        BilemMapFragment frag = new BilemMapFragment();
        // The 6 is only the initial capacity, one slot per stored value.
        Bundle args = new Bundle(6);
        args.putString("name",name);
        args.putString("address", address);
        args.putString("phone", phone);
        args.putString("email", email);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments set by newInstance; each string value may still be null, which
        // callDialog and msgDialog check for phone and email.
        Bundle args = getArguments();
        name = args.getString("name");
        address = args.getString("address");
        phone = args.getString("phone");
        email = args.getString("email");
        latitude = args.getDouble("latitude", -1);
        longitude = args.getDouble("longitude", -1);

        // The map child is created here, but the map is only read once the location client
        // connects. Until then, map stays null. A recreated fragment gets the earlier map child
        // back, and onActivityCreated finds it.
        if (savedInstanceState == null) {
            mapFrag = new SupportMapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.map_frag_container, mapFrag).commit();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        View view =  inflater.inflate(R.layout.fragment_bilem_map, container, false);
        assert view != null;

        titleText = (TextView) view.findViewById(R.id.title_text);
        shareBtn = (Button) view.findViewById(R.id.share_btn);

        titleText.setText(name);

        shareBtn.setOnClickListener(this);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a recreated fragment onCreate skips creating the child, so the restored map fragment
        // is looked up by its container id.
        if (mapFrag == null)
            mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_frag_container);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The client is kept across pauses and reconnected on every resume; onPause disconnects
        // it, so each resume produces a new onConnected and a new setup attempt.
        setUpLocationClientIfNeeded();
        locationClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against onPause running before any resume has created the client.
        if (locationClient != null)
            locationClient.disconnect();

    }

    private void setUpLocationClientIfNeeded() {
        if (locationClient == null)
            locationClient = new LocationClient(getActivity().getApplicationContext(), this, this);

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Map setup is tied to the connection rather than to view creation, so the map is first
        // read only while the client is connected.
        setUpMapIfNeeded();
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "Google Play Services Client disconnected.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Only a toast is shown; the next attempt happens when onResume connects again.
        Toast.makeText(getActivity(), R.string.could_not_connect_map_services, Toast.LENGTH_LONG).show();
    }


    /**
     * Runs on every connect. It does nothing once map is non-null, so a null getMap() result, or
     * a connect without a network, gets another try on the next resume. Once a map is held, later
     * connects skip the marker, toast and camera steps.
     */
    private void setUpMapIfNeeded() {

        if (map == null) {

            // getMap can return null while the map is not ready, in which case map stays null and
            // the whole setup is tried again on the next connect.
            map = mapFrag.getMap();
            if (map != null) {

                // Turns on the map's own location layer as soon as a map is held, before the
                // connection check.
                map.setMyLocationEnabled(true);

                // Without a connection the marker is not placed. A toast asks the user to check
                // it, and the map is let go, so that a later connect retries.
                if (MainActivity.hasConnection(getActivity().getApplicationContext())) {

                    // A stored coordinate of exactly -1, the default from onCreate, counts as
                    // missing and leads to the error toast below.
                    if (latitude != -1 && longitude != -1) {

                        if (isFirst) {

                            LatLng point = new LatLng(latitude, longitude);
                            final Marker bilemMarker = map.addMarker(new MarkerOptions().position(point));
                            // Returning null from getInfoWindow keeps the default window frame and
                            // places the view from getInfoContents inside it.
                            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                @Override
                                public View getInfoWindow(Marker marker) {
                                    return null;
                                }

                                @Override
                                public View getInfoContents(Marker marker) {
                                    //Inflate the layouts for the Info window content
                                    View infoContents = null;
                                    // Only the one marker added here gets the custom contents; any
                                    // other marker gets null and therefore the default contents.
                                    if (marker.equals(bilemMarker)) {
                                        infoContents = getActivity().getLayoutInflater().inflate(R.layout.contact_marker_info_window, null);
                                        //Fill in the view
                                        if (infoContents != null) {
                                            TextView text = (TextView) infoContents.findViewById(R.id.title_text);
                                            // The address is parsed as HTML, so markup in it is
                                            // rendered rather than shown as text.
                                            text.setText(Html.fromHtml(address));
                                        }
                                    }

                                    return infoContents;
                                }
                            });
                            // Zoom level 13 centred on the stored point, animated from wherever
                            // the camera is.
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 13));
                            // Opened after the adapter is set, so the first window already shows
                            // the address layout.
                            bilemMarker.showInfoWindow();

                            isFirst = false;

                        }


                    } else
                        Toast.makeText(getActivity(), R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();


                } else {
                    map = null;
                    Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }


            }
        }
    }

    @Override
    public void onClick(View v) {
        // share_btn is the only view given this listener, in onCreateView.
        switch (v.getId()) {
            case R.id.share_btn:
                openDialogBox();
                break;
        }
    }

    private void openDialogBox() {
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.bilem_alert_dialog, null);
        // The dialog is built before its buttons are wired, because each button's listener must
        // close this same dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogLayout).create();

        if (dialogLayout != null) {

            Button callBtn = (Button) dialogLayout.findViewById(R.id.call_btn);
            Button msgBtn = (Button) dialogLayout.findViewById(R.id.msg_btn);
            Button cancelBtn = (Button) dialogLayout.findViewById(R.id.cancel_btn);

            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The call dialog is shown first and then this chooser is dismissed, so only
                    // the new dialog stays on screen.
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

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog by cancelling it rather than dismissing it; no other
                    // action is taken.
                    alertDialog.cancel();
                }
            });

        }

        alertDialog.show();
    }

    private void callDialog() {

        // Without a phone number no dialog opens; only the error toast is shown.
        if (phone != null) {

            // The trimmed number is both displayed and dialled, so " 0212 " becomes the text
            // "0212" and the URI "tel:0212".
            final String phoneEnd = phone.trim();
            View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.call_alert_dialog, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogLayout).create();

            if (dialogLayout != null) {

                TextView telNoText = (TextView) dialogLayout.findViewById(R.id.tel_no_text);

                Button callBtn = (Button) dialogLayout.findViewById(R.id.call_btn);
                Button cancelBtn = (Button) dialogLayout.findViewById(R.id.cancel_btn);

                telNoText.setText(phoneEnd);

                callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // ACTION_CALL places the call directly instead of opening the dialer, and
                        // Android requires the CALL_PHONE permission for it.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + phoneEnd));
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

        }
        else
            Toast.makeText(getActivity(), R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();

    }

    private void msgDialog() {

        // Without a recipient address the form is not shown; only the error toast is.
        if (email != null) {

            View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.send_msg_alert_dialog, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogLayout).create();

            if (dialogLayout != null) {

                final EditText nameEdit = (EditText) dialogLayout.findViewById(R.id.edit_name_surname);
                final EditText emailEdit = (EditText) dialogLayout.findViewById(R.id.email_edit);
                final EditText phoneEdit = (EditText) dialogLayout.findViewById(R.id.phone_edit);
                final EditText subjectEdit = (EditText) dialogLayout.findViewById(R.id.subject_edit);
                final EditText msgEdit = (EditText) dialogLayout.findViewById(R.id.edit_msg);
                Button sendBtn = (Button) dialogLayout.findViewById(R.id.btn_send);

                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String userEmail = emailEdit.getText().toString();
                        EmailValidator emailValidator = new EmailValidator();

                        // The empty check runs before the validator. On failure the form stays
                        // open with its input kept, and a separate alert is shown on top of it.
                        if (!userEmail.equals("") && emailValidator.validate(userEmail)) {
                            // These locals hide the fields of the same names; they hold what the
                            // user typed, not the location's details.
                            String name = nameEdit.getText().toString();
                            String phone = phoneEdit.getText().toString();
                            String subject = subjectEdit.getText().toString();
                            String message = msgEdit.getText().toString();

                            // The form closes only when validation passes, just before the email
                            // app is launched.
                            alertDialog.dismiss();

                            String msgEnd = "Ad Soyad: " + name + "\n" + "E-posta: " + userEmail + "\n" + "Telefon: " + phone + "\n\n" + message;
                            String dialogTitle = getResources().getString(R.string.bilgi_email_istemci_sec);
                            // SENDTO with a mailto URI limits the choice to email apps and sets
                            // the location's address as the recipient; the subject and body go in
                            // as extras.
                            Intent intentEmail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                            intentEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
                            intentEmail.putExtra(Intent.EXTRA_TEXT, msgEnd);

                            // A chooser is always shown, titled from a string resource, even when
                            // only one email app is installed.
                            startActivity(Intent.createChooser(intentEmail, dialogTitle));


                        }
                        else
                            invalidMsgAlert();
                    }
                });
            }

            alertDialog.show();
        }
        else
            Toast.makeText(getActivity(), R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a one-button warning; the form behind it stays open so the user can correct the email
     * address.
     */
    public void invalidMsgAlert() {

        AlertDialog alertDialog = new AlertDialog.Builder(
                getActivity()).setMessage(R.string.please_check_your_email_address).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The neutral button only closes this alert and leaves the form untouched.
                dialog.dismiss();
            }
        }).create();
        alertDialog.show();

    }


}
