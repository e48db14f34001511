/*
 * Callback that receives the built HTTP client once a request is ready.
 */
package pl.torvavik.base.common.network.http;

public interface IOnRequestCallback<H extends HttpBaseClient> {
    public void onRequestBuilt(H client);
}
