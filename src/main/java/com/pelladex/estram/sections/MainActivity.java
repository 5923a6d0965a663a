package com.pelladex.estram.sections;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelladex.estram.R;
import com.pelladex.estram.helper.AppPreferences;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.HelperStaticMethods;
import com.pelladex.estram.helper.JSONOperations;
import com.pelladex.estram.helper.MediaHelper;
import com.pelladex.estram.helper.MyLocation;
import com.pelladex.estram.helper.PackageUtils;
import com.pelladex.estram.helper.navigation_helper.NavigationHandler;
import com.pelladex.estram.sections.buyandload.BuyAndLoadParentMapFragment;
import com.pelladex.estram.sections.info.DilisimInfoFragment;
import com.pelladex.estram.sections.info.InfoParentFragment;
import com.pelladex.estram.sections.info.PhotoNoticeFragment;
import com.pelladex.estram.sections.sights.SightParentListFragment;
import com.pelladex.estram.sections.stops.StopsParentMapFragment;
import com.pelladex.estram.sections.tram.TramParentMapFragment;
import com.pelladex.estram.widgets.GlobalProgressDialog;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends FragmentActivity implements
		NavigationHandler {

	/**
	 * These are filled only in the offline first-launch branch of onCreate. Otherwise they keep
	 * whatever value they already had, starting as null.
	 */
	public static String emergency;
	public static String faq;
	public static String fiyatlar;
	public static String istasyonlar;
	public static String news;
	public static String poiler;
	public static String about;
	public static String photos;
	public static String iletisim;
	public static String bilem;
	public static String rules;

	private FragmentTransaction transaction, transactionFragment;

	/**
	 * Holds a reference to the last attached Fragment.
	 */
	private Fragment lastAttachedFragment = null;

	/* Tab graphical representation */
	private FragmentTabHost mTabHost;

	/* Logging tag */
	private final String TAG = MainActivity.class.getName();

	// Google Cloud Messaging (GCM)
	GoogleCloudMessaging gcm;
	SharedPreferences prefs;
	/**
	 * GCM sender ID (project number).
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	AtomicInteger msgId = new AtomicInteger();
	String regid;

	private static Context appContext;
	private static MainActivity instance;

	/**
	 * Tab identifiers
	 */
	private static final String TAB_TAG_SIGHTS = "TAB_SIGHTS",
			TAB_TAG_STOPS = "TAB_STOPS",
			TAB_TAG_BUY_AND_LOAD = "TAB_BUY_AND_LOAD", TAB_TAG_TRAM = "TAB_TRAM",
			TAB_TAG_INFO = "TAB_INFO";

	/**
	 * Being static, this is shared across instances. onDestroy resets it to true.
	 */
	public static boolean isFirstClosedPlaceWarning = true;

	/* Keys used in Android's SharedPreferences */
	public static final String firstTimeKey = "first_time";

	// Is first time using the application?
	public static boolean firstTime = false;

	String adresWebSitesi;

	/* Request code and output path for taking a picture with the device camera */
	private static final int CAPTURE_PICTURE_FROM_CAMERA = 2;
	private String cameraPhotoPath;

	/* The deletes checks' progress dialogs; onDestroy closes those still showing */
	private final List<ProgressDialog> progressDialogs = new ArrayList<ProgressDialog>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up Crashlytics
		Fabric.with(this, new Crashlytics());

		setContentView(R.layout.activity_main);

		/* Tab host setup */
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab. Tab fragments are placed in R.id.realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		TabHost.TabSpec spec;
		View tabIndicator;

		/* Sights tab */
		spec = mTabHost.newTabSpec(TAB_TAG_SIGHTS);
		tabIndicator = getLayoutInflater().inflate(
				R.layout.tab_indicator_sights, mTabHost.getTabWidget(), false);
		spec.setIndicator(tabIndicator);
		// Tabs appear in the order they are added. Fragment tags equal the TAB_TAG_* strings.
		mTabHost.addTab(spec, SightParentListFragment.class, null);

		/* Stops tab */
		spec = mTabHost.newTabSpec(TAB_TAG_STOPS);
		tabIndicator = getLayoutInflater().inflate(
				R.layout.tab_indicator_stops, mTabHost.getTabWidget(), false);
		spec.setIndicator(tabIndicator);
		mTabHost.addTab(spec, StopsParentMapFragment.class, null);

		/* Buy and load tab */
		spec = mTabHost.newTabSpec(TAB_TAG_BUY_AND_LOAD);
		tabIndicator = getLayoutInflater().inflate(
				R.layout.tab_indicator_buy_and_load, mTabHost.getTabWidget(),
				false);
		spec.setIndicator(tabIndicator);
		mTabHost.addTab(spec, BuyAndLoadParentMapFragment.class, null);

		/* Tram tab */
		spec = mTabHost.newTabSpec(TAB_TAG_TRAM);
		tabIndicator = getLayoutInflater().inflate(R.layout.tab_indicator_tram,
				mTabHost.getTabWidget(), false);
		spec.setIndicator(tabIndicator);
		mTabHost.addTab(spec, TramParentMapFragment.class, null);

		/* Info tab */
		spec = mTabHost.newTabSpec(TAB_TAG_INFO);
		tabIndicator = getLayoutInflater().inflate(R.layout.tab_indicator_info,
				mTabHost.getTabWidget(), false);
		spec.setIndicator(tabIndicator);
		mTabHost.addTab(spec, InfoParentFragment.class, null);

		// This is set only after all tabs are added. Until onCreate reaches here, getInstance
		// returns the previous instance or null.
		instance = this;
		// Setup static reference to application's context
		appContext = getApplicationContext();

		// Establish whether this is a first time use of the application and
		// setup the state as required.
		AppPreferences preferences = new AppPreferences(appContext);

		// If there are no such keys, this is first time using the application
		if (!preferences.keyExist(MainActivity.firstTimeKey)) {
			MainActivity.firstTime = true;
			preferences.setBoolean(MainActivity.firstTimeKey, true);
			preferences.commit();
		}

		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(getApplicationContext());
			// An empty ID covers both a missing registration and one saved under an older app
			// version.
			if (regid.isEmpty()) {
				registerInBackground();
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

		if (savedInstanceState != null) {
			this.cameraPhotoPath = savedInstanceState
					.getString("cameraPhotoPath");
		}

		// The offline asset load runs at most once per install. The first launch writes
		// firstTimeKey as true, this branch sets it to false, and later launches go straight to
		// the else branch.
		if ((!hasConnection(getApplicationContext()))
				&& (preferences.getBoolean(firstTimeKey, true))) {
			preferences.setBoolean(firstTimeKey, false);
			preferences.commit();
			// Global tabbar static pages
			about = HelperStaticMethods.readFileFromAssets("about.json",
					Constants.aboutUrl);
			emergency = HelperStaticMethods.readFileFromAssets(
					"emergency.json", Constants.emergencyUrl);
			faq = HelperStaticMethods.readFileFromAssets(
					Constants.getAssetFileNameFromUrl(Constants.faqUrl),
					Constants.faqUrl);
			fiyatlar = HelperStaticMethods.readFileFromAssets("fiyatlar.json",
					Constants.priceUrl);
			istasyonlar = HelperStaticMethods.readFileFromAssets(
					"istasyonlar.json", Constants.istasyonUrl);
			news = HelperStaticMethods.readFileFromAssets("news.json",
					Constants.newsUrl);
			bilem = HelperStaticMethods.readFileFromAssets("bilem.json",
					Constants.bilemUrl);
			photos = HelperStaticMethods.readFileFromAssets("photos.json",
					Constants.photosJSONUrl);
			poiler = HelperStaticMethods.readFileFromAssets("poiler.json",
					Constants.urlsights);
			rules = HelperStaticMethods.readFileFromAssets("rules.json",
					Constants.rulesUrl);

		} else // I have connection, so i can make check for deleted items
		{
			// This is re-checked because the else branch is also reached when offline after the
			// first launch. In that case nothing is loaded and no deletes are checked.
			if (hasConnection(getApplicationContext())) {
				// Each call starts its own AsyncTask and progress dialog, so nine run from one
				// onCreate. Each pair is a deletes endpoint and the cached URL it clears.
				hasDeletedFiles(
						"http://api.cityrail.example/ios/tram/poiler/deletes.php",
						Constants.urlsights);
				hasDeletedFiles(
						"http://api.cityrail.example/ios/tram/htmlContent/?content=news/deletes.php",
						Constants.newsUrl);
				hasDeletedFiles(
						"http://api.cityrail.example/ios/tram/istasyonlar/deletes.php",
						Constants.istasyonUrl);
				hasDeletedFiles(
						"http://api.cityrail.example/ios/tram/gallery/deletes.php",
						Constants.photosJSONUrl);
				hasDeletedFiles(
						"http://api.cityrail.example/ios/tram/htmlContent/?content=rules/deletes.php",
						Constants.rulesUrl);
				hasDeletedFiles(
						"http://api.cityrail.example/ios/tram/htmlContent/?content=emergency/deletes.php",
						Constants.emergencyUrl);
				hasDeletedFiles(
						"http://api.cityrail.example/ios/tram/htmlContent/?content=faq/deletes.php",
						Constants.faqUrl);
				hasDeletedFiles(
						"http://api.cityrail.example/ios/tram/htmlContent/?content=about/deletes.php",
						Constants.aboutUrl);
				hasDeletedFiles(
						"http://api.cityrail.example/ios/tram/fiyatlar/deletes.php",
						Constants.priceUrl);
			}
		}

		// Show a message delivered via push notification, if any
		handlePushMessage(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkPlayServices();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Both failure cases return false. An unrecoverable error also closes the activity.
		// Because onResume calls this too, the error dialog can appear on every resume.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new app
		// version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The file name comes from the class name. Renaming this class loses the stored ID, and
		// the next launch registers again.
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package always exists, so this is treated as unrecoverable.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// This covers the case where gcm was not set before the task ran.
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(getApplicationContext());
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered";

					// Persist the regID once the backend has it - no need to register again. A
					// failed send keeps it unsaved, so the next launch registers and sends again.
					if (sendRegistrationIdToBackend())
						storeRegistrationId(getApplicationContext(), regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i(TAG, msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * Sends the registration ID to the backend server over HTTP and records
	 * the registration in the "notifications" preferences.
	 */
	private boolean sendRegistrationIdToBackend() {
		String server_url = "http://api.cityrail.example/ios/tram/push/addAndroidDeviceToken.php?regID=";

		Log.i(TAG, "Registering device.");
		HttpClient httpclient = new DefaultHttpClient();
		try {

			// The ID goes into a query string, so it is URL-encoded.
			HttpGet post = new HttpGet(server_url + URLEncoder.encode(regid, "UTF-8"));

			httpclient.execute(post);

			// This is a separate preferences file with its own keys, apart from the one in
			// getGCMPreferences.
			SharedPreferences prefs = getApplicationContext()
					.getSharedPreferences(Constants.Notifications.PREF_NAME, MODE_PRIVATE);
			prefs.edit()
					.putInt(Constants.Notifications.GCM_APP_VERSION,
							PackageUtils.getAppVersion(getApplicationContext()))
					.putBoolean(Constants.Notifications.PUSH_REGISTERED, true)
					.putString(Constants.Notifications.REGISTRATION_ID, regid).commit();

			Log.i(TAG, "Registered device.");
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the connection, whatever the outcome.
			httpclient.getConnectionManager().shutdown();
		}

		Log.i(TAG, "Failed to register device.");
		return false;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	private void handlePushMessage(Intent intent) {
		// Launches without extras are ignored. Only a "msg" string extra produces a dialog.
		Bundle intentExtras = intent.getExtras();
		if (intentExtras == null)
			return;

		String message = intentExtras.getString("msg");
		if (message != null) {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setMessage(message)
					.setNeutralButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			alertDialog.show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Shows the push message when a new intent reaches the already-running activity.
		handlePushMessage(intent);
	}

	/*
	 * Checks the server for deleted items and, if there are any, clears the
	 * cached content of the given URL.
	 */
	private void hasDeletedFiles(String deleteURL, String mainUrl) {
		// Takes params[0] as the deletes URL and params[1] as the cache key, in the order passed
		// to execute.
		new AsyncTask<String, Void, Void>() {

			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = GlobalProgressDialog.showGlobal(MainActivity.this);
				progressDialogs.add(progressDialog);
			}

			@Override
			protected Void doInBackground(String... params) {
				try {
					String jsonStr = JSONOperations.getJSONFromUrl(params[0]);
					JSONArray jsonArrayTemp = new JSONArray(jsonStr);
					Log.i("url from tabbar", params[0]);
					// Any non-empty array clears the whole cache for that URL. An empty array, a
					// fetch error or a parse error leaves the cache as it was.
					if (jsonArrayTemp.length() > 0) {
						Log.i("+deletes.php",
								"deletEDDD   " + jsonArrayTemp.length());
						JSONOperations.deleteCache(params[1]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The dialog may already be gone, for example if it was dismissed elsewhere, so it
				// is only dismissed while still showing.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}.execute(deleteURL, mainUrl);
	}

	/**
	 * Tries Wi-Fi, then mobile, then the active network. Returns true as soon as any of them is
	 * connected.
	 */
	public static boolean hasConnection(Context context) {
		boolean hasConnection = true;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo == null || !networkInfo.isConnected()) {
			networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo == null || !networkInfo.isConnected()) {
				networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo == null || !networkInfo.isConnected()) {
					hasConnection = false;
				}
			}
		}
		return hasConnection;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static MainActivity getInstance() {
		return instance;

	}

	@Override
	public void handleBackButtonClick() {
		onBackPressed();
	}

	@Override
	public void handleHomeButtonClick() {

	}

	@Override
	public void handleProfileButtonClick() {

	}

	@Override
	public void handleInfoButtonClick() {

	}

	@Override
	public void handleShareButtonClick() {

	}

	@Override
	public void handleInfoDilisimButtonClick() {
		// The Info tab's fragment must already exist, or findFragmentByTag returns null.
		Fragment parentFrag = getSupportFragmentManager().findFragmentByTag(
				TAB_TAG_INFO);
		parentFrag.getChildFragmentManager().beginTransaction()
				.replace(R.id.frag_container, new DilisimInfoFragment()).addToBackStack(null).commit();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The path is kept across recreation, because the activity may be recreated while the
		// camera app is in front. onCreate restores it before onActivityResult reads it.
		outState.putString("cameraPhotoPath", cameraPhotoPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful capture is handled. Cancelled results and other request codes are
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAPTURE_PICTURE_FROM_CAMERA:
				displayPhotoNoticeFragment(cameraPhotoPath);
				break;
			default:
				break;
			}
		}
	}

	public void startCameraForUpload() {
		try {
			Intent intentCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			// Getting output path for later reference
			File photo = MediaHelper.getOutputMediaFile(MediaHelper.MEDIA_TYPE_IMAGE);
			// The path is stored before launching the camera, because the camera writes to this
			// file and the result intent is not read.
			cameraPhotoPath = photo.getAbsolutePath();
			Uri outputFileUri = Uri.fromFile(photo);

			// Tell the camera app where to save the image
			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

			startActivityForResult(intentCamera,
					CAPTURE_PICTURE_FROM_CAMERA);
			return;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void displayPhotoNoticeFragment(String photoPath) {

			Fragment parentFrag = getSupportFragmentManager()
					.findFragmentByTag(TAB_TAG_INFO);
			// Called from onActivityResult, which can run before the activity is resumed. A plain
			// commit could throw there after state was saved.
			parentFrag
					.getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.frag_container, PhotoNoticeFragment.newInstance(photoPath)).addToBackStack(null)
					.commitAllowingStateLoss();


	}

	private void registerGCM() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);

		if (regId.equals("")) {
			GCMRegistrar.register(this, SENDER_ID);
		} else {
			Log.v("tabbarcontroller", "Already registered");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GCMRegistrar.onDestroy(this);

		// A check still running when the activity goes, as on a rotation, leaves its dialog on
		// this activity's window; it closes here, so that its later dismiss finds it gone.
		for (ProgressDialog progressDialog : progressDialogs) {
			GlobalProgressDialog.cancel(null, progressDialog);
		}

		// These statics outlive the activity in the process, so they are reset for the next
		// instance.
		MyLocation.nullifyLastLocation();
		isFirstClosedPlaceWarning = true;

		Log.i("MainActivity", "onDestroy");
	}

	/**
	 * Pops the back stack of a visible tab's child fragment manager before
	 * falling back to the default behaviour.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// Only the first visible fragment with child back-stack entries is checked. One entry is
		// popped and the activity stays open.
		for (Fragment frag : fm.getFragments()) {
			if (frag.isVisible()) {
				FragmentManager childFm = frag.getChildFragmentManager();
				if (childFm.getBackStackEntryCount() > 0) {
					childFm.popBackStack();
					return;
				}
			}
		}

		super.onBackPressed();
	}

	/**
	 * Remembers the most recently attached Fragment.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		lastAttachedFragment = fragment;
	}

	public void goToProperSite(View view) {
		// The view must carry a tag. It is compared with string resources, so those resources and
		// the layout tags must match.
		String tag = view.getTag().toString();
		String baslik = null;
		String mesaj = null;
		String yaziEvet = getResources().getString(
				R.string.text_yes_dialog_duraklar);
		String yaziHayir = getResources().getString(
				R.string.text_no_dialog_duraklar);
		String tagEstram = getResources().getString(
				R.string.tag_view_estram_navigation_wrapper);
		String tagEsBb = getResources().getString(
				R.string.tag_view_es_bb_navigation_wrapper);

		if (tag.equals(tagEstram)) {
			baslik = getResources().getString(
					R.string.title_dialog_estram_duraklar);
			mesaj = getResources().getString(
					R.string.message_dialog_estram_duraklar);
			adresWebSitesi = getResources().getString(R.string.web_site_estram);
		} else if (tag.equals(tagEsBb)) {
			baslik = getResources()
					.getString(R.string.title_dialog_es_bb_duraklar);
			mesaj = getResources().getString(
					R.string.message_dialog_es_bb_duraklar);
			adresWebSitesi = getResources().getString(R.string.web_site_es_bb);
		}

		// adresWebSitesi is a field and keeps its last value. The dialog shows only when the tag
		// matched one of the two branches above.
		if (baslik != null && mesaj != null && adresWebSitesi != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(baslik)
					.setMessage(mesaj)
					.setPositiveButton(yaziEvet,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The listener reads the field at click time, so it opens the
									// address set by the most recent call.
									Intent in = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(adresWebSitesi));
									startActivity(in);
								}
							})
					.setNegativeButton(yaziHayir, null);
			AlertDialog dialog = builder.create();
			dialog.show();

		}

	}

}
