/*
 * Posts a list of multipart parts to one URL away from the caller's thread and delivers the raw
 * response or failure through a RawResponseProcessor. run gets the client, sends the parts and
 * offers the response to an overridable hook. Only when that hook returns false is onRawResponse
 * or onError posted to the UI thread through the processor's executor. The client is built once
 * and cached, so cookie and key-store options must be set before the first getHttpClient call or
 * run.
 */
package pl.torvavik.base.common.network.runnables;

import android.content.Context;

import java.util.List;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.network.multipart.MultipartPart;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.os.settings.ISettings;

public class MultiPartRequest implements Runnable {
    boolean includeCookies = true;
    public static final int NO_REQ_CODE = -1;
    private final RawResponseRequest.RawResponseProcessor rawResponseProcessor;
    private final String url;
    /**
     * The constructors that take no parts leave this null; fill it through setMultiParts before
     * run.
     */
    private List<MultipartPart> multiParts;
    private int requestCode;
    private boolean keyStoreRequired;
    private HttpClient httpClient;

    public String getUrl() {
        return url;
    }

    public List<MultipartPart> getMultiParts() {
        return multiParts;
    }

    public void setMultiParts(List<MultipartPart> multiParts) {
        this.multiParts = multiParts;
    }

    public Context getContext() {
        return rawResponseProcessor.getRRContext();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public MultiPartRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MultiPartRequest setRequiredKeyStore() {
        keyStoreRequired = true;
        return this;
    }

    private boolean requiredKeyStore() {
        return keyStoreRequired;
    }

    public ISettings getSettings(){
        return rawResponseProcessor!=null?rawResponseProcessor.getSettings():null;
    }

    /**
     * On the first call this creates the client. It uses the processor's cookies only when
     * includeCookies is true and initializes the key store from the processor's context if
     * required. Later calls return the same instance and ignore both the settings argument and any
     * flags changed since.
     */
    public HttpClient getHttpClient(ISettings settings) throws InstantiationException {
        if(httpClient ==null) {
            httpClient = HttpClient.getDefaultRetryTimeoutClient(includeCookies ? rawResponseProcessor.getCookies() : null,settings);
            if(requiredKeyStore()) {
              httpClient.initializeKeyStore(getContext());
            }
        }
        return httpClient;
    }

    public void setIncludeCookies(boolean include){
        this.includeCookies = include;
    }

    public MultiPartRequest(@NonNull RawResponseRequest.RawResponseProcessor iOnRawResp, @NonNull String url){
        this(iOnRawResp,url,null, NO_REQ_CODE);
    }

    public MultiPartRequest(@NonNull RawResponseRequest.RawResponseProcessor iOnRawResp, @NonNull String url, int requestCode){
        this(iOnRawResp,url,null,requestCode);
    }

    public MultiPartRequest(@NonNull RawResponseRequest.RawResponseProcessor iOnRawResp, @NonNull String url, @Nullable List<MultipartPart> multiParts){
        this(iOnRawResp,url,multiParts, NO_REQ_CODE);
    }

    public MultiPartRequest(@NonNull RawResponseRequest.RawResponseProcessor iOnRawRespProcessor, @NonNull String url, @Nullable List<MultipartPart> multiParts, int requestCode){
        this.rawResponseProcessor = iOnRawRespProcessor;
        this.url = url;
        this.multiParts = multiParts;
        this.requestCode = requestCode;
    }

    /**
     * Called on the executing thread; returning true skips the UI-thread onRawResponse delivery.
     */
    protected boolean onRawResponseInternal(int requestCode,HttpRawResponse rawResp){
        return false;
    }
    /**
     * Returning true skips the UI-thread onError delivery.
     */
    protected boolean onErrorInternal(int requestCode,Exception e){
        return false;
    }

    @Override
    public void run() {
        try {
            final HttpRawResponse rawPostResp = getHttpClient(getSettings()).postMultipart(getUrl(), getMultiParts());
            boolean handled = onRawResponseInternal(requestCode,rawPostResp);
            if (!handled){
                rawResponseProcessor.getExecutorProcessor().executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        rawResponseProcessor.onRawResponse(requestCode, rawPostResp);
                    }
                });
            }
        } catch (Exception e) {
            // Failures from creating the client, sending the POST or running the response hook all
            // end here.
            boolean handled = onErrorInternal(requestCode,e);
            if (!handled) {
                rawResponseProcessor.getExecutorProcessor().executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        rawResponseProcessor.onError(requestCode, e);
                    }
                });
            }
        }

    }

}
