/*
 * Adds registration location setters to UserLocation: place, country code, region id and region
 * name. It also builds a query string from base data.
 */
package pl.torvavik.os.managers.sessions;

import pl.torvavik.os.users.profile.UserLocation;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;

public interface RegistrationData2<U> extends UserLocation
{

	String getQuery(IBaseData data, boolean refData);

	void setPlace(String place);

	void setCountryCode(String countryCode);

	void setRegionId(String regionId0WorldId);

	void setRegionName(String regionName);


}
