/*
 * Shows a form for sending a photo with a name, an email and a message, and uploads it in the
 * background. newInstance stores the photo path in the arguments, onCreate reads it back into
 * mPhotoPath, and onActivityCreated uses it to show a reduced preview and the path text. The send
 * button leads to onClick, which starts PhotoNoticeTask only when a connection is reported. The
 * task validates the email, hands all four values to ImageUploader and returns a result code that
 * onPostExecute turns into a toast, an alert or leaving the screen.
 */
package com.pelladex.estram.sections.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelladex.estram.R;
import com.pelladex.estram.helper.EmailValidator;
import com.pelladex.estram.helper.image_helper.ImageUploader;
import com.pelladex.estram.sections.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PhotoNoticeFragment extends Fragment implements View.OnClickListener {

    /**
     * Upload endpoint; this class never reads it, since ImageUploader is given no URL here.
     */
    public static final String URL = "http://mobile.example/ios/app/photoFeedback/getImageAndSave.php";

    private String mPhotoPath;

    private EditText mEditNameSurname;
    private EditText mEditEmail;
    private EditText mEditMsg;
    private ImageView mImgPhoto;
    private TextView mTxtPhotoPath;
    private Button mBtnSend;

    /**
     * The path goes into the arguments Bundle rather than a field, so it is read again in onCreate
     * and is still there when the platform re-creates the fragment.
     */
    public static PhotoNoticeFragment newInstance(String photoPath) {

        PhotoNoticeFragment frag = new PhotoNoticeFragment();
        Bundle args = new Bundle(1);
        args.putString("photo_path", photoPath);
        frag.setArguments(args);
        return frag;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Throws NullPointerException if the fragment was created without arguments, so instances
        // should come from newInstance.
        mPhotoPath = getArguments().getString("photo_path");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_photo_notice, container, false);
        assert view != null;

        mEditNameSurname = (EditText) view.findViewById(R.id.edit_name_surname);
        mEditEmail = (EditText) view.findViewById(R.id.edit_email);
        mEditMsg = (EditText) view.findViewById(R.id.edit_msg);
        mImgPhoto = (ImageView) view.findViewById(R.id.img_photo);
        mTxtPhotoPath = (TextView) view.findViewById(R.id.txt_photo_path);
        mBtnSend = (Button) view.findViewById(R.id.btn_send);

        // Returns false after taking focus, so the EditText's own touch handling still runs and
        // places the cursor as usual.
        View.OnTouchListener focusHandler = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        };

        mEditNameSurname.setOnTouchListener(focusHandler);
        mEditEmail.setOnTouchListener(focusHandler);
        mEditMsg.setOnTouchListener(focusHandler);

        mBtnSend.setOnClickListener(this);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The preview is decoded at reduced size with 50 as the smallest side kept; the upload
        // itself gets the full path, not this bitmap.
        Bitmap bitmap = readScaled(new File(mPhotoPath), 50);
        // If readScaled returns null, for example when the file is missing, the image view shows
        // nothing and no error is shown.
        mImgPhoto.setImageBitmap(bitmap);
        mTxtPhotoPath.setText(mPhotoPath);

    }

    @Override
    public void onClick(View v) {

        // Checked here on the UI thread so no progress dialog appears when offline; the task
        // checks again in case the connection drops before it runs.
        if (MainActivity.hasConnection(getActivity().getApplicationContext())) {
            new PhotoNoticeTask(getActivity()).execute();
        } else {
            Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
        }

    }

    // Utils

    /**
     * Decodes the image file, halving the sample size while both halved dimensions
     * stay at or above scaleSize. Returns null if the file is not found.
     */
    private Bitmap readScaled(File f, int scaleSize) {

        Bitmap bitmap = null;

        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode reads only outWidth and outHeight and
            // allocates no pixels, so the size is known before the real decode.
            o.inJustDecodeBounds = true;

            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;

            // Worked example with scaleSize 50: a 400x300 image halves to 200x150 (scale 2), then
            // 100x75 (scale 4); the next halving gives 50x37, and 37 < 50 stops the loop, so the
            // image is decoded at scale 4, about 100x75.
            while (true) {
                if (width_tmp/2 >= scaleSize && height_tmp/2 >= scaleSize) {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                } else {
                    break;
                }
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize is a power of two here, so each pixel of the result stands for a scale
            // by scale block of the source.
            o2.inSampleSize = scale;

            in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    // Tasks

    private class PhotoNoticeTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Result codes handed from doInBackground to onPostExecute; the switch there has a case
         * for each code except RESULT_ERROR_OTHER.
         */
        private final int RESULT_SUCCESS = 0;
        private final int RESULT_ERROR_NO_INTERNET = -1;
        private final int RESULT_ERROR_EMPTY_EMAIL = -2;
        private final int RESULT_ERROR_WRONG_EMAIL = -3;
        private final int RESULT_ERROR_OTHER = -4;

        /**
         * The activity is needed for dialogs and toasts, while the application context is used
         * only for the connectivity check.
         */
        private Activity mActivity;
        private Context mAppContext;
        private ProgressDialog mProgressDialog;

        public PhotoNoticeTask(Activity activity) {

            mActivity = activity;
            mAppContext = mActivity.getApplicationContext();

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.sending));

        }

        @Override
        protected Integer doInBackground(Void... params) {

            if (!MainActivity.hasConnection(mAppContext)) {

                return RESULT_ERROR_NO_INTERNET;

            }

            String email = mEditEmail.getText().toString();
            // An empty email gives RESULT_ERROR_EMPTY_EMAIL before any validation; a non-empty one
            // must pass EmailValidator before anything is uploaded.
            if (!email.equals("")) {

                EmailValidator validator = new EmailValidator();
                if (validator.validate(email)) {

                    String nameSurname = mEditNameSurname.getText().toString();
                    String msg = mEditMsg.getText().toString();

                    ImageUploader imageUploader = new ImageUploader(email, nameSurname, msg, mPhotoPath);

                    imageUploader.upload();

                    // Returns success once upload() returns, since the call gives no result to
                    // check.
                    return RESULT_SUCCESS;

                } else {

                    return RESULT_ERROR_WRONG_EMAIL;

                }

            } else {

                return RESULT_ERROR_EMPTY_EMAIL;

            }

        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            // The dialog is dismissed before any toast or alert so that it does not stay over
            // them.
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            switch (result) {

                case RESULT_SUCCESS:
                    Toast.makeText(mActivity, R.string.submitted, Toast.LENGTH_SHORT).show();
                    // After a successful send, the back action is triggered so the user leaves the
                    // form.
                    mActivity.onBackPressed();
                    break;

                case RESULT_ERROR_NO_INTERNET:
                    Toast.makeText(mActivity, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                    break;

                case RESULT_ERROR_EMPTY_EMAIL:
                    Toast.makeText(mActivity, R.string.please_enter_your_email, Toast.LENGTH_SHORT).show();
                    break;

                case RESULT_ERROR_WRONG_EMAIL:
                    // A malformed address gets a dialog with an OK button instead of a toast, so
                    // the message stays until the user dismisses it.
                    new AlertDialog.Builder(mActivity)
                            .setMessage(R.string.please_check_your_email_address)
                            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    break;

            }

        }

    }

}
