/*
 * Turns a raw HTTP response into a LinksSet. parse rejects a 404 status, runs a JSON parser
 * through ResponseResultWrapper and returns the result only when ResponseTester reports no error
 * and no message, otherwise throwing. parseNoThrow wraps parse and returns null on any exception.
 * Under the root key, each interface key maps to an object whose properties each become a Link.
 */
package pl.torvavik.base.common.network.links;

import android.support.annotation.Keep;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.common.parsers.IParser;
import pl.torvavik.base.common.utils.json.ConversionsJson;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.projects.android.common.parsers.RequestResponseParser;
import pl.torvavik.projects.android.common.parsers.ResponseResultWrapper;
import pl.torvavik.projects.android.common.parsers.ResponseTester;
import pl.torvavik.projects.android.datezone.network.Link;

/**
 * Class LinksParser - parses links from json response
 */
@Keep
public class LinksParser  {

	@Keep
	public static ILinks parseNoThrowLinks(IHttpRawResponse iHttpRawResponse, String currentUrl, boolean supressError) {
		return parseNoThrow(iHttpRawResponse,currentUrl,"links",supressError);
	}

	@Keep
	public static ILinks parseNoThrow(IHttpRawResponse teamHttpRawResp, String downloadUrl,String rootKey, boolean supressErrors) {
		ILinks iLinks = null;
		// Any exception, including the one thrown for a null response, is caught; with
		// supressErrors true the failure is silent.
		try { iLinks = parse(teamHttpRawResp,downloadUrl,rootKey); }
		catch (Exception e) 
		{ if (!supressErrors) 
		e.printStackTrace(); }
		return iLinks;
	}

	@Keep
	public static ILinks parse(IHttpRawResponse teamHttpRawResp, final String currentUrl,final String rootKey) throws Exception {
		// The status is checked first, so a not-found page is reported as such rather than as a
		// parse error.
		if (teamHttpRawResp.isStatus(404)){
			throw new IllegalStateException("can't parse links on http 404 status code");
		}else{
			IParser<ILinks,IHttpRawResponse> iParser=getParser(teamHttpRawResp,currentUrl,rootKey);
			ResponseResultWrapper<ILinks> parsed = ResponseResultWrapper.fromNoDefMessage(teamHttpRawResp,iParser);
			boolean satisfy= ResponseTester.isNoErrorNoMessage(parsed);
			if (satisfy) return parsed.getResult(); else throw new IllegalStateException("can't parse links on error: "+ ResponseTester.getErrorCode(parsed));
		}
	}

	@Keep
	private static IParser<ILinks, IHttpRawResponse> getParser(IHttpRawResponse teamHttpRawResp, final String currentUrl,final String rootKey) {
		return new IParser<ILinks, IHttpRawResponse>() {
			
			@Keep
			@Override
			public ILinks parse(IHttpRawResponse in) throws JSONException {
				JSONObject jsonObject= RequestResponseParser.getResultAs(in, JSONObject.class);
				Map<String,ILink[]> iLinkMap = new HashMap<String,ILink[]>();
				JSONObject units = ConversionsJson.getJsonObjectAsJsonObjectFrom(jsonObject, rootKey);
				// When units is null the loop is skipped and an empty LinksSet is returned.
				Iterator<String> unitsLinks_keys = units !=null? units.keys() : null;
				if (unitsLinks_keys !=null)
				while (unitsLinks_keys.hasNext())
				{
					String ifaceKey= unitsLinks_keys.next();
					Object ifaceValue= units.opt(ifaceKey);
					JSONObject jsonIfaceLinks =ConversionsJson.toJsonObject(ifaceValue);
					// When toJsonObject yields null, the interface key is still stored, with an
					// empty array.
					Iterator<String> properties_keys = jsonIfaceLinks!=null? jsonIfaceLinks.keys():null;
					Map<String,ILink> linksMap = new HashMap<String,ILink>();
					if (properties_keys != null) {
						while (properties_keys.hasNext()) {
							String propertyName=properties_keys.next();
							Object propertyValue= jsonIfaceLinks.get(propertyName);
							ILink iLink = new Link(propertyName,propertyValue,currentUrl);
							// Example: {"links":{"team":{"self":"/t/1","members":["/m/1"]}}} gives
							// key "team" with two Links keyed "self" and "members", both built
							// with currentUrl. Keys are unique per object, and HashMap order means
							// the array order need not follow the JSON order.
							linksMap.put(propertyName, iLink);
						}
					}
					ILink[] iLinksNew=new ILink[0];
					Collection<ILink> values= linksMap!=null?linksMap.values():null;
					// toArray with a zero-length array allocates a correctly sized ILink[];
					// linksMap is never null here.
					iLinksNew=values!=null?values.toArray(iLinksNew):iLinksNew;
					iLinkMap.put(ifaceKey, iLinksNew);					
				}
				return new LinksSet(iLinkMap);
			}
			
		};
	}
 
	
	
	
}
