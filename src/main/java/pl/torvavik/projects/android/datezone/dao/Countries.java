package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import pl.torvavik.base.common.maps.IndexedLinkedHashMap;

/**
 * Class represent list of world countries and regions.
 */
public class Countries {

	private static final String COUNTRY_CODE_PL = "pl";

	public Map<String, Country> getCountries() {
		return _countriesMap;
	}

	public void setCountries(Map<String, Country> countries) {
		this._countriesMap = countries;
	}

	private Map<String, Country> _countriesMap = new TreeMap<String, Country>(String.CASE_INSENSITIVE_ORDER);
	private Map<String, Region> _tempRegionsMap = new IndexedLinkedHashMap<>();

    private final Locale _defaultLocale = Locale.getDefault();

	private Countries(boolean generateCountries){
		if(generateCountries) {
			// Generating replaces the case-insensitive TreeMap with a ConcurrentHashMap keyed by
			// display name, so key order and case-insensitive lookup are lost.
			_countriesMap = generateCountriesTreeMap(_defaultLocale);
		}
	}

	/**
	 * Method return singleton instance of Countries class containing
	 * list of countries and regions in them.
	 * @param context
	 * @return
	 */
	public static Countries getInstance(Context context){
		// The context is ignored. If the cached instance has no countries yet, they are
		// generated for it.
		return getInstance(true);
	}
	public static Countries getInstance(){
		return getInstance(false);
	}
	public static Countries getInstance(boolean useContext){
		if(_countriesInstance != null){
			if(useContext && _countriesInstance._countriesMap.isEmpty()){
				_countriesInstance._countriesMap = _countriesInstance.generateCountriesTreeMap(_countriesInstance._defaultLocale);
			}
			return _countriesInstance;
		}
		_countriesInstance = new Countries(useContext);
		return _countriesInstance;
	}
	private static Countries _countriesInstance;

	/**
	 * Method return generated regions map given country object.
	 * @param country
	 * @return
	 */
	@NonNull
	private Map<String, Region> generateRegionsIndexedMap(Country country){
		Map<String, Region> r;
		switch (country.getCountryCode().toLowerCase()){
			case COUNTRY_CODE_PL:{
				r = setPL();
				break;
			}
			default:
				r = new IndexedLinkedHashMap<>();
				break;
		}
		return r;
	}

	private Map<String, Region> setPL(){
		// Each Polish entry gets its own copy, so changing one country's regions does not change
		// the template map.
		return new IndexedLinkedHashMap<>(_tempRegionsMap);
	}

	/**
	 * Method will generate map of country names and countries given locale language.
	 * @param locale
	 * @return
	 */
	private ConcurrentHashMap<String, Country> generateCountriesTreeMap(Locale locale){
		ConcurrentHashMap<String, Country> m = new ConcurrentHashMap<>();
		String[] countries = Locale.getISOCountries();
		for (String ISO :
				countries) {
			Locale l = new Locale(locale.getLanguage(), ISO);
			Country country = new Country();
			country.setCountryCode(ISO.toLowerCase());
			country.setCountryName(l.getDisplayCountry());
			country.setRegions(generateRegionsIndexedMap(country));
			// Countries are keyed by display name, so two codes with the same name in this
			// language leave only the last one.
			m.put(country.getCountryName(), country);
		}
		return m;
	}

	/**
	 * Method copying entries of country TreeMap into a HashMap.
	 * @param countryTreeMap
	 * @return
	 */
	public static HashMap<String, Country> generateSortedCountryHashMap(TreeMap<String, Country> countryTreeMap){
		// The result is a HashMap, so the tree's key order is not kept.
		Set<Entry<String, Country>> set = countryTreeMap.entrySet();
		HashMap<String, Country> tempHash = new HashMap<String, Country>();
		Iterator<Entry<String, Country>> i = set.iterator();
		while(i.hasNext()) {
			Entry<String, Country> me = i.next();
			tempHash.put(me.getKey(), me.getValue());
		}
		return tempHash;
	}

	public static <K,V extends Comparable<? super V>> SortedSet<Entry<K,V>> entriesSortedByValues(Map<K,V> map) {
		SortedSet<Entry<K,V>> sortedEntries = new TreeSet<Entry<K,V>>(
				new Comparator<Entry<K,V>>() {
					@Override public int compare(Entry<K,V> e1, Entry<K,V> e2) {
						int res = e1.getValue().compareTo(e2.getValue());
						// The comparator never returns 0, so entries with equal values are all
						// kept. As a result, contains and remove on the returned set cannot find
						// an entry.
						return res != 0 ? res : 1; // Special fix to preserve items with equal values
					}
				}
		);
		sortedEntries.addAll(map.entrySet());
		return sortedEntries;
	}

	public static Map<String, Country> sortByComparator(Map<String, Country> unsortMap) {
		List<Entry<String, Country>> list = new LinkedList<>(unsortMap.entrySet());
		Collections.sort(list, new Comparator<Entry<String, Country>>() {
			@Override
			public int compare(Entry<String, Country> o1, Entry<String, Country> o2) {
				return o1.getValue().getCountryName().compareTo(o2.getValue().getCountryName());
			}
		});
		Map<String, Country> sortedMap = new LinkedHashMap<>();
		for (Iterator<Entry<String, Country>> it = list.iterator(); it.hasNext();) {
			Entry<String, Country> entry = it.next();
			sortedMap.put(entry.getKey(), entry.getValue());

		}
		return sortedMap;
	}

	private <K, V> Map<K, V> sortMapOnKeyIndex(Map<K, V> unSortedMap){
		Map<K, V> result = new TreeMap<>(new Comparator<K>() {
			@Override
			public int compare(K lhs, K rhs) {
				// Keys are ordered by toString, so two keys with equal strings end up as a single
				// entry.
				return lhs.toString().compareTo(rhs.toString());
			}
		});
		result.putAll(unSortedMap);
		return result;
	}



	/**
	 * Method to convert map of country names and country objects
	 * into map of country codes and country objects
	 * @param countryMap
	 * @return
	 */
	public static Map<String, Country> remapToCC(Map<String, Country> countryMap){
		Map<String, Country> sortedMap = new LinkedHashMap<>();
		for (Iterator<Entry<String, Country>> it = countryMap.entrySet().iterator(); it.hasNext();) {
			Entry<String, Country> entry = it.next();
			sortedMap.put(entry.getValue().getCountryCode(), entry.getValue());
		}
		return sortedMap;
	}

	public static <V> String[] convertMapKeysToStringList(Map<String, V> map){
		// A null map gives an empty array.
		return (map != null) ? map.keySet().toArray(new String[map.size()]) : new String[0];
	}

	public static int getIndex(String countryCode, ArrayList<Country> countries){
		// This returns the index of the first matching code, compared without case, and -1 when
		// no code matches or the list is empty.
		int i = -1;
		for (Country c :
				countries) {
			i++;
			if(c.getCountryCode().toLowerCase().equals(countryCode.toLowerCase())){
				return i;
			}
		}
		return -1;
	}





}
