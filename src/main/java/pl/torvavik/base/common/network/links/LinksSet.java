/*
 * Map-backed ILinks. A lookup goes from interface key to the ILink array, then scans it for the
 * first link whose key equals the requested one and converts it with ILink.getAs. With a null map,
 * get and getLinkAs return null.
 */
package pl.torvavik.base.common.network.links;

import android.support.annotation.Keep;

import java.util.Map;

import org.json.JSONArray;

import pl.torvavik.base.common.annotations.Unused;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.json.ConversionsJson;
import pl.torvavik.base.common.utils.sets.SetManipulation;
import pl.torvavik.projects.android.common.dao.IDataFilter;

/**
 * Class LinksSet - holds links as map of interface key to links
 */
@Keep
public class LinksSet implements ILinks{

	public LinksSet(Map<String,ILink[]> ifaceLinksMap) {
		this._ifaceLinksMap=ifaceLinksMap;
	}

	public static ILinks as(Object object){
		return as(object,ILinks.class);
	}

	public static<I extends ILinks> I as(Object object,Class<I> forClass){
		// Returns null instead of throwing when either argument is null or the object isn't an
		// instance of forClass.
		return  forClass!=null && object!=null && forClass.isAssignableFrom(object.getClass())?(I)object:null;
	}

	private final Map<String,ILink[]> _ifaceLinksMap;


	@Override
	public Map<String, ILink[]> getLinks() {
		return _ifaceLinksMap;
	}

	@Override
	public ILink[] get(String linkIfaceKey) {
		return _ifaceLinksMap!=null?_ifaceLinksMap.get(linkIfaceKey):null;
	}

	@Override
	public boolean hasLinkIfaceKey(String link) {
		return SetManipulation.contains(UtilsObjects.nonNull(_ifaceLinksMap)? _ifaceLinksMap.keySet():null, link);
	}

	@Override
	public String getLink(String linkIface,String linkKey) {
		// Same lookup as getLinkAs, with String as the target type.
		return getLinkAs(linkIface,linkKey,String.class);
	}

	@Override
	public <T> T getLinkAs(String linkIface, String linkKey, Class<T> forClass) {
		T resultAs=null;
		ILink[] links= get(linkIface);
		if (links!=null){
			for (ILink iLink : links) {
				// Null entries and entries with null keys are skipped. A null linkKey never
				// matches because equals is called on the entry's key.
				String iLinkKey=iLink!=null?iLink.getKey():null;
				if (iLinkKey!=null && iLinkKey.equals(linkKey)){
					// The first match wins, so a duplicate key returns the earlier entry.
					return iLink.getAs(forClass);
				}
			}
		}
		// Reached only when nothing matched, so this is null.
		return resultAs;
	}

	@Override
	@Unused(kind = "p", name = "iDataFilter")
	public <T> String[] getLinkArr(String linkIface, String linkKey, IDataFilter<T> iDataFilter) {
		// The link is read as a JSONArray and then converted to a String array with the flag set
		// to true.
		JSONArray jsonArray= getLinkAs(linkIface,linkKey, JSONArray.class);
		return ConversionsJson.convertToStringArray(jsonArray,true);
	}
}
