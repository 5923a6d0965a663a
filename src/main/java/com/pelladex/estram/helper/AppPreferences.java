package com.pelladex.estram.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one private preferences file. Setters only stage values in a shared editor, and nothing is
 * persisted until commit() is called.
 */
public class AppPreferences {
  private final String APP_SHARED_PREFS = "com.dilisim.estram_preferences";
  private SharedPreferences appSharedPrefs;
  private SharedPreferences.Editor prefsEditor;

  /**
   * Creator of preference data.
   * @param context Context of prefs.
   */
  public AppPreferences(Context context)
  {
    this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
        Context.MODE_PRIVATE);
    // One editor is reused by every setter, so all values staged before commit() are written as
    // one batch.
    this.prefsEditor = appSharedPrefs.edit();
  }

  /**
   * add value as string into SharedPreferences
   * @param text String of key
   * @param value String of value
   */
  public void setString(String text, String value)
  {
    prefsEditor.putString(text, value);
  }
  
  /**
   * add value as boolean into SharedPreferences
   * @param text String of key
   * @param value boolean of value
   */
  public void setBoolean(String text, boolean value)
  {
    prefsEditor.putBoolean(text, value);
  }
  
  /**
   * check whether key is in SharedPreferences or not
   * @param text String of key
   * @return boolean true or false
   */
  
  public boolean keyExist(String text)
  {
	  return appSharedPrefs.contains(text);
  }

  public String getString(String key)
  {
    // Returns null when the key is absent.
    return appSharedPrefs.getString(key, null);
  }
  
  public boolean getBoolean(String key, boolean defV)
  {
	  return appSharedPrefs.getBoolean(key, defV);
  }
  /**
   * Commits your edited values to the shared preferences.
   */
  public void commit()
  {
    // commit() writes synchronously on the calling thread.
    prefsEditor.commit();
  }
}
