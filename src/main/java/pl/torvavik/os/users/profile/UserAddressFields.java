/*
 * Serializable set of profile address fields for region, country, place and distance. Each field
 * has a has check, and getAddress returns the combined UserLocation.
 */
package pl.torvavik.os.users.profile;

import java.io.Serializable;

import pl.torvavik.projects.android.datezone.dao.UserField;

public interface UserAddressFields extends Serializable {
	UserField getRegionField();

	boolean hasRegionField();

	UserField getCountryField();

	boolean hasCountryField();

	UserField getPlaceField();

	boolean hasPlaceField();

	UserField getDistanceField();

	boolean hasDistanceField();

	UserLocation getAddress();
}
