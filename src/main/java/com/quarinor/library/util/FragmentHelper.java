package com.quarinor.library.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Adds, switches and pops the fragments of one container.
 */
public class FragmentHelper {

    public static void addFragment(Activity activity, int containerId, Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        activity.getFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    /**
     * Hides the current fragment and shows the next one on top of it; back returns to the first.
     */
    public static void switchFragment(Activity activity, int containerId, Fragment from, Fragment to, Bundle args) {
        if (args != null) {
            to.setArguments(args);
        }
        activity.getFragmentManager().beginTransaction().hide(from).add(containerId, to)
                .addToBackStack(null).commit();
    }

    /**
     * Pops the top fragment, or finishes the activity when none is left to pop.
     */
    public static void goBack(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            activity.finish();
        }
    }
}
