/*
 * Performs a GET or POST for a URL and an optional query away from the caller's thread, and
 * returns the raw response through a RawResponseProcessor without any attached serializable. It
 * uses the method constants and the GET/POST rule of GetRawSerializableResponse, but keeps its
 * HttpClient across runs. run offers the response or exception to an overridable hook on the
 * executor thread. Only when that hook returns false is onRawResponse or onError posted to the UI
 * thread through the processor's PriorityExecutor.
 */
package pl.torvavik.base.common.network.runnables;

import android.content.Context;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.annotations.threads.CallerThread;
import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.settings.ISettings;

public class RawResponseRequest implements Runnable {

    public static final int NO_REQ_CODE = -1;
    /**
     * GET is used for GET and GET_NO_TIMEOUT, and for DEFAULT only when the query is null; every
     * other case, including NONE or DEFAULT with a query, uses POST.
     */
    int _method = GetRawSerializableResponse.RequestMethod.DEFAULT;
    boolean _includeCookies = true;
    private HttpClient _httpClient;
    private final RawResponseProcessor _iOnRawResp;
    private final String _url;
    private final String _query;
    private int _requestCode;
    private boolean _noCloseTimeOut;
    private boolean _requiredKeyStore;

    public PriorityExecutor getExecutorProcessor(){
        return _iOnRawResp.getExecutorProcessor();
    }

    public void executeSelfOnProcessor(){
        getExecutorProcessor().execute(this);
    }

    public String getUrl() {
        return _url;
    }

    public String getQuery() {
        return _query;
    }

    public Context getContext() {
        return _iOnRawResp.getRRContext();
    }

    public int getRequestCode() {
        return _requestCode;
    }

    public RawResponseRequest setRequestCode(int requestCode) {
        _requestCode = requestCode;
        return this;
    }
    public RawResponseRequest setRequiredKeyStore() {
        _requiredKeyStore = true;
        return this;
    }

    private boolean requiredKeyStore() {
        return _requiredKeyStore;
    }

    /**
     * The client is created only once, but the no-close-timeout option and the key store are
     * applied again on every call. A flag turned on after the first run therefore still reaches
     * the cached client, while turning no-close-timeout off does not undo it. Cookies and settings
     * are read only at creation.
     */
    public HttpClient getHttpClient(ISettings settings) throws InstantiationException {
        if(_httpClient==null){
            _httpClient= HttpClient.getDefaultRetryTimeoutClient(_includeCookies ? _iOnRawResp.getCookies() : null,settings);
        }
        if(_noCloseTimeOut){
            _httpClient.setNoSocketCloseTimeOut();
        }
        if(requiredKeyStore()) {
            _httpClient.initializeKeyStore(getContext());
        }
        return _httpClient;
    }
    public void setIncludeCookies(boolean include){
        this._includeCookies = include;
    }
    public RawResponseRequest(@NonNull RawResponseProcessor iOnRawResp, @NonNull String url, @Nullable String query, int requestCode){
        _iOnRawResp = iOnRawResp;
        _url = url;
        _query = query;
        _requestCode = requestCode;
    }

    /**
     * GET_NO_TIMEOUT also turns on the no-close-timeout flag, and switching to another method
     * later leaves it on.
     */
    public RawResponseRequest setMethod(@GetRawSerializableResponse.RequestMethod int method){
        _method  = method;
        if(_method==GetRawSerializableResponse.RequestMethod.GET_NO_TIMEOUT){
            setNoCloseTimeout(true);
        }
        return this;
    }


    public RawResponseRequest setNoCloseTimeout(boolean noCloseTimeout){
        _noCloseTimeOut = noCloseTimeout;
        return this;
    }
    
    public RawResponseRequest(@NonNull RawResponseProcessor iOnRawResp, @NonNull String url){
        this(iOnRawResp,url,null,NO_REQ_CODE);
    }

    public RawResponseRequest(@NonNull RawResponseProcessor iOnRawResp, @NonNull String url, int requestCode){
        this(iOnRawResp,url,null,requestCode);
    }
    public RawResponseRequest(@NonNull RawResponseProcessor iOnRawResp, @NonNull String url, String query){
        this(iOnRawResp,url,query,NO_REQ_CODE);
    }

    /**
     * Runs on the executor thread, not the caller's; returning true skips the UI-thread
     * onRawResponse.
     */
    @NonCallerThread
    protected boolean onRawResponseInternal(int requestCode,HttpRawResponse rawResp){
        return false;
    }

    /**
     * Runs on the executor thread; returning true skips the UI-thread onError.
     */
    @NonCallerThread
    protected boolean onErrorInternal(int requestCode,Exception e){
        return false;
    }

    public ISettings getSettings(){
     return _iOnRawResp!=null?_iOnRawResp.getSettings():null;
    }

    @Override
    public void run() {
        try {
            HttpRawResponse rawPostResp =null;
            // GET for the GET methods or for the default method without a query, POST otherwise
            if(_method==GetRawSerializableResponse.RequestMethod.GET_NO_TIMEOUT || _method==GetRawSerializableResponse.RequestMethod.GET|| (_query==null&&_method== GetRawSerializableResponse.RequestMethod.DEFAULT)){
                // For a GET the query is merged into the URL by getEncodeUrl; for a POST the URL
                // and query are passed separately to postGetAsHttpRaw.
                String url = _query!=null?UtilsHttp.getEncodeUrl(_url,_query):_url;
                rawPostResp = getHttpClient(getSettings()).getGetAsHttpRaw(url);
            }else {
                rawPostResp = getHttpClient(getSettings()).postGetAsHttpRaw(_url, _query);
            }
            boolean handled = onRawResponseInternal(_requestCode,rawPostResp);
            if (!handled){
                final HttpRawResponse response = rawPostResp;
                _iOnRawResp.getExecutorProcessor().executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _iOnRawResp.onRawResponse(_requestCode, response);
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions from building the client, sending the request or running the response
            // hook all end here.
            boolean handled = onErrorInternal(_requestCode,e);
            if (!handled) {
                _iOnRawResp.getExecutorProcessor().executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _iOnRawResp.onError(_requestCode,e);
                    }
                });
            }
        }

    }


    /**
     * Holds the callbacks that run posts to the UI thread, along with the cookies, context and
     * settings used to build the client.
     */
    public interface RawResponseCallback {
        /**
         * routine odpowiedzi uwzględniająca zserliaizowany na połączenie obiekt
         *
         * @param request_code kod żądania o dane
         * @param mainLoaded   zserializowane dane
         */
        @CallerThread
        public void onRawResponse(int request_code, HttpRawResponse mainLoaded);
        @CallerThread
        public void onError(int request_code, Exception e);
        public String getCookies();
        public Context getRRContext();
        ISettings getSettings();
    }
    /**
     * Adds the executor used both by executeSelfOnProcessor and for posting callbacks to the UI
     * thread.
     */
    public interface RawResponseProcessor extends RawResponseCallback {
        PriorityExecutor getExecutorProcessor();
    }
}
