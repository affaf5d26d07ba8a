/*
 * Marker subtype of the refresh header contract that adds no methods.
 */
package com.quarinor.babylamp.common.refresh;

public interface RefreshHeaderType extends RefreshHeader {
}
