/*
 * Sends a multipart POST in the same way as MultiPartRequest, but carries a caller-supplied
 * Serializable that is returned unchanged with the response or the error. getReusedHttpClient
 * builds the client once and caches it. setOnRequestCallback builds it eagerly, so cookie and
 * key-store options must be set before calling it. A failure in run and a client-creation failure
 * inside setOnRequestCallback both go through onException, which offers the error to the hook
 * first and otherwise posts onError on the UI thread.
 */
package pl.torvavik.base.common.network.runnables;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.network.multipart.MultipartPart;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.IOnRequestCallback;
import pl.torvavik.os.settings.ISettings;

public class MultiPartSerializableRequest<T> implements Runnable,RequestCallbackSetter<T> {
    boolean includeCookies = true;
    public static final int NO_REQ_CODE = -1;
    private final GetRawSerializableResponse.RawSerializableProcessor rawSerializableProcessor;
    private final String url;
    private List<MultipartPart> multiParts;
    /**
     * No type check is made here, so unlike GetRawSerializableResponse a String is accepted.
     */
    private Serializable serializable;
    private int requestCode;
    private boolean keyStoreRequired;
    private HttpClient httpClient;

    /**
     * Does nothing when no processor was given; otherwise it queues run on the processor's
     * executor.
     */
    public void executeSelfOnProcessor() {
        if (getRawSerializableProcessor() != null) {
            getRawSerializableProcessor().getExecutorProcessor().execute(this);
        }
    }

    public GetRawSerializableResponse.RawSerializableProcessor getRawSerializableProcessor() {
        return rawSerializableProcessor;
    }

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
        return rawSerializableProcessor.getRRContext();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public MultiPartSerializableRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MultiPartSerializableRequest setRequiredKeyStore() {
        keyStoreRequired = true;
        return this;
    }

    private boolean requiredKeyStore() {
        return keyStoreRequired;
    }

    public ISettings getSettings() {
        return rawSerializableProcessor != null ? rawSerializableProcessor.getSettings() : null;
    }

    /**
     * The first call creates and caches the client, using the processor's cookies only when
     * includeCookies is true and initializing the key store if required. Later calls return that
     * same client whatever settings are passed and whatever flags have changed.
     */
    public HttpClient getReusedHttpClient(ISettings settings) throws InstantiationException {
        if (httpClient == null) {
            httpClient = HttpClient.getDefaultRetryTimeoutClient(includeCookies ? rawSerializableProcessor.getCookies() : null, settings);
            if (requiredKeyStore()) {
                httpClient.initializeKeyStore(getContext());
            }
        }
        return httpClient;
    }

    public void setIncludeCookies(boolean include) {
        this.includeCookies = include;
    }

    public MultiPartSerializableRequest(@NonNull GetRawSerializableResponse.RawSerializableProcessor iOnRawResp, @NonNull String url, Serializable serializable) {
        this(iOnRawResp, url, null, serializable, NO_REQ_CODE);
    }

    public MultiPartSerializableRequest(@NonNull GetRawSerializableResponse.RawSerializableProcessor iOnRawResp, @NonNull String url, Serializable serializable, int requestCode) {
        this(iOnRawResp, url, null, serializable, requestCode);
    }

    public MultiPartSerializableRequest(@NonNull GetRawSerializableResponse.RawSerializableProcessor iOnRawResp, @NonNull String url, @Nullable List<MultipartPart> multiParts, Serializable serializable) {
        this(iOnRawResp, url, multiParts, serializable, NO_REQ_CODE);
    }

    public MultiPartSerializableRequest(@NonNull GetRawSerializableResponse.RawSerializableProcessor iOnRawRespProcessor, @NonNull String url, @Nullable List<MultipartPart> multiParts, Serializable serializable, int requestCode) {
        this.serializable = serializable;
        this.rawSerializableProcessor = iOnRawRespProcessor;
        this.url = url;
        this.multiParts = multiParts;
        this.requestCode = requestCode;
    }

    /**
     * Called on the executing thread with the original serializable; returning true skips the
     * UI-thread onRawResponseSerializable.
     */
    protected boolean onRawResponseInternal(int requestCode, HttpRawResponse rawResp, Serializable original_serialized) {
        return false;
    }

    protected boolean onErrorInternal(int requestCode, Exception e, Serializable original_serialized) {
        return false;
    }

    @Override
    public void run() {
        try {
            final HttpRawResponse rawPostResp = getReusedHttpClient(getSettings()).postMultipart(getUrl(), getMultiParts());
            boolean handled = onRawResponseInternal(requestCode, rawPostResp, serializable);
            if (!handled) {
                rawSerializableProcessor.getExecutorProcessor().executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        rawSerializableProcessor.onRawResponseSerializable(requestCode, rawPostResp, serializable);
                    }
                });
            }
        } catch (Exception e) {
            onException(e);
        }

    }

    /**
     * Shared error path for run and setOnRequestCallback; returning true from onErrorInternal
     * skips the UI-thread onError.
     */
    private void onException(final Exception e) {
        boolean handled = onErrorInternal(requestCode, e, serializable);
        if (!handled) {
            rawSerializableProcessor.getExecutorProcessor().executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    rawSerializableProcessor.onError(requestCode, serializable, e);
                }
            });
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T setOnRequestCallback(IOnRequestCallback onRequestCallback) {
        // Building the client here attaches the callback to the same instance that run later uses.
        // If creation fails, onError is reported at once, even though run has not started.
        try {
            getReusedHttpClient(getSettings())
                    .setOnRequestCallback(onRequestCallback);
        } catch (InstantiationException e) {
            onException(e);
        }
        return (T)this;
    }
}
