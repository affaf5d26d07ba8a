package com.quarinor.babylamp.model.nurse.bean;

import android.net.Uri;

/**
 * Holds a playable ringtone location together with a playback command for the sleep service:
 * 100 play, 101 resume, 102 stop.
 */
public class RingtoneUri {
    public Uri uri;
    public int command;

    public RingtoneUri() {
    }

    public RingtoneUri(Uri uri, int command) {
        this.uri = uri;
        this.command = command;
    }
}
