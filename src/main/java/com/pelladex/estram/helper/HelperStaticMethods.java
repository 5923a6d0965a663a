/*
 * Static helpers for screen units, HTML wrapping, reading assets and cache files, checking
 * connectivity and posting form data to the backend. The three send methods share one flow. Each
 * checks connectivity, may validate an e-mail and shows a toast. It then starts an AsyncTask whose
 * doInBackground posts through ServerConnectionMethods and whose onPostExecute reports the HTTP
 * status with a toast on the UI thread. Every send stores its task in the shared static
 * mSendPostTask, and each task clears it when it finishes. Both file readers join lines without
 * line breaks, and the asset reader also writes its text to the cache through JSONOperations.
 */
package com.pelladex.estram.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.pelladex.estram.R;
import com.pelladex.estram.sections.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.apache.commons.validator.EmailValidator;
import org.json.JSONObject;

public class HelperStaticMethods {

	/**
	 * Holds the most recently started send task. A new send overwrites it without looking at an
	 * earlier one, and onPostExecute sets it back to null.
	 */
	static AsyncTask<Void, Void, Void> mSendPostTask;
	
	/**
	 * Returns DIP length actual according to screen resolution of device
	 * @param context the Context calling this method
	 * @param pixel value of size to be converted
	 * @return an integer defines length according to screen density
	 */
	public static int getDIP(Context context, int pixel) {
		// Treats the input as dp and converts it to pixels using the display density, truncating
		// the result. For example, 10 at density 1.5 gives 15, and at density 2.75 gives 27 (27.5
		// truncated).
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				pixel,
				context.getResources().getDisplayMetrics());
	}
	
	public static String convertToHtml(String content)
	{
		
		// The content is inserted as it is, not escaped, so it must already be markup. The meta
		// tag declares UTF-8.
		return "<!DOCTYPE html>" + 
				"<head>" + 
				" <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> " + 
				"</head>" + 
				"<body>" + content + "</body></html>";
	}
	
	public static String encodeHtmlString(String html)
	{
		try {
			// Base64 of the UTF-8 bytes. DEFAULT flags insert a line break every 76 output
			// characters. If UTF-8 were unsupported, the text is returned unchanged.
			html = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return html;
	}
	
	 /**
	  * Reads an asset file into one string and also writes that string to the cache file named
	  * from filePath. Returns null, and writes nothing, when the asset can't be opened.
	  */
	 public static String readFileFromAssets(String localFileName, String filePath){
		BufferedReader reader = null; 
		StringBuffer buffer = null;
		// If reading fails partway, the buffer keeps the lines read so far. That partial text is
		// still cached and returned, because buffer is null only when the asset never opened.
		try{
			
				reader = new BufferedReader(
					new InputStreamReader(MainActivity.getAppContext().getAssets().open(localFileName)));
				     
	            buffer = new StringBuffer();
	            for(;;) {
	                String line = reader.readLine();
	                if (line == null)
	                    break;
	                // readLine drops line terminators and none are added back, so the lines "a"
	                // and "b" become "ab".
	                buffer.append(line);
	            }		
	        

	    }catch(Exception e) {
            e.printStackTrace();

        	
        }finally{
        	
            // The reader is closed whether or not reading succeeded; a failure to close is only
            // logged.
            if(reader != null) {
                try {
                    reader.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }


        if (buffer == null)
            return null;

        String json = new String(buffer);
        // The cache file name is derived from filePath, not localFileName, so the stored copy is
        // keyed by the address the caller passes.
        JSONOperations.writeJSON2File(JSONOperations.generateCacheFileName(filePath), json);

        return json;
	}


    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true at the first one that
     * reports connected. A null NetworkInfo for a type is skipped.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }
	
	public static boolean sendRequestJson(final Context mContext, final String url,  final JSONObject post)
	{
		// The returned value says nothing about how the post turned out; that is reported later by
		// toast.
		boolean send = true;
		 final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		 // hasConnection() sends no request, so the UI thread that calls this never waits on the
		 // network.
		 if(HelperStaticMethods.hasConnection(mContext))
		 {
				// The toast appears before the task starts, so the user sees it even when the post
				// later fails.
				Toast.makeText(mContext, R.string.contactToastMessage, Toast.LENGTH_SHORT).show();
				mSendPostTask =	new AsyncTask<Void, Void, Void>() 
   				 {
					 // Stays 0 if postData throws, so a failure falls into the error toast branch.
					 // Only a status of -1 shows nothing.
					 int status;

   					@Override
   					protected Void doInBackground(Void... arg0) {
   						// The server receives two fields: submitresults, fixed at "1", and
   						// answers, holding the whole JSON object as text, for example
   						// {"q1":"yes"}.
   						HashMap<String, String> postParams = new HashMap<String, String>();  						
   						postParams.put("submitresults", "1");
   				     	postParams.put("answers", post.toString());
						try {
                               Log.i("response",""+ post);

                               // Runs off the UI thread. Catching Throwable keeps any failure
                               // inside the worker and leaves status unchanged.
                               status = ServerConnectionMethods.postData(url, postParams);
						} catch (Throwable e) {

							e.printStackTrace();
						}
   						return null;
   					}
   					
   					@Override
   					protected void onPostExecute(Void result) {
   						mSendPostTask = null;
   						// HTTP_OK is 200; any other status except -1 produces the error toast.
   						if(status == HttpURLConnection.HTTP_OK)
   						{
   							Toast.makeText(mContext, R.string.submitted, Toast.LENGTH_SHORT).show();
   						}
   						else if (status == -1)
   						{
   							//do nothing
   						}
   						else
   						{ 
   							Toast.makeText(mContext, R.string.contactPostErrorMessage, Toast.LENGTH_SHORT).show();
   						}
   					}

   				 };
   				 
   				 // The three nulls become a Void array that doInBackground ignores.
   				 mSendPostTask.execute(null, null, null);    
		 }
		 else
		 {
			 // With no connection, only a dialog appears; nothing is queued to be sent later.
			 alert.setMessage(R.string.please_check_your_internet_connection);
			 alert.setNeutralButton(R.string.ok, null);
			 AlertDialog dlg = alert.create();
			 dlg.show();
		 }
		 
		return send;
	}
	
	public static boolean sendRequestParameters(final Context appContext, final Activity activity, final String url,final String nameSurname, final String email,final String phone,final String subject,final String message)
	{
		// Becomes false when the network is down or the e-mail fails validation. True only means
		// the task was started, not that the post succeeded.
		boolean send = true;
		 // The dialog builder takes the activity because a dialog needs a window to attach to;
		 // appContext is used only for the connectivity check.
		 final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		 if(HelperStaticMethods.hasConnection(appContext))
		 {
		    // Validation runs before any network work, so an address that fails it is never sent.
		    if(HelperStaticMethods.isEmailValid(email)){
				Toast.makeText(activity, R.string.contactToastMessage, Toast.LENGTH_SHORT).show();
				mSendPostTask =	new AsyncTask<Void, Void, Void>()
   				 {
					 int status;

   					@Override
   					protected Void doInBackground(Void... arg0) {
   						HashMap<String, String> postParams = new HashMap<String, String>();  						

						// The five form values are posted under these fixed field names.
						postParams.put("nameSurname", nameSurname);
						postParams.put("email", email);
						postParams.put("phone", phone);
						postParams.put("subject", subject);
						postParams.put("message", message);
   				     	

						try {
                               status = ServerConnectionMethods.postData(url, postParams);
                            // The URL is logged only after postData returns without throwing.
                            Log.i("url in helper method", url);
						} catch (Throwable e)
                        {
							e.printStackTrace();
						}
   				        				     	   						
   						return null;
   					}
   					
   					@Override																			   					
   					protected void onPostExecute(Void result) {
   						mSendPostTask = null;
   						if(status == HttpURLConnection.HTTP_OK)
   						{
   							Toast.makeText(activity, R.string.submitted, Toast.LENGTH_SHORT).show();
   						}
   						else if (status == -1)
   						{
   							//do nothing
   						}
   						else
   						{ 
   							Toast.makeText(activity, R.string.contactPostErrorMessage, Toast.LENGTH_SHORT).show();
   						}
   					}

   				 };
   				 
   				 // Results come back through onPostExecute, which uses the activity for its
   				 // toasts.
   				 mSendPostTask.execute(null, null, null);

		    }
            else {
				 // The address failed validation: a dialog is shown and no task is started.
				 alert.setMessage(R.string.please_check_your_email_address);
				 alert.setNeutralButton(R.string.ok, null);
				 AlertDialog dlg = alert.create();
				 dlg.show();
				 send = false;
		    }

		 }
		 else
		 {
			 alert.setMessage(R.string.please_check_your_internet_connection);
			 alert.setNeutralButton(R.string.ok, null);
			 AlertDialog dlg = alert.create();
			 dlg.show();
			 send = false;
		 }

		return send;
	}
	
	public static boolean sendRequest(final Context mContext, final String url, final HashMap<String, String> post, String eMail)
	{
		boolean send = true;
		 final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		 if(HelperStaticMethods.hasConnection(mContext))
		 {
		    if(HelperStaticMethods.isEmailValid(eMail)){
				Toast.makeText(mContext, R.string.contactToastMessage, Toast.LENGTH_SHORT).show();
				mSendPostTask =	new AsyncTask<Void, Void, Void>()
   				 {
					 int status;

   					@Override
   					protected Void doInBackground(Void... arg0) {
						try {

                               // Posts the caller's map as it is, through post rather than
                               // postData. Only IOException is caught here.
                               status = ServerConnectionMethods.post(mContext, url, post);

						} catch (IOException e) {
							e.printStackTrace();
						}					
   						return null;
   					}
   					
   					@Override																			   					
   					protected void onPostExecute(Void result) {
   						mSendPostTask = null;
   						// Any status other than 200, including the 0 left after an IOException,
   						// shows errorMessage. Unlike the other two senders, there is no silent -1
   						// case.
   						if(status == HttpURLConnection.HTTP_OK)
   						{
   							Toast.makeText(mContext, R.string.submitted, Toast.LENGTH_SHORT).show();
   						}
   						else
   						{ 
   							Toast.makeText(mContext, R.string.errorMessage, Toast.LENGTH_SHORT).show();
   						}
   					}

   				 };
   				 
   				 mSendPostTask.execute(null, null, null);

		    }
		    else
		    {
				 alert.setMessage(R.string.please_check_your_email_address);
				 alert.setNeutralButton(R.string.ok, null);
				 AlertDialog dlg = alert.create();
				 dlg.show();
				 send = false;
		    }
		 }
		 else
		 {
			 alert.setMessage(mContext.getString(R.string.please_check_your_internet_connection));
			 alert.setNeutralButton(mContext.getString(R.string.ok), null);
			 AlertDialog dlg = alert.create();
			 dlg.show();
		 }
		 
		return send;
	}
	
	/**
	 * Delegates to Commons Validator's EmailValidator, which returns false for null. Both senders
	 * that take an e-mail use it.
	 */
	public static boolean isEmailValid(String email)
	{
		return EmailValidator.getInstance().isValid(email);
	}

    /**
     * Goes further than hasConnection. Once an active network is found, it fetches the backend
     * root and counts a non-null first line as online. The caller waits until that fetch ends, up
     * to the 5-second timeouts.
     */
    public static boolean isOnline(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            try {

                // An empty response body has no first line and gives null, so it counts as
                // offline, the same as a failed read.
                String s = getJsonFromServer("http://backend.example");
                if (s != null) {

                    return true;
                }

            } catch (IOException e) {
                e.printStackTrace();

            } catch (InterruptedException e) {
                e.printStackTrace();

            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * openConnection runs on the calling thread without connecting. The read runs in an AsyncTask,
     * and get() waits for it, so the call is synchronous. Only the first line of the body is
     * returned, and a read failure gives null.
     */
    public static String getJsonFromServer(String url) throws IOException, InterruptedException, ExecutionException {

        URL jsonUrl = new URL(url);
        URLConnection connection = jsonUrl.openConnection();
        // Allows 5000 ms to connect and 5000 ms for each read, so an unreachable server gives up
        // instead of hanging.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return new AsyncTask<URLConnection, Void, String>() {
            @Override
            protected String doInBackground(URLConnection... urlConnections) {
                URLConnection connection = urlConnections[0];
                String jsonResult = null;

                try {
                    // getInputStream is where the connection is actually made, inside the
                    // background task.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    if (bufferedReader != null) {
                        jsonResult = bufferedReader.readLine();
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return jsonResult;
            }
        }.execute(connection).get();
    }

    /**
     * Same line-joining read as readFileFromAssets, but from a file and without writing anything.
     * A missing file returns null, because opening fails before the buffer is created.
     */
    public static String readJsonFromCache(File file) {
        BufferedReader reader = null;
        StringBuffer buffer = null;
        try{

            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

            buffer = new StringBuffer();
            for(;;) {
                String line = reader.readLine();
                if (line == null)
                    break;
                buffer.append(line);
            }

        }catch(Exception e) {
            e.printStackTrace();
        }finally{
            if(reader != null) {
                try {
                    reader.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }

        // A read error partway through still returns the text read so far.
        return buffer != null ? new String(buffer) : null;
    }

}
