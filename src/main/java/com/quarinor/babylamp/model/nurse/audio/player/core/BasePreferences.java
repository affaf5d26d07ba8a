package com.quarinor.babylamp.model.nurse.audio.player.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the handling switches from a named private SharedPreferences file. Each switch defaults to
 * true when its key is absent.
 */
public class BasePreferences {

    private SharedPreferences preferences;
    private boolean audioFocusFlag = false;
    private boolean headsetFocusFlag = false;
    private boolean phoneFocusFlag = false;
    private boolean networkChangeFlag = false;

    private boolean cachedFlag = false;

    public BasePreferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean isAudioFocusEnabled() {
        // Read on every call, so a switch turned off later is heeded.
        audioFocusFlag = preferences.getBoolean("handle_audio_focus", true);
        return audioFocusFlag;
    }

    public boolean isHeadsetPlugFocusEnabled() {
        headsetFocusFlag = preferences.getBoolean("handle_headset_plug_audio_focus", true);
        return headsetFocusFlag;
    }

    public boolean isPhoneComeFocusEnabled() {
        phoneFocusFlag = preferences.getBoolean("handle_phone_come_audio_focus", true);
        return phoneFocusFlag;
    }

    public boolean isNetworkChangeHandled() {
        networkChangeFlag = preferences.getBoolean("is_handle_network_connection_state_change", true);
        return networkChangeFlag;
    }
}
