/*
 * Connects a WebView page with Java. The get and exec methods build javascript: URLs that read
 * innerHTML from the page and pass it back through window.HtmlViewer.showHTML. The two
 * @JavascriptInterface showHTML methods forward what arrives to the IJavaWebInterface listener.
 * The page can reach this object only under the name getIfaceName returns, because every generated
 * script calls that global, and results are dropped when no listener is set.
 */
package pl.torvavik.base.android.js;

import android.webkit.JavascriptInterface;

public class BaseJavaScriptInterface {

    public void setWebInterface(IJavaWebInterface onWebInterfaceInterface){
        _onJavaWebInterface = onWebInterfaceInterface;
    }

    /**
     * The listener may be null or replaced at any time, and both showHTML methods check it on
     * every call.
     */
    private IJavaWebInterface _onJavaWebInterface;

    public BaseJavaScriptInterface() {
        this(null);
    }

    public BaseJavaScriptInterface(IJavaWebInterface onWebInterfaceInterface) {
        setWebInterface(onWebInterfaceInterface);
    }

    /**
     * Example: ("p", 2) gives
     * javascript:window.HtmlViewer.showHTML(document.getElementsByTagName('p')[2].innerHTML,'p',2);
     * the tag and index are echoed back so the listener knows which request is answering.
     */
    public String getElementByTagName(String tagName, int index) {
        return "javascript:window.HtmlViewer.showHTML(document.getElementsByTagName('" + tagName + "')[" + index
                + "].innerHTML,'" + tagName + "'," + index + ");";
    }

    public String getElementBySelector(String selector, int index) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again; a'b becomes a\'b inside the single-quoted JS string.
        String quoted = selector.replace("\\", "\\\\").replace("'", "\\'");
        return "javascript:window.HtmlViewer.showHTML(document.querySelectorAll('" + quoted + "')[" + index
                + "].innerHTML,'" + quoted + "'," + index + ")";
    }

    /**
     * Uses the one-argument showHTML, so the listener receives onPageReceived(html) with no tag or
     * index.
     */
    public String getWholeHTML() {
        return "javascript:window.HtmlViewer.showHTML(document.getElementsByTagName(\"html\")[0].innerHTML)";
    }

    @JavascriptInterface
    public void showHTML(String html){
        if(_onJavaWebInterface!=null){
            _onJavaWebInterface.onPageReceived(html);
        }
    }

    @JavascriptInterface
    public void showHTML(String html, String tagNameOrSelector, int index){
        if(_onJavaWebInterface!=null){
            _onJavaWebInterface.onPageReceived(html, tagNameOrSelector, index);
        }
    }

    public String execGetFirstElementByTagName(String tagName){
        return execGetElementByTagNameAndIndex(tagName, 0);
    }

    public String execGetElementByTagNameAndIndex(String tagName, int index){
        return getElementByTagName(tagName, index);
    }

    public String execGetFirstElementBySelector(String selector){
        return execGetElementBySelectorAndIndex(selector, 0);
    }

    public String execGetElementBySelectorAndIndex(String selector, int index){
        return getElementBySelector(selector, index);
    }

    public String getIfaceName(){
        return "HtmlViewer";
    }

    public interface IJavaWebInterface{
        void onPageReceived(String html);
        void onPageReceived(String html, String tagName, int index);
        void onBlurEdges();
    }
}
