/*
 * Callback that moves the map to a chosen search result's coordinates.
 */
package com.driver.jugnoopros.mapfiles;

import com.google.android.gms.maps.model.LatLng;

public interface OnSearchResultSelected {

	public void moveMapWithSearchResult(LatLng latLng);
	
}
