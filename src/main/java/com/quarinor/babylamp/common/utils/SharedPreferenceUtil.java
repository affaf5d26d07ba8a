/*
 * Enum singleton over a private shared-preferences file, built from the application context on
 * first use of INSTANCE. Booleans are read directly, and each put commits synchronously before
 * returning.
 */
package com.quarinor.babylamp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarinor.babylamp.HomeApplication;

public enum SharedPreferenceUtil {
  INSTANCE;

  private final String PREF_NAME = "CommonSharedPreference";
  protected SharedPreferences mSettings;
  protected SharedPreferences.Editor mEditor;
  private Context mContext;

  SharedPreferenceUtil() {
    mContext = HomeApplication.getInstance().getApplicationContext();
    // Without a context, the settings and the editor stay null.
    if (mContext != null) {
      mSettings = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
      mEditor = mSettings.edit();
    }
  }

  public boolean getBoolean(String key, boolean defValue) {
    return mSettings.getBoolean(key, defValue);
  }

  public void putBoolean(String key, boolean value) {
    mEditor.putBoolean(key, value);
    mEditor.commit();
  }
}
