/*
 * Supplies the site-specific parts of a login flow: URLs and request bodies chosen by an integer
 * mode, checks on the first form of a fetched page, and javascript: snippets that hide or submit
 * page elements. trySetLoginField reads the login, password and hidden field names from that form
 * into the parsed set, and setLoginField stores a second, downloaded set. The login body uses the
 * parsed names only when both the login and password names are present, and otherwise falls back
 * to the downloaded names. One of the two setters should therefore run before a login body is
 * built. All state sits in plain instance fields that later calls overwrite.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.util.List;

import org.jsoup.Connection;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.base.common.parsers.IElement;
import pl.torvavik.base.common.parsers.IElements;
import pl.torvavik.projects.android.common.dao.user.WebPartsDelegate;
import pl.torvavik.projects.android.datezone.network.URLS;

public class DatezoneUserWebPartsDelegate implements WebPartsDelegate {

    /**
     * Id of the element that the script from getLoginFormSubmitScript looks up and submits.
     */
    private static final String FORM_ID_LOGIN = "formularz-logowania";

    /**
     * Field names of the password reminder body; remind_password is always sent with the value on.
     */
    private static final String FORM_NAME_LOGIN_OR_EMAIL = "login_or_email";;
    private static final String FORM_NAME_REMIND_PASSWORD = "remind_password";
    /**
     * Suffixes that the mode getters return. getUrlForMode appends LOGIN_REMIND_PASSWORD for mode
     * 3 and LOGIN_DB for mode 4 to the login page URL exactly as they are.
     */
    public static final String LOGIN_WEB ="&mode=zaloguj";
    public static final String LOGIN_DB ="db";
    public static final String LOGIN_PRE_WEB ="";
    public static final String LOGIN_REMIND_PASSWORD="&mode=przypomnij_haslo";
    /**
     * Prefix of the body for modes 8 and 9 in getQueryForMode, which appends the user's language
     * unencoded; language pl gives action=datezone_ajax&mode=change_language&lang=pl.
     */
    public static final String CHANGE_LANG_MODE="action=datezone_ajax&mode=change_language&lang=";

    protected static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Parsed set, written by trySetLoginField from the page's first form. The login and password
     * names are stored together or not at all. _additionalFields is replaced whenever the page has
     * a form and can grow through addToAdditionalFields.
     */
    private String _loginFieldName;
    private String _passwordFieldName;
    private String _additionalFields;

    /**
     * Downloaded set, written only by setLoginField. The login bodies use it when a parsed login
     * or password name is missing, and the form checks accept its names as well as the parsed
     * ones.
     */
    private String _downloadedLoginField;
    private String _downloadedPasswordField;
    private String _downloadedAdditionalFields;


    public DatezoneUserWebPartsDelegate() {
    }


    /**
     * True once trySetLoginField has found a login field. An empty name, read from an input that
     * has no name attribute, still counts.
     */
    public boolean hasLoginFieldSet() {
        return _loginFieldName !=null;
    }

    public boolean hasPasswordFieldSet() {
        return _passwordFieldName !=null;
    }

    /**
     * Uses the parsed names only when both are set and otherwise the downloaded ones, even if
     * those are null. Null hidden fields become an empty string. joinPairs receives the hidden
     * fields, the login pair and the password pair in that order, none of them encoded. A null
     * login or password throws before any field is read.
     */
    @Override
    public String getLoginNotEncodedString(String login, String password) throws UnsupportedOperationException {

        if(password==null || login==null) {
            throw new UnsupportedOperationException("Cant get query without null password or login ");
        }

        String query=null;

        if(hasLoginFieldSet() && hasPasswordFieldSet() ) {

            query= UtilsHttp.joinPairs(_additionalFields !=null ? _additionalFields : AsciiStrings.STRING_EMPTY,
                    UtilsHttp.getPairUnEncoded(_loginFieldName,login),
                    UtilsHttp.getPairUnEncoded(_passwordFieldName,password));

        } else {

            query= UtilsHttp.joinPairs(_downloadedAdditionalFields !=null ? _downloadedAdditionalFields : AsciiStrings.STRING_EMPTY,
                    UtilsHttp.getPairUnEncoded(_downloadedLoginField,login),
                    UtilsHttp.getPairUnEncoded(_downloadedPasswordField,password));
        }

        return query;
    }

    /**
     * Builds login_or_email=<value> and remind_password=on without encoding. It uses no field
     * names or hidden fields from the page, and it does not check the argument for null.
     */
    @Override
    public String getRemindPasswordNonEncodedString(String emailOrLogin) throws UnsupportedOperationException {

        String query= UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded(FORM_NAME_LOGIN_OR_EMAIL,emailOrLogin),
                UtilsHttp.getPairUnEncoded(FORM_NAME_REMIND_PASSWORD,"on")

        );

        return query;
    }

    /**
     * gets string url for given mode to form url
     *
     * @return full url for given mode
     * @throws UnsupportedOperationException when mode is uknown
     */
    @Override
    public String getUrlForMode(int mode) throws UnsupportedOperationException {
        // Starts empty, so the += in modes 2 to 4 yields exactly the appended text, and modes 2
        // and 5 give the same URL.
        String url=AsciiStrings.STRING_EMPTY;
        // Mode 1 is a fixed URL, modes 3 and 4 add a suffix to the login page, 6 is logout, 7 is
        // the user panel, and 8 and 9 are the index. Any other value, 0 included, throws. For
        // example, mode 3 gives LOGIN_PAGE_FULL followed by &mode=przypomnij_haslo.
        switch(mode) {
            case 1:
                url="https://www.datezone.com/login/logged";
                break;
            case 2:
                url+=URLS.DatezoneUrls.LOGIN_PAGE_FULL;
                break;
            case 3:
                url+=URLS.DatezoneUrls.LOGIN_PAGE_FULL+getRemindPasswordMode();
                break;
            case 4:
                url+=URLS.DatezoneUrls.LOGIN_PAGE_FULL+getDbLoginMode();
                break;
            case 5:
                url=URLS.DatezoneUrls.LOGIN_PAGE_FULL;
                break;
            case 6:
                url=URLS.DatezoneUrls.LOGOUT_PAGE;
                break;
            case 7:
                url=URLS.DatezoneUrls.USER_PANEL_PAGE;
                break;
            case 8:
            case 9:
                url=URLS.DatezoneUrls.INDEX;
                break;
            default:
                throw new UnsupportedOperationException("Wrong mode for url");
        }
        return url;
    }

    @Override
    public String getPreLoginMode() {
        return LOGIN_PRE_WEB;
    }

    @Override
    public String getWebLoginMode() {
        return LOGIN_WEB;
    }

    @Override
    public String getRemindPasswordMode() {
        return LOGIN_REMIND_PASSWORD;
    }

    @Override
    public String getDbLoginMode() {
        return LOGIN_DB;
    }

    /**
     * Looks only at the document's first form and tests whether its action attribute contains
     * LOGIN_PATH; a page without forms gives false.
     */
    @Override
    public boolean checkHasLoginForm(IDocument doc) {

        String action = null;
        FormElement loginFormElement = getForm(doc);
        if(loginFormElement!=null) {
            action = loginFormElement.attr("action");
        }

        return  action!=null && action.contains(URLS.DatezonePaths.LOGIN_PATH);
    }

    /**
     * Returns the name/value pairs that jsoup's formData collects for the first form. It returns
     * null when the page has no form, and checkLoginFormPresents treats that as a failed check.
     */
    private List<Connection.KeyVal> getFormData(IDocument doc) {
        List<Connection.KeyVal> formData=null;
        FormElement loginFormElement = getForm(doc);
        if(loginFormElement!=null) {
            formData=loginFormElement.formData();
        }
        return formData;
    }

    /**
     * Compares each submitted key, ignoring case, with both the parsed and the downloaded password
     * name, and stops at the first hit. equalsIgnoreCase is false for a null name, so an unset
     * name never matches.
     */
    private boolean hasPasswordField(List<Connection.KeyVal> formData) {

        boolean hasPwdField =false;
        for (Connection.KeyVal keyVal : formData ) {
            String keyName = keyVal.key();
            if (keyName!=null && (keyName.equalsIgnoreCase(_passwordFieldName)|| keyName.equalsIgnoreCase(_downloadedPasswordField)) )
            {
                hasPwdField =true;
                break;
            }

        }

        return hasPwdField;
    }

    /**
     * Same search as hasPasswordField, for the login name from either set.
     */
    private boolean hasLoginField(List <Connection.KeyVal> formData) {
        boolean hasLoginField =false;
        for (Connection.KeyVal keyVal : formData ) {
            String keyName = keyVal.key();
            if (keyName!=null && (keyName.equalsIgnoreCase(_loginFieldName)|| keyName.equalsIgnoreCase(_downloadedLoginField)) ) {
                hasLoginField =true;
                break;
            }
        }
        return hasLoginField;
    }

    /*
     * returns first form element in document or null
     * @param IDocument doc
     * @return
     */
    private FormElement getForm(IDocument doc) {
        FormElement loginFormElement=null;
        // The cast needs asElementFirst to return a FormElement; jsoup's HTML parser builds form
        // tags as FormElement.
        IElements es = doc.select("form");
        if(es!=null && es.size()>0) {
            loginFormElement = (FormElement) es.asElementFirst();
        }
        return loginFormElement;
    }
    /*
     * cheks if login and password fields are fo valid form field stored agains
     * or downloaded from the site
     * @param doc URL doc
     * @return all fields are valid
     */
    @Override
    public boolean checkLoginFormPresents(IDocument doc) {
        List<Connection.KeyVal> formData = getFormData(doc);
        // Without a form there are no fields, so the check fails here instead of iterating a null
        // list.
        if(formData==null) {
            return false;
        }
        // The two names may match from different sets, for example the parsed login name with the
        // downloaded password name, and the check still passes.
        boolean hasLoginField = hasLoginField(formData);
        boolean hasPwdField  = hasPasswordField(formData);
        return hasLoginField && hasPwdField;
    }

    /**
     * Returns the name of the first input in the first form whose type attribute is exactly text.
     * An input with no type attribute, or with type email, is not matched, and then the result is
     * null.
     */
    @Override
    public String tryGetLoginFieldName(IDocument doc) {
        FormElement loginFormElement = getForm(doc);
        return getField(loginFormElement, "input[type=text]");
    }

    /**
     * Name of the first password input of the first form, or null when there is no form or no such
     * input.
     */
    @Override
    public String tryGetPasswordFieldName(IDocument doc) {
         FormElement loginFormElement = getForm(doc);
         return getField(loginFormElement, "input[type=password]");
    }

    /**
     * Returns the hidden inputs of the first form as unencoded name=value pairs. The result is an
     * empty string when there are none, and null when the page has no form.
     */
    @Override
    public String tryGetRestFieldString(IDocument doc) {

        FormElement loginFormElement = getForm(doc);

        return getFields(loginFormElement, "input[type=hidden]");
    }

    /**
     * Stores the downloaded set as given, with no checks and no removal of a leading ampersand
     * from restString. Always returns true.
     */
    @Override
    public boolean setLoginField(String loginFieldName, String passwordFieldName, String restString) {
        _downloadedLoginField = loginFieldName;
        _downloadedPasswordField = passwordFieldName;
        _downloadedAdditionalFields = restString;
        return true;
    }

    @Override
    public boolean trySetLoginField(IDocument doc){

        // All three reads look at the same first form. The names are stored only when both were
        // found, so a failed read keeps the earlier parsed names. The hidden fields replace the
        // stored ones whenever the page has a form.
        String loginFieldName = tryGetLoginFieldName(doc);
        String passwordFieldName =  tryGetPasswordFieldName(doc);
        String tryGetOtherFieldNames =  tryGetRestFieldString(doc);

        if(passwordFieldName !=null && loginFieldName !=null) {
            _loginFieldName = loginFieldName;
            _passwordFieldName = passwordFieldName;
        }

        if(tryGetOtherFieldNames !=null) {
            // Removes the first match of STRING_AMPERSAND from the hidden field string;
            // replaceFirst treats the constant as a regular expression.
            _additionalFields = tryGetOtherFieldNames.replaceFirst(AsciiStrings.STRING_AMPERSAND, AsciiStrings.STRING_EMPTY);
        }

        // Runs whether or not the field names were found.
        doFinalAdjust(doc);

        // Success means both names were read, even when either one is an empty string.
        return passwordFieldName !=null && loginFieldName !=null;
    }

    private void doFinalAdjust(IDocument doc) {
        // splits the arguments of blur_data(...) calls found in page scripts; the parts are not used
        IElements elements = doc.getElementsByTag("script");

        for (IElement element : elements) {

           String d = element.data();

            if(d.contains("blur_data")) {
                // Only the first blur_data(" call in each script is examined, and the end marker
                // is searched for after it. A script that mentions blur_data without that opening,
                // or without a later ");, is skipped.
                int indexOf = d.indexOf("blur_data(\"");
                int indexOf2 = d.indexOf("\");",indexOf);
                if(indexOf<0 || indexOf2<0) {
                    continue;
                }
                String data_ = d.substring(indexOf,indexOf2);

                String[] split = data_.split(", \"");


            }
        }
    }

    /**
     * Gives the name attribute of the first matching element. jsoup returns an empty string rather
     * than null when the attribute is missing, so trySetLoginField accepts such a result as found.
     * A page without a form gives null.
     */
    private String getField(FormElement e, String selector) {

        if(e==null) {
            return null;
        }
        // Searches only the controls jsoup registered for this form and their descendants, not the
        // whole page.
        Elements rest=e.elements();
        Elements inputText = rest.select(selector);
        String fieldName=null;

        // Only the first match counts, and a missing name attribute on it reads as an empty
        // string, not null.
        if(inputText!=null && inputText.size() >0) {
            fieldName =  inputText.get(0).attr("name");
        }

        return fieldName;
    }

    /**
     * Builds name=value pairs in document order, calling joinPairs repeatedly and starting from an
     * empty string. A missing name or value attribute comes through as an empty string. A page
     * without a form gives null, so trySetLoginField keeps the earlier hidden fields.
     */
    private String getFields(FormElement e, String selector) {

        if(e==null) {
            return null;
        }
        Elements rest=e.elements();
        Elements inputText = rest.select(selector);


        // Hidden inputs are added in document order. When there are none, fields stays the empty
        // starting string, and trySetLoginField then stores that string.
        String fields= AsciiStrings.STRING_EMPTY;

        if(inputText!=null) {
            for (Element el : inputText) {
                String name = el.attr("name");
                String val = el.attr("value");
                fields = UtilsHttp.joinPairs(fields, UtilsHttp.getPairUnEncoded(name, val));
            }
        }
        return fields;
    }

    /**
     * Appends only to the parsed hidden fields, so the pair reaches a login body only when both
     * parsed names are set; the downloaded set is not changed. Always returns true.
     */
    @Override
    public boolean addToAdditionalFields(String key, String value) {
        _additionalFields = UtilsHttp.joinPairs(_additionalFields, UtilsHttp.getPairUnEncoded(key, value));
        return true;
    }

    /**
     * A plain substring test on the whole stored string, so a key also matches inside another name
     * or a value; with userid=5 stored, hasInAdditionalFields("id") is true. When no fields are
     * stored, the result is false.
     */
    @Override
    public boolean hasInAdditionalFields(String key) {

        if(_additionalFields!=null && _additionalFields.contains(key)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a javascript: URL that finds the element with the given id and, if it exists, logs
     * it, times the call and calls submit() on it. The id goes into single-quoted script strings
     * as is, so it must not contain a quote or a backslash.
     */
    private String submitById(String id) {
        String script = "javascript:(         function() {             console.trace();             console.debug('selecting element by id: "
                + id + "');             var element = document.getElementById('" + id
                + "');               if(element!=null) {                    console.info('submitting element name: %s with id: %s','"
                + id
                + "',element.tagName);                   console.time('submit test time');                   element.submit();                   console.timeEnd('submit test time');               }         }     )()";
        return script;
    }


    /**
     * Script that finds an element by id and logs its tag name; with noDisplay true it also sets
     * that element's display to block.
     */
    private String getElementById(String id, boolean noDisplay) {
        String script = "javascript:(             function() {                  console.debug('selecting element by id: "
                + id + "');                 var element = document.getElementById('"
                + id + "');                      if(element!=null) { "
                + (noDisplay ? "              element.style.display='block';" : "")
                + "                             console.info('element selected with id: " + id
                + " tag name: '+element.tagName);                         }             })()";
        return script;
    }

    /**
     * Script that takes the element with this tag at index nodeNum, counting from 0. With
     * noDisplay true it sets that element's display to none; with false it only evaluates the
     * expression.
     */
    private String getElementsByTagName(String tagName, int nodeNum, boolean noDisplay) {
        String script =
                "javascript:(   function() {          console.debug('selecting element by tag: "
                        + tagName + " at index: " + nodeNum
                        + "');         document.getElementsByTagName('" + tagName + "')["
                        + nodeNum + "]" + (noDisplay ? ".style.display='none'; " : ";") + "    })()";
        return script;
    }

    /**
     * tagName is passed to querySelectorAll, so any CSS selector works. An index past the end
     * yields undefined, which also fails the != null test, so nothing is changed or logged in that
     * case. noDisplay true sets display to block.
     */
    private String getElementBySelector(String tagName, int nodeNum, boolean noDisplay) {
        String script =
                "javascript:(   function() {         console.debug('selecting using selector: "
                        + tagName + " at index: " + nodeNum
                        + "');        var element = document.querySelectorAll('" + tagName + "')["
                        + nodeNum + "];                      if(element!=null) { "
                        + (noDisplay ? "              element.style.display='block';" : "")
                        + "                             console.info('element selected with: " + tagName
                        + " has tag name: '+element.tagName);                         }             })()";

        return script;
    }

    /**
     * Always passes noDisplay false, so the script never changes display and only logs what it
     * finds.
     */
    @Override
    public String getElementBySelector(String tagName, int nodeNum) {
        return getElementBySelector(tagName,nodeNum,false);
    }

    /**
     * Script that empties the element with id foo by removing its first child until none remains.
     */
    private String remove() {
        String elementRemove = "javascript:(   function() {         var myNode = document.getElementById('foo');         var fc = myNode.firstChild;         while( fc ) {\t            myNode.removeChild( fc );             fc = myNode.firstChild;         }                             })()";
        return elementRemove;
    }
    /*
        returns script for hiding header, footer, and form and parent of element
        with id after-registration
     */
    @Override
    public String removeHV() {
        // The script defines findClass and findTag first so that primaryFunction can call them.
        // primaryFunction hides the first header and the first footer, then works on the second
        // form on the page (form[1]). There it hides each div whose className is exactly row and
        // the element findClass returns for row, and removes the parent of the A element findTag
        // returns. Last, it hides the parent of the after-registration element. Each element that
        // is missing is logged with console.error and skipped.
        String myScript = "javascript:(function(){                                                                                                                                    "
                + findClassFunc() + findTagFunc()
                + "                                                                               function primaryFunction() {                                                     console.debug('selecting element by tag: header');        var header = document.getElementsByTagName('header');         if(header[0]!=null) {              console.debug('removing element by tag: header');             header[0].style.display='none';         } else {              console.error('element not found by tag: header');         }        console.debug('selecting element by tag: footer');                          var footer = document.getElementsByTagName('footer');         if(footer[0]!=null) {              console.debug('removing element by tag: footer');             footer[0].style.display='none';         } else {              console.error('element not found by tag: footer');         }        console.debug('selecting element with form tag');        var form = document.getElementsByTagName('form');         if(form[1]!=null) {                  var doc = form[1].getElementsByTagName('div');                         for (var i = 0; i < doc.length; i++) {                      var node = doc[i];       \t            if (node.className == 'row') {                                   console.debug('found child element with class: ['+node.className+']');                  \t\tnode.style.display = 'none';                                       node.style.visibility = 'hidden';      \t                                                                               \t}                                                                   }             console.debug('looking child element with class: row for form 1');             var row = findClass(form[1],'row');                  if(row!=null) {                          console.debug('found child element with class: row for form 1');                         row.style.display='none';                  } else {                         console.error('child element with class: row for form not found');                                           }              var has = true;                                                                        console.debug('looking child element with tag: a for form 1');                 var tag = findTag(form[1],'A');                      if(tag!=null) {                              console.debug('found child element with tag: a for form 1');                             var parent = tag.parentElement;                             console.debug('parent element node: ['+parent.nodeName+']');                             parent.style.visibility = 'hidden';                             parent.style.display = 'none';                             parent.remove();                     } else {                          has = false;                          console.error('child element with tag: a for form not found');                                                   }          } else {              console.error('element not found by id: formularz-logowania');         }        console.debug('selecting element parent by id: after-registration');        var afterReg = document.getElementById('after-registration');         if(afterReg!=null) {              console.debug('removing parent element of id: after-registration');             afterReg.parentNode.style.display='none';         } else {              console.error('element not found by id: after-registration');         }     }                                                                                                                                                         primaryFunction();                                                                            })()";
        return myScript;
    }

    /**
     * Returns JavaScript source for findClass(element, className). It walks the child nodes below
     * element and records, in foundElement, a child whose space-separated className list contains
     * className; it returns null when nothing matches. removeHV places this text ahead of its own
     * function.
     */
    protected String findClassFunc() {
        String script = "                                                                                       function findClass(element, className) {                                                                                                                                   \t\tvar foundElement = null, found;                                                                                                                                        \t\tfunction recurse(element, className, found) {                                             var classes = element.className != undefined ? element.className.split(' ') : [];      \t\t\t\tfor (var j = 0, jl = classes.length; j < jl; j++) {                                       var clazz = classes[j];                                                               console.debug('matching on class: ['+clazz+']');                     \t\t\t\t\tif (clazz == className) {                                            \t\t\t\t\t\tfound = true;                                                    \t\t\t\t\t\tfoundElement = element.childNodes[i];                            \t\t\t\t\t\tbreak;                                                           \t\t\t\t\t}                                                                    \t\t\t\t}                                                                        \t\t   if (!found)                                                              \t\t\tfor (var i = 0; i < element.childNodes.length && !found; i++) {              \t\t\t\tvar el = element.childNodes[i];                                                       console.debug('matching on tag: ['+el.tagName+']');                      \t\t\t\tvar classes = el.className != undefined ? el.className.split(' ') : [];  \t\t\t\tfor (var j = 0, jl = classes.length; j < jl; j++) {                                       var clazz = classes[j];                                                               console.debug('matching on class: ['+clazz+']');                     \t\t\t\t\tif ( clazz == className) {                                           \t\t\t\t\t\tfound = true;                                                    \t\t\t\t\t\tfoundElement = element.childNodes[i];                            \t\t\t\t\t\tbreak;                                                           \t\t\t\t\t}                                                                    \t\t\t\t}                                                                        \t\t\t\tif (found)                                                               \t\t\t\t\tbreak;                                                               \t\t\t\trecurse(element.childNodes[i], className, found);                        \t\t\t}                                                                            \t\t}                                                                                                                                                                      \t\trecurse(element, className, false);                                              \t\treturn foundElement;                                                             \t}                                                                                                                                                                          ";
        return script;
    }

    /**
     * Returns JavaScript source for findTag, which walks the nodes below element and compares each
     * tagName with the given name, returning null when nothing matches. Browsers report HTML tag
     * names in upper case, which is why removeHV asks for 'A'.
     */
    protected String findTagFunc() {
        String script = "                                                                                       function findTag(element, className) {                                                                                                                                     \t\tvar foundElement = null, found;                                                                                                                                        \t\tfunction recurseTag(element, className, found) {                                                                                                                             var tagN = element.tagName;                                                               if (tagN == className) {                                                    \t\t\t\t\tfound = true;                                                        \t\t\t\t\tfoundElement =  element;                                                       }                                                                           \t\t if (!found)                                                                     \t\t\tfor (var i = 0; i < element.childNodes.length && !found; i++) {              \t\t\t\tvar el = element.childNodes[i];                                                           var clazz = el.tagName;                                                               console.debug('matching on tag: ['+clazz+']');                       \t\t\t\t\tif (clazz == className) {                                            \t\t\t\t\t\tfound = true;                                                    \t\t\t\t\t\tfoundElement = element.childNodes[i];                            \t\t\t\t\t\tbreak;                                                           \t\t\t\t\t}                                                                    \t\t\t\tif (found)                                                               \t\t\t\t\tbreak;                                                               \t\t\t\trecurseTag(element.childNodes[i], className, found);                     \t\t\t}                                                                            \t\t}                                                                                                                                                                      \t\trecurseTag(element, className, false);                                           \t\treturn foundElement;                                                             \t}                                                                                                                                                                          ";
        return script;
    }

    /**
     * Returns JavaScript source for getDescendantWithClass, which tests all direct children before
     * recursing into each of them in order, so a matching child wins over a deeper match. For
     * example, with a child of class 'row x' and a grandchild of class row, the child is returned.
     * When nothing matches, the result is null.
     */
    protected String findClassFuncRec() {
        String script = "                                                                                                          function getDescendantWithClass(element, clName){                                                         var processTagName = element.tagName;                                                                 console.debug('will try to get ['+processTagName+'] child element with class ['+clName+']');     \t\tvar children = element.childNodes;                                                               \t\tfor (var i = 0; i < children.length; i++) {                                                               var className = children[i].className;                                                                var tagName = children[i].tagName;                                                                    console.debug('checking tag ['+tagName+'] with class ['+className+']');                      \t\t\tif (className &&                                                                             \t\t\t\t\tclassName.split(' ').indexOf(clName) >= 0) {                                         \t\t\t\treturn children[i];                                                                      \t\t\t}                                                                                            \t\t}                                                                                                \t\tfor (var i = 0; i < children.length; i++) {                                                               console.debug('matching recursively '+i+' child element for tag ['+processTagName+']');      \t\t\tvar match = getDescendantWithClass(children[i], clName);                                     \t\t\tif (match !== null) {                                                                                     console.info('found class ['+clName+'] on child element with tag ['+processTagName+']');\t\t\t\treturn match;                                                                            \t\t\t}                                                                                            \t\t}                                                                                                \t\treturn null;                                                                                     \t}                                                                                                                                                                                                          ";
        return script;
    }


    /**
     * Submits the element with id formularz-logowania through the script from submitById.
     */
    @Override
    public String getLoginFormSubmitScript() {
        return submitById(FORM_ID_LOGIN);
    }

    /**
     * Returns the same script as removeHV.
     */
    @Override
    public String getLoginFormScript() {
        return removeHV();
    }

    /**
     * Mode numbers follow getUrlForMode. Only modes 1 and 3 honour encode. Modes 2, 4, 5 and 6
     * have no body and return null. Modes 8 and 9 append the data's language to CHANGE_LANG_MODE
     * without encoding. Mode 7, which does have a URL, throws like any unknown mode.
     */
    @Override
    public String getQueryForMode(int mode, IBaseData data, boolean encode) {

        String query = null;
        switch (mode) {
            case 1: {
                //fetch login and passw
                query = getLoginString(data.getLogin(),data.getPassword(),encode);
                break;
            }
            case 3: {
                query = getRemindPasswordString(data.getEmail(),encode);
                break;
            }
            case 2:
            case 4:
            case 5:
            case 6: {
                query =null;
                break;
            }
            case 8:
            case 9: {
                query = CHANGE_LANG_MODE+data.getUserLang();
                break;
            }
            default:
                throw new UnsupportedOperationException("Cant get query for given mode type:"+mode);
        }
        return query;
    }

    /**
     * Encoded, the hidden fields are encoded whole and the login and password pairs each on their
     * own, so an & or = in the login or password stays part of its value. Without hidden fields
     * the body starts with the login pair.
     */
    public String getLoginString(String login, String password,boolean encode) throws UnsupportedOperationException {
        // Built first even when encoding, so a null login or password throws the same exception on
        // both paths.
        String nonEncodedString = getLoginNotEncodedString(login, password);
        if(!encode) {
            return nonEncodedString;
        }
        // Chooses the set the same way as getLoginNotEncodedString: the parsed names only when
        // both are set.
        boolean parsed = hasLoginFieldSet() && hasPasswordFieldSet();
        String fields = parsed ? _additionalFields : _downloadedAdditionalFields;
        String pairs = UtilsHttp.joinPairs(UtilsHttp.getPairEncodedQuiet(parsed ? _loginFieldName : _downloadedLoginField, login),
                UtilsHttp.getPairEncodedQuiet(parsed ? _passwordFieldName : _downloadedPasswordField, password));
        // Null or empty hidden fields give a body of just the two encoded pairs. Otherwise the
        // hidden fields come first, encoded as one string.
        return fields == null || fields.isEmpty() ? pairs : UtilsHttp.joinPairs(getEncodeString(fields), pairs);
    }

    /**
     * Encoded, the login or e-mail and remind_password=on are each encoded on their own, so an &
     * or = in the login or e-mail stays part of its value.
     */
    public String getRemindPasswordString(String emailOrLogin,boolean encode) {
        // The unencoded form is built even when encode is true, but in that case it is not
        // returned.
        String nonEncodedString = getRemindPasswordNonEncodedString(emailOrLogin);
        return encode ? UtilsHttp.joinPairs(UtilsHttp.getPairEncodedQuiet(FORM_NAME_LOGIN_OR_EMAIL, emailOrLogin),
                UtilsHttp.getPairEncodedQuiet(FORM_NAME_REMIND_PASSWORD, "on")) : nonEncodedString;
    }

    @Nullable
    private String getEncodeString(String nonEncodedString) {
        return UtilsHttp.encodeWhole(nonEncodedString,"UTF-8");
    }

}
