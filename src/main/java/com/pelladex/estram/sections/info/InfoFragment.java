/*
 * Shows the info menu as a list of labelled text items and opens the matching screen when one is
 * tapped. Most taps replace the contents of R.id.frag_container in the parent fragment's child
 * fragment manager and push that change onto the back stack, so Back returns to this menu. The
 * three HTML screens share HtmlFragment and differ only by the page key. The feedback item checks
 * the preference that FeedbackFragment sets after sending and shows a notice instead of a second
 * survey. The photo notice item hands off to MainActivity's camera flow instead of opening a
 * fragment.
 */
package com.pelladex.estram.sections.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelladex.estram.R;
import com.pelladex.estram.helper.AppPreferences;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.navigation_helper.NavBarButtonType;
import com.pelladex.estram.helper.navigation_helper.NavigationBarHelper;
import com.pelladex.estram.helper.navigation_helper.NavigationHandler;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.widgets.gallery.PhotosFragment;

/**
 * Serves as the click listener for every menu item and dispatches on the clicked view's id.
 */
public class InfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Each field holds one menu entry from frag_info. The fields are kept only for the time it
     * takes to attach this fragment as their click listener.
     */
    private TextView textPricing;
    private TextView textTravelRules;
    private TextView textDepartureTimes;
    private TextView textEmergencyBusStops;
    private TextView textFrequentlyAskedQuestions;
    private TextView textNews;
    private TextView textAboutEstram;
    private TextView textPhotos;
    private TextView textContact;
    private TextView textBilem;
    private TextView textFeedback;
    private TextView textPhotoNotice;
    private TextView textNotifications;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title comes from R.string.estram_info, and the navigation bar gets the hosting
        // activity as its NavigationHandler.
        View view = NavigationBarHelper.inflateAndWrapWithNavigationBar(inflater, container, savedInstanceState, R.layout.frag_info
                , (NavigationHandler) getActivity(), getResources().getString(R.string.estram_info), NavBarButtonType.None,NavBarButtonType.InfoDilisim, NavBarButtonType.InfoDilisim, R.drawable.nav_bar_bg);


		textPricing = (TextView) view.findViewById(R.id.text_pricing);
		textTravelRules = (TextView) view.findViewById(R.id.text_travel_rules);
		textDepartureTimes = (TextView) view.findViewById(R.id.text_departure_times);
        textEmergencyBusStops = (TextView) view.findViewById(R.id.text_emergency_bus_stops);
		textFrequentlyAskedQuestions = (TextView) view.findViewById(R.id.text_frequently_asked_questions);
		textNews = (TextView) view.findViewById(R.id.text_news);
		textAboutEstram = (TextView) view.findViewById(R.id.text_about_estram);
		textPhotos = (TextView) view.findViewById(R.id.text_photos);
        textContact = (TextView) view.findViewById(R.id.text_contact);
        textBilem = (TextView) view.findViewById(R.id.text_bilem);
        textFeedback = (TextView) view.findViewById(R.id.text_feedback);
        textPhotoNotice = (TextView) view.findViewById(R.id.text_photo_notice);
        textNotifications = (TextView) view.findViewById(R.id.text_notifications);
        // All thirteen items share this one listener, so a new menu entry needs both a listener
        // here and a case in onClick.
        textPricing.setOnClickListener(this);
        textTravelRules.setOnClickListener(this);
        textDepartureTimes.setOnClickListener(this);
        textEmergencyBusStops.setOnClickListener(this);
        textFrequentlyAskedQuestions.setOnClickListener(this);
        textNews.setOnClickListener(this);
        textAboutEstram.setOnClickListener(this);
        textPhotos.setOnClickListener(this);
        textContact.setOnClickListener(this);
        textBilem.setOnClickListener(this);
        textFeedback.setOnClickListener(this);
        textPhotoNotice.setOnClickListener(this);
        textNotifications.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onClick(View v) {
        // An id with no case does nothing.
        switch (v.getId()) {
            case R.id.text_pricing:
                PricingFragment pricingFrag = new PricingFragment();
                // This fragment must be nested inside a parent fragment whose view holds
                // R.id.frag_container, because getParentFragment is used without a check.
                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frag_container, pricingFrag).addToBackStack(null).commit();
                break;
            case R.id.text_travel_rules:
                // The page key "rules" picks the server page, and also the offline copy held in
                // MainActivity when first launched without a connection.
                HtmlFragment travelRulesFrag = HtmlFragment.newInstance("rules", getString(R.string.travel_rules));
                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frag_container, travelRulesFrag).addToBackStack(null).commit();
                break;
            case R.id.text_departure_times:
                // With the "schedule" key, HtmlFragment also shows the update-date header.
                HtmlFragment departureTimesFrag = HtmlFragment.newInstance("schedule", getString(R.string.departure_times));
                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frag_container, departureTimesFrag).addToBackStack(null).commit();
                break;
            case R.id.text_emergency_bus_stops:
                EmergencyMapFragment emergencyBusStopsFrag = new EmergencyMapFragment();
                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frag_container, emergencyBusStopsFrag).addToBackStack(null).commit();
                break;
            case R.id.text_frequently_asked_questions:
                // The page key "faq" also has an offline copy for a first launch without a
                // connection.
                HtmlFragment frequentlyAskedQuestionsFrag = HtmlFragment.newInstance("faq", getString(R.string.faq));
                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frag_container, frequentlyAskedQuestionsFrag).addToBackStack(null).commit();
                break;
            case R.id.text_news:
                NewsListFragment newsFrag = new NewsListFragment();
                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frag_container, newsFrag).addToBackStack(null).commit();
                break;
            case R.id.text_about_estram:
                // The page key "about" also has an offline copy for a first launch without a
                // connection.
                HtmlFragment aboutEstramFrag = HtmlFragment.newInstance("about", getString(R.string.about_estram));
                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frag_container, aboutEstramFrag).addToBackStack(null).commit();
                break;
            case R.id.text_photos:
                PhotosFragment photosFrag = new PhotosFragment();
                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frag_container, photosFrag).addToBackStack(null).commit();
                break;
            case R.id.text_contact:
                ContactMapFragment contactFrag = new ContactMapFragment();
                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frag_container, contactFrag).addToBackStack(null).commit();
                break;
            case R.id.text_bilem:
                BilemFragment bilemFrag = new BilemFragment();
                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frag_container, bilemFrag).addToBackStack(null).commit();
                break;
            case R.id.text_feedback:
                AppPreferences prefs = new AppPreferences(getActivity());
                // Defaults to false, so a fresh install always opens the survey.
                boolean wasGivenFeedback = prefs.getBoolean(Constants.isimPrefsGeriBildirimYapildiMi, false);
                if (wasGivenFeedback) {
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.you_have_already_filled_out_the_survey).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    // Returns without opening the survey, so the back stack is left unchanged.
                    return;
                }
                // A new FeedbackFragment is created on each tap, and the survey is loaded again
                // each time.
                FeedbackFragment feedbackFrag = new FeedbackFragment();
                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frag_container, feedbackFrag).addToBackStack(null).commit();
                break;
            case R.id.text_photo_notice:
                ((MainActivity) getActivity()).startCameraForUpload();
                break;
            case R.id.text_notifications:
                // Opened like the other screens, so Back returns here.
                NotificationListFragment notificationsFrag = new NotificationListFragment();
                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.frag_container, notificationsFrag).addToBackStack(null).commit();
                break;
        }
    }
}
