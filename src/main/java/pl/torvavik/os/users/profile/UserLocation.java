/*
 * Serializable location with country code, place, numeric region id with its string form, and
 * place distance.
 */
package pl.torvavik.os.users.profile;

import java.io.Serializable;

public interface UserLocation extends Serializable {
	String getCountryCode();

	String getPlace();

	int getRegionId();

	String getPlaceDistance();

	String getRegionIdAsString();
}
