package com.pelladex.estram.helper;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String TAG = "GCMDemo";

    /**
     * A receiver must register for this exact action string to get messages sent by
     * displayMessage().
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.dilisim.estram.GCM.DISPLAY_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";		
   /**
     * URL to the backend server.
     */
    public static final String SERVER_URL = "http://backend.example/ios/estram/push/addAndroidDeviceToken.php?";
    
    /**
     * URL to backend server for deregistering device.
     */
    public static final String UNREGISTER_URL = "http://backend.example/ios/estram/push/removeAndroidDeviceToken.php?";



    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {    	
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);     
        // This is an implicit broadcast, so any receiver registered for the action gets it, not
        // only this app's.
        context.sendBroadcast(intent);    
    }
    
    /**
     * The header declares UTF-8, so content placed between it and HTML_FOOTER is read with that
     * charset.
     */
    public static final String 
    		HTML_HEADER = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head><body>",
    		HTML_FOOTER = "</body></html>";
}
