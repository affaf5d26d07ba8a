/*
 * Reads four on/off settings for playback focus handling from a private SharedPreferences file
 * whose name the caller supplies.
 */
package com.quarinor.babylamp.model.nurse.audio.player.core;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePreferences {

    private SharedPreferences preferences;

    public BasePreferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean isAudioFocusEnabled() {
        // Each getter returns true while its key is unset, and nothing in this class writes any of
        // the keys.
        return preferences.getBoolean("handle_audio_focus", true);
    }

    public boolean isHeadsetPlugFocusEnabled() {
        return preferences.getBoolean("handle_headset_plug_audio_focus", true);
    }

    public boolean isPhoneComeFocusEnabled() {
        return preferences.getBoolean("handle_phone_come_audio_focus", true);
    }

    public boolean isNetworkChangeHandled() {
        return preferences.getBoolean("is_handle_network_connection_state_change", true);
    }
}
