/*
 * Runs one HTTP request away from the caller's thread and returns the raw response along with a
 * Serializable the caller attached, so each answer can be matched to its request. The processor
 * supplies the executor, cookies, context and settings. executeSelfOnProcessor queues run, which
 * chooses GET or POST, builds a fresh HttpClient and offers the result first to an overridable
 * hook. Only when that hook returns false is the response or exception posted to the processor's
 * callbacks on the UI thread.
 */
package pl.torvavik.base.common.network.runnables;

import android.content.Context;

import java.io.Serializable;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.IOnRequestCallback;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.settings.ISettings;

public class GetRawSerializableResponse<T> implements Runnable, RequestCallbackSetter<T> {
    public static final int NO_REQ_CODE = -1;

    /**
     * Holds one of the RequestMethod constants; run reads it together with the query to choose
     * between GET and POST.
     */
    int _method = RequestMethod.DEFAULT;
    boolean _includeCookies = true;
    /**
     * Holds the last client built by getNewHttpClient so that peekHttpClient can return it; run
     * builds a new client every time and never reuses this one.
     */
    private HttpClient _httpClient;
    /**
     * getNewHttpClient copies this onto each client it builds, so it has to be set through
     * setOnRequestCallback before run starts.
     */
    private IOnRequestCallback _iOnRequestCallback;
    private final RawSerializableProcessor _iOnRawResp;
    private final Serializable _serializable;
    private final String _url;
    private final String _query;
    private int _requestCode;
    private boolean _noCloseTimeOut;
    private boolean _requiredKeyStore;
    public RawSerializableProcessor getRawSerializableProcessor() {
        return _iOnRawResp;
    }

    public Serializable getSerializable() {
        return _serializable;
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

    public GetRawSerializableResponse setRequestCode(int requestCode) {
        _requestCode = requestCode;
        return this;
    }

    public void executeSelfOnProcessor(){
        getRawSerializableProcessor().getExecutorProcessor().execute(this);
    }



    public GetRawSerializableResponse setRequiredKeyStore() {
        _requiredKeyStore = true;
        return this;
    }

    private boolean requiredKeyStore() {
        return _requiredKeyStore;
    }

    public ISettings getSettings(){
        return _iOnRawResp!=null
                ?_iOnRawResp.getSettings()
                :null;
    }

    /**
     * Builds a new client on every call. It uses the processor's cookies only when _includeCookies
     * is true and null otherwise. It then applies the request callback, the key store and the
     * no-close-timeout option in that order, and stores the client for peekHttpClient. An
     * InstantiationException thrown here reaches run's catch and becomes an error callback.
     */
    public HttpClient getNewHttpClient(ISettings settings) throws InstantiationException {
            HttpClient httpClient= HttpClient.getDefaultRetryTimeoutClient(_includeCookies ? _iOnRawResp.getCookies() : null,settings);
            httpClient.setOnRequestCallback(_iOnRequestCallback);
            if(requiredKeyStore()) {
              httpClient.initializeKeyStore(getContext());
            }
            if(_noCloseTimeOut){
                httpClient.setNoSocketCloseTimeOut();
            }
            _httpClient = httpClient;
        return httpClient;
    }

    public HttpClient peekHttpClient(){
        return _httpClient;
    }

    public GetRawSerializableResponse<T> setIncludeCookies(boolean include){
        _includeCookies = include;
        return this;
    }

    public GetRawSerializableResponse<T> setNoCloseTimeout(boolean noCloseTimeout){
            _noCloseTimeOut = noCloseTimeout;
        return this;
    }

    /**
     * A String serializable is rejected because the URL and query are also Strings; wrap such a
     * value in SerializableWrapper. A null serializable is accepted and passed back as null.
     */
    public GetRawSerializableResponse(@NonNull RawSerializableProcessor iOnRawResp, Serializable serializable , @NonNull String url,  @Nullable  String query, int requestCode){
        if(serializable!=null &&  String.class.isAssignableFrom(serializable.getClass()) ){
            throw new RuntimeException("Cant use String as Serializable - could mix up with URL - use wraper !!!");
        }
        _iOnRawResp = iOnRawResp;
        _serializable = serializable;
        _url = url;
        _query = query;
        _requestCode = requestCode;
    }

    /**
     * Choosing GET_NO_TIMEOUT also sets the no-close-timeout flag, and choosing another method
     * afterwards leaves that flag set.
     */
    public GetRawSerializableResponse<T> setMethod(int method){
        _method  = method;
        if(_method==RequestMethod.GET_NO_TIMEOUT){
            setNoCloseTimeout(true);
        }
        return this;
    }

    public GetRawSerializableResponse(@NonNull RawSerializableProcessor iOnRawResp, Serializable serializable, @NonNull String url){
        this(iOnRawResp,serializable,url,null,NO_REQ_CODE);
    }
    public GetRawSerializableResponse(@NonNull RawSerializableProcessor iOnRawResp, Serializable serializable, @NonNull String url, String query){
        this(iOnRawResp,serializable,url,query,NO_REQ_CODE);
    }
    public GetRawSerializableResponse(@NonNull RawSerializableProcessor iOnRawResp, Serializable serializable, @NonNull String url, int requestCode){
        this(iOnRawResp,serializable,url,null,requestCode);
    }

    /**
     * Hook called on the executor thread with the response. Returning true consumes the response
     * and skips the UI-thread onRawResponseSerializable call. An exception thrown here is caught
     * by run and takes the error path.
     */
    protected boolean onRawSerializableResponseInternal(int requestCode,HttpRawResponse rawResp,Serializable serializable){
        return false;
    }
    protected boolean onRawSerializableInternalError(int requestCode,Serializable serializable,Exception e){
        return false;
    }
    @Override
    public void run() {
        try {
            HttpRawResponse rawPostResp =null;
            // GET for the GET methods or for the default method without a query, POST otherwise
            if(_method==RequestMethod.GET_NO_TIMEOUT|| _method==RequestMethod.GET || (_query==null&&_method==RequestMethod.DEFAULT)){
                // With a query, a GET merges the query into the URL through
                // UtilsHttp.getEncodeUrl. Example: DEFAULT with a null query is sent as a GET to
                // the plain URL, DEFAULT with a query is sent as a POST, and NONE is always sent
                // as a POST.
                String url = _query!=null?UtilsHttp.getEncodeUrl(_url,_query):_url;
                rawPostResp = getNewHttpClient(getSettings()).getGetAsHttpRaw(url);
            }else {
                rawPostResp = getNewHttpClient(getSettings()).postGetAsHttpRaw(_url, _query);
            }
           boolean handled = onRawSerializableResponseInternal(_requestCode,rawPostResp,_serializable);
            if (!handled){
                final HttpRawResponse response = rawPostResp;
                _iOnRawResp.getExecutorProcessor().executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _iOnRawResp.onRawResponseSerializable(_requestCode, response,_serializable);
                    }
                });
            }
        } catch (Exception e) {
            // Failures from building the client, sending the request or the response hook all end
            // here, so each run takes exactly one of the two delivery paths.
            boolean handled = onRawSerializableInternalError(_requestCode,_serializable,e);
            if (!handled) {
                _iOnRawResp.getExecutorProcessor().executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _iOnRawResp.onError(_requestCode, _serializable, e);
                    }
                });
            }
        }

    }

    /**
     * The int constants taken by setMethod; NONE matches none of the GET cases in run, so it
     * produces a POST.
     */
    public @interface RequestMethod{
        int NONE = -1;
        int DEFAULT = 1;
        int GET = 2;
        int GET_NO_TIMEOUT=3;
    }

    public interface RawSerializableCallback {
        /**
         * routine odpowiedzi uwzględniająca zserliaizowany na połączenie obiekt
         * @param request_code kod żądania o dane
         * @param mainLoaded   zserializowane dane
         * @param original_serialized zserializowany obiekt, który pobrał dane teraz dostępny po stronie wywołującej
         */
        public void onRawResponseSerializable(int request_code, HttpRawResponse mainLoaded, Serializable original_serialized);
        public void onError(int request_code, Serializable original_serialized, Exception e);
        public String getCookies();
        public Context getRRContext();
        ISettings getSettings();
    }

    public interface RawSerializableProcessor extends RawSerializableCallback {
        public PriorityExecutor getExecutorProcessor();
    }

    public interface ProgressRawCallback extends RawSerializableProcessor {
        public void showProgress(String progress_message);

        public void hideProgress();
    }

    public static class SerializableWrapper implements Serializable{
        private final Serializable wrapped;

        public Serializable getWrappedSerializable() {
            return wrapped;
        }

        public SerializableWrapper(Serializable serializable){
            wrapped = serializable;
        }

        @SuppressWarnings("unchecked")
        public static <S extends Serializable> S unwrapWrappedSerializable(Class<S> forClass, Serializable serializable){
            Serializable wrappedSerializable = serializable;
            S res = null;
            if(wrappedSerializable!=null && SerializableWrapper.class.isAssignableFrom(wrappedSerializable.getClass())){
                wrappedSerializable = ((SerializableWrapper)wrappedSerializable).getWrappedSerializable();
            }
            if(wrappedSerializable!=null && forClass.isAssignableFrom(wrappedSerializable.getClass())){
                res = (S)wrappedSerializable;
            }
            return res;
        }
    }


    @Override
    @SuppressWarnings("unchecked")
    public T setOnRequestCallback(IOnRequestCallback onRequestCallback) {
        _iOnRequestCallback = onRequestCallback;
        return (T)this;
    }
}
