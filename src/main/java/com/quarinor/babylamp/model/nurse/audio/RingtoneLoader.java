/*
 * Builds the list of sleep ringtones by joining four parallel sources index by index: a names
 * array, two icon arrays from resources, and the fixed raw sound ids below. loadRingtones reads
 * each resource array and recycles each TypedArray. It gives up with null if any array is missing
 * or if their lengths differ. buildResourceUri turns a raw resource id into a Uri that a player
 * can open.
 */
package com.quarinor.babylamp.model.nurse.audio;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.alarm.bean.SleepRingtone;

import java.util.ArrayList;
import java.util.List;

public class RingtoneLoader {

    /**
     * Order matters: entry i is paired with names[i] and the icon entries at index i, so this
     * array must stay in step with the resource arrays.
     */
    private static final int[] ringtoneResIds = new int[]{
            R.raw.ringtone_1000,
            R.raw.ringtone_1001,
            R.raw.ringtone_1002,
            R.raw.ringtone_1003,
            R.raw.ringtone_1004,
            R.raw.ringtone_1005,
            R.raw.ringtone_1006,
            R.raw.ringtone_1007,
            R.raw.ringtone_1008,
            R.raw.ringtone_1009,
            R.raw.ringtone_1010,
            R.raw.ringtone_1011
    };

    /**
     * int resId 转换 Uri uri
     */
    public static Uri buildResourceUri(Context context, int resId) {
        Uri uri = null;
        try {
            uri = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }


    /**
     * 加载音频
     */
    public static List<SleepRingtone> loadRingtones(Context context) {
        Resources resources = context.getResources();
        String[] names;
        try {
            names = resources.getStringArray(R.array.nurse_music_names);
        } catch (Resources.NotFoundException exc) {
            return null;
        }

        int[] diskResIds;
        TypedArray iconArray = null;
        try {
            iconArray = resources.obtainTypedArray(R.array.nurse_music_disk_icons);
            int length = iconArray.length();
            diskResIds = new int[length];
            for (int i = 0; i < length; i++) {
                // Entries that are not resource references come back as 0.
                diskResIds[i] = iconArray.getResourceId(i, 0);
            }
        } catch (Resources.NotFoundException exc) {
            return null;
        } finally {
            // Runs on both the normal path and the NotFoundException path, so the TypedArray is
            // recycled even when the method returns null.
            if (iconArray != null)
                iconArray.recycle();
        }

        int[] iconResIds;
        TypedArray selectorArray = null;
        try {
            selectorArray = resources.obtainTypedArray(R.array.nurse_music_icons);
            int length = selectorArray.length();
            iconResIds = new int[length];
            for (int i = 0; i < length; i++) {
                iconResIds[i] = selectorArray.getResourceId(i, 0);
            }
        } catch (Resources.NotFoundException exc) {
            return null;
        } finally {
            if (selectorArray != null)
                selectorArray.recycle();
        }

        int size = names.length;
        // All four lengths must match; with twelve sound ids, eleven names would make the method
        // return null instead of a partial list.
        if (size != diskResIds.length || size != ringtoneResIds.length
                || size != iconResIds.length)
            return null;

        List<SleepRingtone> ringtones = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ringtones.add(new SleepRingtone(diskResIds[i], names[i], ringtoneResIds[i], iconResIds[i]));
        }

        return ringtones;
    }
}
