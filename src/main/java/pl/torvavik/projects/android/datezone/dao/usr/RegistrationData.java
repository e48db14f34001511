/*
 * Collects the fields of a sign-up form (gender, own and partner birth dates, country, region and
 * place) and serializes them, together with the login data from IBaseData, into a form query
 * string in getQuery. Location fields can be set after construction, and a region name switches
 * the query from separate country and city fields to one composed address. The getters turn null
 * location values and a null or NONE gender into MessageManager.EMPTY_STRING.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.RegistrationData2;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public class RegistrationData<L extends ILock,C extends IContainer<C>>
		extends Container<L,C>
		implements RegistrationData2<C> {
	/**
	 * Built by the private constructor: null gender and location, and birth dates whose four
	 * fields are all null.
	 */
	public static final RegistrationData2 EMPTY = new RegistrationData();
	private final String _gender;
	private final BirthDate _birthDate;
	private final BirthDate _partnerBirthDate;
	private String _country;
	private String _regionString;
	private String _placeString;
	private String _regionName;

	public RegistrationData(String gender, BirthDate birthDate, BirthDate partnerBirthDate,
							String countryCode, String regionId, String place,
							String address) {
		this._gender = gender;
		this._birthDate = birthDate;
		this._partnerBirthDate = partnerBirthDate;
		this._country = countryCode;
		this._regionString = regionId;
		this._placeString = place;
	}

	private RegistrationData() {
		this(null,new BirthDate(null,null,null,null),
				new BirthDate(null,null,null,null),
				null,null,null,null);
	}

	public RegistrationData(String gender, BirthDate birthDate, BirthDate partnerBirthDate) {
		this(gender,birthDate,partnerBirthDate,null,null,null,null);
	}

	public String getGender() {
		return getGenderInternal(_gender);
	}
	private String getGenderInternal(String doubleExpr) {
		// Null and the id string of Gender.NONE both become MessageManager.EMPTY_STRING, so a NONE
		// gender never reaches the query as its id.
		return (doubleExpr == null || doubleExpr.equals(Gender.NONE.getIdAsString())) ? MessageManager.EMPTY_STRING :  doubleExpr;
	}

	public BirthDate getBirthDate() {
		return _birthDate;
	}

	public BirthDate getPartnerBirthDate() {
		return _partnerBirthDate;
	}

	@Override
	public int getRegionId() {
		// Always 0; the region is kept only as the string that getRegionIdAsString returns.
		return 0;
	}

	@Override
	public String getRegionIdAsString() {
		return _regionString != null?_regionString: MessageManager.EMPTY_STRING;
	}

	public String getAddress() {
		String country;
		// The country name is rendered in Polish: the display locale has language pl, and the code
		// locale has only a region. A code of DE therefore gives the Polish name of Germany.
		Locale iso = new Locale("PL","pl");
		Locale loc = new Locale(MessageManager.EMPTY_STRING, _country);
		country = loc.getDisplayCountry(iso);
		// Joins place, region name and country with a comma and a space, reading the raw fields
		// rather than the null-guarded getters.
		return _placeString + AsciiStrings.STRING_COMMA + AsciiStrings.STRING_SPACE
				+ _regionName + AsciiStrings.STRING_COMMA + AsciiStrings.STRING_SPACE +
				country;
	}

	public boolean isFullAddress() {
		return _regionName != null && !_regionName.isEmpty();
	}

	@Override
	public void setCountryCode(String code) {
		_country = code;
	}

	@Override
	public void setRegionId(String id) {
		_regionString = id;
	}

	@Override
	public void setRegionName(String name) {
		_regionName = name;
	}

	@Override
	public void setPlace(String place) {
		_placeString = place;
	}

	@Override
	public String getPlaceDistance() {
		return null;
	}

	public String getGenderMine() {
		return getGenderInternal(_birthDate.getGender());
	}

	public String getGenderPartner() {
		// The partner birth date may be null, and then yields MessageManager.EMPTY_STRING.
		return getGenderInternal(_partnerBirthDate != null ? _partnerBirthDate.getGender() : null);
	}

	@Override
	public String getPlace() {
		return _placeString != null ? _placeString : MessageManager.EMPTY_STRING;
	}

	@Override
	public String getCountryCode() {
		return _country != null ? _country : MessageManager.EMPTY_STRING;
	}

	/**
	 * Gender "2" adds both partner genders. Partner date fields are added only when a partner
	 * birth date exists. A full address sends one adress field; otherwise the country code, an
	 * empty adress and the city are sent. Values are concatenated as given unless isEncoded is
	 * true, when the login, password, e-mail, address and city are each URL-encoded on their own.
	 */
	@Override
	public String getQuery(IBaseData baseData, boolean isEncoded) {
		// Login, password and e-mail go through getValue; the gender and birth-date parts are
		// appended as they are.
		String query = "accept=on&registration_login="+getValue(baseData.getLogin(),isEncoded)+"&password="+getValue(baseData.getPassword(),isEncoded)+"&email="+ getValue(baseData.getEmail(),isEncoded) +"&plec="+getGender();
		if(getGender().equals("2")) {
			query+="&plec_para="+getGenderMine()+"&plec_para_partner="+getGenderPartner();
		}
		query+="&day=" +getBirthDate().getDay()+"&month="+getBirthDate().getMonth()+"&year="+getBirthDate().getYear();
		if(getPartnerBirthDate() != null) {
			query+="&day_para=" +getPartnerBirthDate().getDay()+"&month_para="+getPartnerBirthDate().getMonth()+"&year_para="+getPartnerBirthDate().getYear();
		}
		if(isFullAddress()) {
			query+="&adress="+getValue(getAddress(),isEncoded);
		} else {
			// The country code is appended without encoding, unlike the city.
			query+="&kraj="+getCountryCode();
			query+="&adress=&miasto="+getValue(getPlace(),isEncoded);
		}
		return query;
	}

	/**
	 * The value as concatenation gives it, URL-encoded (UTF-8) when isEncoded is true, so an
	 * ampersand, equals or plus sign in it stays part of the value.
	 */
	private static String getValue(String value, boolean isEncoded) {
		try {
			// String.valueOf turns a null into the text null before encoding; unencoded, a null is
			// returned and concatenation also prints null. With encoding, a b&c becomes a+b%26c.
			return isEncoded ? URLEncoder.encode(String.valueOf(value), "UTF-8") : value;
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
