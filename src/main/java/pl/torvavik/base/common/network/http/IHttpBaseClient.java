/*
 * Declares GET, OPTIONS and POST calls that return an IHttpRawResponse for a URL, with variants
 * taking a boolean flag or a cookie string. S ties each implementation to java.net.Socket or one
 * of its subclasses. SocketTimeoutException is a subclass of IOException, so callers catching
 * IOException also catch timeouts. The listed IndexOutOfBoundsException and
 * UnsupportedOperationException are unchecked and need no catch.
 */
package pl.torvavik.base.common.network.http;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import pl.torvavik.monitoring.IHttpRawResponse;

public interface IHttpBaseClient<S extends Socket> {

    IHttpRawResponse get(String url) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException, IndexOutOfBoundsException, UnsupportedOperationException;

    IHttpRawResponse get(String url, boolean flag) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException, IndexOutOfBoundsException, UnsupportedOperationException;

    /**
     * Cookies are handed over as one string, not as a list of cookies.
     */
    IHttpRawResponse getWithCookies(String url, String cookies) throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException, SocketTimeoutException, IndexOutOfBoundsException, UnsupportedOperationException;

    IHttpRawResponse options(String url) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException, IndexOutOfBoundsException, UnsupportedOperationException;

    IHttpRawResponse post(String url, String postData) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException, IndexOutOfBoundsException, UnsupportedOperationException;

    IHttpRawResponse post(String url, String postData, boolean flag) throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException, SocketTimeoutException, IndexOutOfBoundsException, UnsupportedOperationException;

    /**
     * Unlike the other methods, this one does not list IndexOutOfBoundsException; being unchecked,
     * it can still be thrown.
     */
    IHttpRawResponse postWithCookies(String url, String postData, String cookies) throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException, SocketTimeoutException, UnsupportedOperationException;

}
