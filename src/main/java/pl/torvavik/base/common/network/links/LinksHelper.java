/*
 * Static shortcuts over ILinks, jobs and responses that return null instead of throwing when their
 * input is null. A job's links are taken from its IJobResult only when that result is an
 * IJobLinks. Raw responses become links through LinksParser with the "links" root key, printing
 * failures and yielding null.
 */
package pl.torvavik.base.common.network.links;

import android.support.annotation.Keep;

import java.io.IOException;

import pl.torvavik.base.common.parsers.IParser;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.job.IJob;
import pl.torvavik.os.job.IJobResult;
import pl.torvavik.projects.android.common.dao.IDataFilter;
import pl.torvavik.projects.android.datezone.network.IJobLinksUrlException;

/**
 * Class LinksHelper - holds links helping functions
 */
@Keep
public class LinksHelper {

	@Keep
	public static String getLink(ILinks iLinks, String ifaceName, String linkKey){
		return UtilsObjects.nonNull(iLinks)?iLinks.getLink(ifaceName, linkKey):null;
	}

	@Keep
	public static <T> String[] getLinkArr(ILinks iLinks, String ifaceName, String linkKey, IDataFilter<T> iDataFilter){
		return UtilsObjects.nonNull(iLinks)?iLinks.getLinkArr(ifaceName, linkKey,iDataFilter):null;
	}
	
	@Keep
	public static String[] getLinkArr(ILinks iLinks,String ifaceName,String linkKey){
		return getLinkArr(iLinks,ifaceName,linkKey,null);
	}

	@Keep
	public static ILinks get(pl.torvavik.os.job.IJobResult iJobResult){
		// isAssignableFrom on the runtime class also accepts IJobLinks subclasses; any other
		// result type gives null instead of a cast failure.
		IJobLinks jobTeamLinks = iJobResult != null && IJobLinks.class.isAssignableFrom(iJobResult.getClass())
				? (IJobLinks) iJobResult : null;
		return jobTeamLinks !=null? jobTeamLinks.getResult() :null;
	}

	@Keep
	public static ILinks get(IJob networkResQuery){
		IJobResult jobResult= networkResQuery !=null? networkResQuery.getResult() :null;
		return get(jobResult);
	}

	@Keep
	public static ILinks getLinks(IHttpRawResponse teamHttpRawResponse,String currentUrl){
		// With supressError false a parse failure is printed and null is returned.
		return LinksParser.parseNoThrowLinks(teamHttpRawResponse, currentUrl, false);
	}

    @Keep
	public static IParser<ILinks,IHttpRawResponse> getNewDefaultIHttpLinksParser(final String currentUrl) {
		// The parser captures currentUrl, so every Link it builds gets that page address; it
		// returns null on failure instead of throwing.
		return new IParser<ILinks,IHttpRawResponse>(){
			
			@Keep
			@Override
			public ILinks parse(IHttpRawResponse in) throws IOException {
				return LinksHelper.getLinks(in, currentUrl);
			}
		};
	}

	@Keep
	public static String getUrl(IJobLinksUrlException iJobLinksUrlException){
		return UtilsObjects.nonNull(iJobLinksUrlException)? iJobLinksUrlException.getUrl():null;
	}

}
