/*
 * Tracks open activities in one static list guarded by the class lock, so any code can close them
 * all at once. finishAll finishes each non-null entry and then empties the list.
 */
package com.quarinor.account.store;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static List<Activity> activities = new ArrayList<Activity>();

    public ActivityStack() {
    }

    static public void finishAll() {
        synchronized (ActivityStack.class) {
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i) != null) {
                    activities.get(i).finish();
                }
            }
            activities.clear();
        }
    }

    static public void addActivity(Activity activity) {
        synchronized (ActivityStack.class) {
            activities.add(activity);
        }
    }

    static public void removeActivity(Activity activity) {
        synchronized (ActivityStack.class) {
            activities.remove(activity);
        }
    }
}
