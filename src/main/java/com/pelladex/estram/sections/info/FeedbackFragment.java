/*
 * Loads a feedback survey for the device's language, shows one slider row per question, and posts
 * the chosen scores back. FeedbackTask downloads and parses the survey in the background. On
 * success it hands the list to FeedbackAdapter and wires the send button. The adapter's sliders
 * write each score into the same FeedbackVariable objects that the send handler later reads, so
 * that list is the only state the two share. Sending marks the survey as done in preferences,
 * which InfoFragment checks before opening this screen again, and then leaves the screen with a
 * back press.
 */
package com.pelladex.estram.sections.info;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelladex.estram.R;
import com.pelladex.estram.helper.AppPreferences;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.HelperStaticMethods;
import com.pelladex.estram.helper.JSONOperations;
import com.pelladex.estram.helper.LanguageControl;
import com.pelladex.estram.helper.navigation_helper.NavBarButtonType;
import com.pelladex.estram.helper.navigation_helper.NavigationBarHelper;
import com.pelladex.estram.helper.navigation_helper.NavigationHandler;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.variables.FeedbackVariable;
import com.pelladex.estram.widgets.GlobalProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {
    /**
     * JSON keys: survey_id, survey_name, check_location and require_user_data are read from the
     * top-level object, and the rest are read from each entry of the questions array.
     */
    private static final String TAG_CHECK_LOCATION = "check_location";
    private static final String TAG_IMAGE_COUNT = "image_count";
    private static final String TAG_IMAGE_SEQUENCE_NAME = "image_sequence_name";
    private static final String TAG_LOCAL_STRING = "local_string";
    private static final String TAG_QUESTIONS = "questions";
    private static final String TAG_QUESTION_ID = "question_id";
    private static final String TAG_QUESTION_NAME = "question_name";
    private static final String TAG_REQUIRE_USER_DATA = "require_user_data";
    private static final String TAG_SORT_ORDER = "sort_order";
    private static final String TAG_SURVEY_ID = "survey_id";
    private static final String TAG_SURVEY_NAME = "survey_name";
    /**
     * The navigation bar's right-hand button, relabelled as the send button. It gets a click
     * listener only after the survey has loaded.
     */
    private Button btnSend;
    private ListView listView;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private FeedbackTask mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is wrapped in the shared navigation bar, which takes the hosting activity as
        // its NavigationHandler, so that activity must implement it or this cast throws.
        View view = NavigationBarHelper.inflateAndWrapWithNavigationBar(inflater, container, savedInstanceState, R.layout.fragment_feedback
                , (NavigationHandler) getActivity(), getResources().getString(R.string.feedback), NavBarButtonType.None, NavBarButtonType.Go, NavBarButtonType.None, R.drawable.nav_bar_bg);
        btnSend = (Button) view.findViewById(R.id.navbarRightButton);
        listView = (ListView) view.findViewById(R.id.list_view);
        btnSend.setText(R.string.send);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The connectivity check happens once, when the activity is created. If offline, no task
        // runs and the list stays empty.
        if (MainActivity.hasConnection(getActivity())) {
            mTask = new FeedbackTask();
            mTask.execute();
        } else {
            // With no survey there is nothing to send, so the button is hidden rather than left
            // without a listener.
            btnSend.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A rotation while the survey loads: the task stops and its dialog closes with the
        // activity's window.
        if (mTask != null)
            GlobalProgressDialog.cancel(mTask, mTask.mProgressDialog);
    }

    /**
     * Runs the download and parse off the main thread. It yields null on any failure so that
     * onPostExecute can tell an error apart from a loaded survey.
     */
    private class FeedbackTask extends AsyncTask<Void, Void, List<FeedbackVariable>> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up until onPostExecute dismisses it, or until onDestroy cancels the
            // task.
            mProgressDialog = GlobalProgressDialog.showGlobal(getActivity());
        }

        @Override
        protected List<FeedbackVariable> doInBackground(Void... params) {
            List<FeedbackVariable> feedbacks = null;
            try {
                // The request URL is the base feedback URL with the current locale's language code
                // appended.
                JSONObject json = new JSONObject(JSONOperations.getJSONFromUrl(Constants.feedbackUrl.concat(LanguageControl.localeLanguage())));
                JSONArray questions = json.getJSONArray(TAG_QUESTIONS);
                // Sized to the number of questions, so the list order follows the order of the
                // server's array.
                feedbacks = new ArrayList<>(questions.length());
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject c = questions.getJSONObject(i);
                    FeedbackVariable feedback = new FeedbackVariable();
                    // The survey-level fields are copied into every question item. Later code
                    // reads the survey id from the first item and from each row.
                    feedback.setSurveyId(json.getString(TAG_SURVEY_ID));
                    feedback.setSurveyName(json.getString(TAG_SURVEY_NAME));
                    feedback.setCheckLocation(json.getString(TAG_CHECK_LOCATION));
                    feedback.setRequireUserData(json.getString(TAG_REQUIRE_USER_DATA));
                    feedback.setQuestionId(c.getString(TAG_QUESTION_ID));
                    feedback.setQuestionName(c.getString(TAG_QUESTION_NAME));
                    feedback.setLocalString(c.getString(TAG_LOCAL_STRING));
                    feedback.setImageSequenceName(c.getString(TAG_IMAGE_SEQUENCE_NAME));
                    feedback.setImageCount(c.getString(TAG_IMAGE_COUNT));
                    feedback.setSortOrder(c.getString(TAG_SORT_ORDER));
                    feedbacks.add(feedback);
                }
            } catch (JSONException e) {
                // A missing key or a malformed response, like any other exception below, discards
                // the partly built list and returns null.
                e.printStackTrace();
                feedbacks = null;
            }
            catch(Exception e){
                e.printStackTrace();
                feedbacks = null;
            }
            return feedbacks;
        }

        @Override
        protected void onPostExecute(final List<FeedbackVariable> feedbacks) {
            super.onPostExecute(feedbacks);
            // The dialog is dismissed first, so it closes on both the success path and the error
            // path.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // A null list means the load failed. An empty questions array still counts as success
            // and gives an empty list.
            if (feedbacks != null) {
                FeedbackAdapter adapter = new FeedbackAdapter(feedbacks);
                listView.setAdapter(adapter);

                // The listener captures the same list the adapter edits, so it sends whatever
                // scores the sliders hold at the moment of the click.
                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each question id is mapped to its score. A question whose slider never
                        // moved still has a null score.
                        Map<String, String> scores = getScores(feedbacks);
                        JSONObject outPutJson = new JSONObject();
                        JSONArray answersJson = new JSONArray();

                        try {
                            // The answers are built from HashMap entries, so their order in the
                            // array does not follow the list order.
                            for (Map.Entry<String, String> entry : scores.entrySet()) {
                                JSONObject answ = new JSONObject();
                                answ.put("question_id", entry.getKey());
                                // JSONObject.put with a null value leaves the key out, so an
                                // unscored question is sent with only its question_id.
                                answ.put("score", entry.getValue());
                                answersJson.put(answ);
                            }

                            outPutJson.put("answers", answersJson);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        try {
                            // The location and submitter fields are always sent with these fixed
                            // values.
                            outPutJson.put("location_enabled", "0");
                            outPutJson.put("elevation", "0");
                            outPutJson.put("submitter_email", "");
                            outPutJson.put("submitter_name", "");
                            outPutJson.put("location_id", "1");
                            outPutJson.put("submitter_phone", "");
                            outPutJson.put("longitude", "0");
                            outPutJson.put("latitude", "0");
                            // An empty survey falls back to survey id "1". Otherwise the id comes
                            // from the first question, since every item carries the same
                            // survey-level id.
                            outPutJson.put("survey_id", feedbacks.isEmpty() ? "1" : feedbacks.get(0).getSurveyId());
                            outPutJson.put("detail", "1");
                            outPutJson.put("answers", answersJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The application context stays valid after the back press below removes
                        // this screen.
                        HelperStaticMethods.sendRequestJson(getActivity().getApplicationContext(), Constants.feedbackPostUrl, outPutJson);

                        AppPreferences prefs = new AppPreferences(getActivity());
                        // The flag is stored right after the send call and does not wait for a
                        // server response. InfoFragment uses it to refuse a second survey.
                        prefs.setBoolean(Constants.isimPrefsGeriBildirimYapildiMi, true);
                        prefs.commit();

                        // Pops this fragment off the back stack and returns to the info menu.
                        getActivity().onBackPressed();
                    }

                    private Map<String, String> getScores(List<FeedbackVariable> feedbacks) {
                        // Keyed by question id, so two questions with the same id collapse into
                        // one entry, and the later one in the list wins.
                        Map<String, String> scores = new HashMap<>(feedbacks.size());
                        for (FeedbackVariable info : feedbacks) {
                            scores.put(info.getQuestionId(), info.getScore());
                        }

                        return scores;
                    }


                });
            } else
                Toast.makeText(getActivity(), R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Backs the list with the loaded questions. Each row's slider writes its score straight into
     * that question's FeedbackVariable.
     */
    private class FeedbackAdapter extends BaseAdapter {
        private List<FeedbackVariable> mFeedbacks;

        public FeedbackAdapter(List<FeedbackVariable> feedbacks) {
            mFeedbacks = feedbacks;
        }

        @Override
        public int getCount() {
            return mFeedbacks.size();
        }

        @Override
        public Object getItem(int position) {
            return mFeedbacks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the survey-level id, so every row of one survey gets the same
            // value. A non-numeric id gives -1.
            long id = -1;
            try {
                id = Long.parseLong(mFeedbacks.get(position).getSurveyId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Only a freshly inflated row needs its views looked up. Recycled rows reuse the
            // holder stored in their tag.
            if (rowView == null) {
                rowView = getActivity().getLayoutInflater().inflate(R.layout.feedback_list_item, parent, false);
                FeedbackListViewHolder viewHolder = new FeedbackListViewHolder();
                assert rowView != null;
                viewHolder.titleText = (TextView) rowView.findViewById(R.id.title_text);
                viewHolder.seekBar = (SeekBar) rowView.findViewById(R.id.seek_bar);
                viewHolder.faceImage = (ImageView) rowView.findViewById(R.id.face_image);
                rowView.setTag(viewHolder);
            }

            final FeedbackVariable feedback = mFeedbacks.get(position);
            final FeedbackListViewHolder viewHolder = (FeedbackListViewHolder) rowView.getTag();
            // The row shows the question's local_string, not its question_name.
            viewHolder.titleText.setText(feedback.getLocalString());
            // A recycled row shows this question's score, or none yet, and not the one of the
            // question it showed before; that question's listener goes first, so it keeps its own.
            viewHolder.seekBar.setOnSeekBarChangeListener(null);
            viewHolder.seekBar.setProgress(0);
            viewHolder.faceImage.setImageResource(R.drawable.feedbackface0);
            // The listener closes over this position's FeedbackVariable and holder, so slider
            // moves only change this question.
            viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is split into bands of 20. For example, progress 45 gives 45 / 20 =
                    // 2, which stores score "2" and shows face 2, and progress 0 to 19 gives score
                    // 0.
                    if (progress / 20 == 0) {
                        feedback.setScore("0");
                        viewHolder.faceImage.setImageResource(R.drawable.feedbackface0);
                    } else if (progress / 20 == 1) {
                        feedback.setScore("1");
                        viewHolder.faceImage.setImageResource(R.drawable.feedbackface1);
                    } else if (progress / 20 == 2) {
                        feedback.setScore("2");
                        viewHolder.faceImage.setImageResource(R.drawable.feedbackface2);
                    } else if (progress / 20 == 3) {
                        feedback.setScore("3");
                        viewHolder.faceImage.setImageResource(R.drawable.feedbackface3);
                    } else if (progress / 20 == 4) {
                        feedback.setScore("4");
                        viewHolder.faceImage.setImageResource(R.drawable.feedbackface4);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Restores a saved score. Score "3" sets progress 60, which the listener maps back to
            // 60 / 20 = 3, so the stored score and the face stay in agreement.
            if (feedback.getScore() != null)
                viewHolder.seekBar.setProgress(Integer.parseInt(feedback.getScore()) * 20);

            return rowView;
        }

        /**
         * Caches a row's three views in its tag so recycled rows skip the findViewById calls.
         */
        private class FeedbackListViewHolder {
            TextView titleText;
            SeekBar seekBar;
            ImageView faceImage;
        }
    }
}
