package com.quarinor.babylamp.model.nurse.bean;

import android.net.Uri;

/**
 * Holds a playable ringtone location together with its position in a ringtone list.
 */
public class RingtoneUri {
    public Uri uri;
    public int index;

    public RingtoneUri() {
    }

    public RingtoneUri(Uri uri, int index) {
        this.uri = uri;
        this.index = index;
    }
}
