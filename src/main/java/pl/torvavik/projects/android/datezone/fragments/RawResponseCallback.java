/*
 * Callback for a raw HTTP request: it supplies a Context and settings, then receives either the
 * raw response or the exception, each with the request code and a serializable object.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;

import java.io.Serializable;

import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.os.settings.ISettings;

public interface RawResponseCallback {
    Context getContext();
    ISettings getSettings();
    void onPayResult(int requestCode, HttpRawResponse response, Serializable object);
    void onError(int requestCode, Serializable object2send, Exception ex);
}
