/*
 * Extracts an activity id from a parsed page. It picks the first script element whose text holds
 * the listen function signature and tokenizes that script to get the body of the listen function.
 * It then takes the quoted value on the first body line containing url: and returns the text after
 * id=. Any exception is logged and yields null, as does a missing function, url line or id=.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.profile;

import ch.qos.logback.classic.Logger;

import java.util.Iterator;
import java.util.List;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.base.common.parsers.IElement;
import pl.torvavik.base.common.parsers.IElements;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.Function;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.Tokenizers;

public class ActivityIdParser {

    /**
     * Static shortcut that builds a new parser for each call; the parser holds no state between
     * calls.
     */
    public static String getCoarSoActivity(IDocument doc) {
        return new ActivityIdParser().getActivityIdFromPage(doc);
    }

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    public String getActivityIdFromPage(IDocument doc) {
        // Stays null on every path except a url line whose quoted text contains id=.
        String result = null;
        try {
            //grab all scripts
            IElements scripts = doc.getElementsByTag("script");
            //find script with listen function
            IElement liveScript = findScriptWithListenFunction(scripts);
            if (liveScript != null) {
                String listenFunctionJs = liveScript.data();
                if (listenFunctionJs != null) {
                    //find the listen function in script
                    Tokenizers tokenizer = new Tokenizers();
                    List<Function> functions = tokenizer.getFunctions(listenFunctionJs);
                    Function listen = Function.findFunction(functions, "listen");
                    //get body of listen function
                    if (listen != null) {
                        String activity = listen.getBody();
                        if (activity == null) {
                            // An empty body splits into one empty line, which has no url: and so
                            // gives null.
                            activity = "";
                        }
                        String activityPath = findActivityId(activity);
                        if (activityPath != null) {
                            // Example: the body line url: '/path?id=42', gives "'/path?id=42" from
                            // findActivityId, with the opening quote kept and the closing one
                            // dropped. The text after id= is then 42.
                            result = activityPath.indexOf("id=") != -1 ? activityPath.substring(activityPath.indexOf("id=") + 3) : null;
                        }
                    }
                }
            } else {
                // Only the missing script is logged here. A missing listen function, url line or
                // id= returns null silently, and exceptions are logged as errors below.
                getLogger().warn("Parsing data in class: {} partial failed!. No 'script with listen function' on document!", this.getClass().getSimpleName());
            }
        } catch (Exception e) {
            getLogger().error("Can't get activityId from user panel: " + e.getMessage());
        }
        return result;
    }

    private IElement findScriptWithListenFunction(IElements scripts) {
        for (IElement script :
                scripts) {
            // The match is a literal substring, so any difference in parameter names or spacing in
            // the page script means no script is found.
            if (script.data().contains("function listen(last_modified, etag)")) {
                return script;
            }
        }
        return null;
    }

    private String findActivityId(String activity) {
        //find activity id = path to live defined in java Script as url
        String[] split = activity.split("\\n");
        for (String aSplit : split) {
            if (aSplit.contains("url:")) {
                // With no quote on the line, indexOf gives -1 and substring throws; the catch in
                // getActivityIdFromPage turns that into null. A single quote gives an empty
                // string, which has no id= and also ends in null.
                return aSplit.substring(aSplit.indexOf("'"), aSplit.lastIndexOf("'"));
            }
        }
        return null;
    }
}
