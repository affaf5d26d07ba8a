/*
 * Provides a null-safe emptiness test in which a null collection counts as empty.
 */
package com.quarinor.babylamp.model.alarm.scheduling;

import java.util.Collection;

public class CollectionUtils {
	
	public static boolean isNullOrEmpty(Collection<?> col) {
		if (col == null || col.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
}
