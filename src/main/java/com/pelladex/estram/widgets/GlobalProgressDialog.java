package com.pelladex.estram.widgets;

import android.app.ProgressDialog;
import android.content.Context;

import com.pelladex.estram.R;

/**
 * Stateless helper. The caller owns the returned dialog and must dismiss it.
 */
public class GlobalProgressDialog {
	
    /** Shows and returns a generic progress dialog which says "Please wait" in the current locale. */
    public static ProgressDialog showGlobal(Context context) {
        return ProgressDialog.show(context, "", context.getString(R.string.please_wait));
    }
}
