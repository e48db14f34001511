package pl.torvavik.base.common.network.runnables;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.annotations.threads.CallerThread;
import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.settings.ISettings;

/**
 * Class GetMultipleRawResponse - downloads one or more pages as raw http responses
 * <br></br> extends Object implements Runnable
 */
public class GetMultipleRawResponse implements Runnable {
	
	private final String _url;
	private final ExecutorResponseListener _iOnRawResp;
	private HttpClient _httpClient;
	private final int _pages;
	/**
	 * @return - Logger - root logger
	 */
	private static Logger getLogger() {
		return DLogger.get().getRootLogger();
	}
	
	
	boolean _includeCookies=true;
	
	public String getUrl() {
		return _url;
	}

	public String getQuery() {
		return _query;
	}

	private final String _query;
	private int _requestCode;
	/**
	 * Default request code when none is given. It is passed unchanged to the listener.
	 */
	public static final int NO_REQ_CODE=-1;
	
	public Context getContext(){
		return _iOnRawResp.getRRContext();
	}
	
	public int getRequestCode() {
		return _requestCode;
	}


	/**
	 * marks that the http client needs its key store initialized
	 * @return this for chain call
	 */
	public GetMultipleRawResponse setRequiredKeyStore(){
		// Must be called before the first request, because the key store is initialized only when
		// the client is created.
		_requiredKeyStore=true;
		return this;
	}
	
	private  boolean _requiredKeyStore;
	
	private boolean requiredKeyStore(){
		return _requiredKeyStore;
	}

	public GetMultipleRawResponse setRequestCode(int requestCode) {
		_requestCode = requestCode;
		return this;
	}
	
	public HttpClient getHttpClient(ISettings settings) throws InstantiationException {
		// The client is built once and reused for every page. Cookies and settings are read only
		// at that moment, so later changes never reach it.
		if(_httpClient==null){ 
			_httpClient=HttpClient.getDefaultRetryTimeoutClient(_includeCookies?_iOnRawResp.getCookies():null,settings);
			if(requiredKeyStore()) _httpClient.initializeKeyStore(getContext());
		}
		return _httpClient;
	}

	public void setIncludeCookies(boolean includeCookies) {
		_includeCookies = includeCookies;
	}


	/**
	 * constructor
	 * @param iOnRawResp - iOnRawResp
	 * @param pages - pages to download
	 * @param url - url of pages before appends page number
	 * @param query - posting query or null   
	 * @param requestCode - request code set on init 
	 */
	public GetMultipleRawResponse(@NonNull ExecutorResponseListener iOnRawResp,int pages, @NonNull String url, @Nullable String query,int requestCode) {
		_iOnRawResp=iOnRawResp;
		_url=url;
		_query=query;
		_requestCode=requestCode;
		_pages=pages;
	}
	
	boolean _allowGet=true;
	
	public void setAllowGet(boolean allowGet) {
		_allowGet = allowGet;
	}

	/**
	 * constructor
	 * @param iOnRawResp - iOnRawResp
	 * @param url - url of pages before appends page number  
	 */
	public GetMultipleRawResponse(@NonNull ExecutorResponseListener iOnRawResp,int pages, @NonNull String url) {
		this(iOnRawResp,pages,url,null,NO_REQ_CODE);
	}

	/**
	 * constructor
	 * @param iOnRawResp - iOnRawResp
	 * @param url - url of pages before appends page number  
	 * @param requestCode - request code set on init
	 */
	public GetMultipleRawResponse(@NonNull ExecutorResponseListener iOnRawResp,int pages, @NonNull String url,int requestCode) {
		this(iOnRawResp,pages,url,null,requestCode);
	}

	/**
	 * constructor
	 * @param iOnRawResp - iOnRawResp
	 * @param url - url of pages before appends page number  
	 * @param query - posting query or null  
	 */
	public GetMultipleRawResponse(@NonNull ExecutorResponseListener iOnRawResp,int pages, @NonNull String url,String query) {
		this(iOnRawResp,pages,url,query,NO_REQ_CODE);
	}
	
	/**
	 * listener with raw response and error response method that also provides the executor used to dispatch on the UI thread
	 * <br></br> extends RawResponseListener
	 */
	public static interface ExecutorResponseListener extends RawResponseListener {
		PriorityExecutor getExecutorProcessor();
	}
	
	public static interface ProgressListener extends ExecutorResponseListener {
		void showProgress(String message); // implements show
		void hideProgress(); // implements hide
	}
	/**
	 * listener with raw response and error response method 
	 * <br></br>interface RawResponseListener - listener with raw response and error response method 
	 * <br></br> extends Object
	 */
	public static interface RawResponseListener {
		/**
		 * on multiple raw response
		 * @param rResponsesList -responses
		 */
		@CallerThread
		void onMultipleRawResponse(final int requestCode,final List<IHttpRawResponse> rResponsesList);
		/**
		 * on error
		 * @param exception - exception
		 */
		@CallerThread
		void onError(final int requestCode,final Exception exception);
		/**
		 * get context
		 * @return - context
		 */
		Context getRRContext();

		/**
		 * get cookies
		 * @return - cookies passed to http client
		 */
		String getCookies();
		
		/**
		 * get running settings 
		 * @return settings passed to http client
		 */
		ISettings getSettings();

	}

	public ISettings getSettings() {
		// Returns null when there is no listener.
		RawResponseListener rr=_iOnRawResp;
		return rr!=null?rr.getSettings():null;
	}

	@NonCallerThread
	protected boolean onMultipleRawResponseInternal(final int requestCode,final List<IHttpRawResponse> rResponsesList){
		return false;
	}

	@NonCallerThread
	protected boolean onErrorInternal(final int requestCode,Exception exception) {
		return false;
	}


	
	@Override
	public void run() {
			getLogger().debug("Executing run in: {} and will try download {} pages...",getClass().getSimpleName(),_pages);
			try { 
				// Final so the UI-thread runnable can capture it. The worker does not touch the
				// list after dispatch.
				final List<IHttpRawResponse> rResponsesList = new ArrayList<IHttpRawResponse>();
				// A positive pages value downloads pages 1..pages in order. Zero or less fetches
				// the bare url once. For example, url "a" with 3 pages requests a/1, a/2 and a/3.
				if(_pages>0){
					for (int page=1;page<=_pages;page++){
						rResponsesList.add(getResponses(page));
					}
				}else{
					rResponsesList.add(getResponses(0));
				}
				boolean r= onMultipleRawResponseInternal(_requestCode,rResponsesList);
				if (!r){
					// SHOW RESULTS
					_iOnRawResp.getExecutorProcessor().executeOnUIThread(new Runnable() {

						@Override
						public void run() {
							getLogger().debug("dispatching onMultipleRawResponse in: {} ...",getClass().getSimpleName());
							_iOnRawResp.onMultipleRawResponse(_requestCode,rResponsesList);
						}
					});
				}
			} catch (final Exception e) {		
				// Any failure aborts the whole batch. Responses already fetched are dropped and
				// only the error is delivered.
				boolean r= onErrorInternal(_requestCode,e);
				if (!r)
				_iOnRawResp.getExecutorProcessor().executeOnUIThread(new Runnable() {
					@Override
					public void run() {
					getLogger().debug("dispatching onError in: {} ...",getClass().getSimpleName());
					 _iOnRawResp.onError(_requestCode,e);
					}
				});
			}
	}
	
	private String getMultipleUrl(int page){
		// Page 0 keeps the url unchanged. Any other page appends "/" and the page number.
		return page>0?this._url + AsciiStrings.STRING_SLASH + page:this._url;
	}


	private IHttpRawResponse getResponses(int page) throws InstantiationException, NoSuchAlgorithmException, IOException, KeyManagementException {
		IHttpRawResponse rawPostResp = null;
		// Uses GET only when there is no query and GET is allowed. Otherwise it uses POST, even
		// with a null query.
		if (_query==null&&_allowGet) {
			getLogger().debug("do GET page: {} in: {} ...",page,getClass().getSimpleName());
			rawPostResp = getHttpClient(getSettings()).getGetAsHttpRaw(getMultipleUrl(page));
		} else {
			getLogger().debug("do POST page: {} in: {} ...",page,getClass().getSimpleName());
			rawPostResp = getHttpClient(getSettings()).postGetAsHttpRaw(getMultipleUrl(page), _query);
		}
		getLogger().debug("adding page: {} in: {} ...",page,getClass().getSimpleName());
		return rawPostResp;
	}
	
	
	
}
