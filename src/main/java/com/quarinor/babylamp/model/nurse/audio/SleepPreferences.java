/*
 * Binds the base preference storage to one fixed shared-preferences file name for sleep playback
 * settings.
 */
package com.quarinor.babylamp.model.nurse.audio;

import android.content.Context;

import com.quarinor.babylamp.model.nurse.audio.player.core.BasePreferences;

public class SleepPreferences extends BasePreferences {
    public SleepPreferences(Context context) {
        super(context, "sharedPref_20170322");
    }
}
