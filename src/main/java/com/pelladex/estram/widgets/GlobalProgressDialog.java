package com.pelladex.estram.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.pelladex.estram.R;

/**
 * Stateless helper. The caller owns the returned dialog and must dismiss it.
 */
public class GlobalProgressDialog {
	
    /** Shows and returns a generic progress dialog which says "Please wait" in the current locale. */
    public static ProgressDialog showGlobal(Context context) {
        return ProgressDialog.show(context, "", context.getString(R.string.please_wait));
    }

    /**
     * For a screen that goes, as on a rotation, while its task still runs: the task, if given, is
     * cancelled, so its results don't reach the screen, and the dialog closes with the screen's
     * window, so that no later dismiss finds it gone.
     */
    public static void cancel(AsyncTask<?, ?, ?> task, ProgressDialog dialog) {
        if (task != null)
            task.cancel(true);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
