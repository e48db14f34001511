/*
 * Builds a string from a source string resource by replacing a placeholder token with replacement
 * text, given either directly or as another string resource id. The default pair replaces
 * {more.about.functionality} with the text of R.string.click_for_more_info_on_functionality.
 */
package pl.torvavik.base.android.utils.resources;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

public class UtilsResourcesReplace {

    public static final String DEFAULT_MORE_ABOUT_FUNCTIONALITY_REPLACEMENT_STRING = "{more.about.functionality}";
    public static final int DEFAULT_MORE_ABOUT_FUNCTIONALITY_RES_ID = R.string.click_for_more_info_on_functionality;

    public static String getReplacedStringMoreFunctionality(Context context, int sourceResId){
        return getReplacedString(context,sourceResId,DEFAULT_MORE_ABOUT_FUNCTIONALITY_RES_ID,DEFAULT_MORE_ABOUT_FUNCTIONALITY_REPLACEMENT_STRING);
    }
    public static String getReplacedString(Context context, int sourceResId,int replacementResId,String toReplace){
        // UtilsResources.getString returns null for a null context or a 0 id, so replacement may
        // reach UtilsManipulation as null.
        final String replacement = UtilsResources.getString(context,replacementResId);
        return getReplacedString(context,sourceResId,replacement,toReplace);
    }

    public static String getReplacedString(Context context, int sourceResId,String replacement,String toReplace){
        final String source = UtilsResources.getString(context, sourceResId);
        return UtilsManipulation.getReplacedString(source, replacement, toReplace);
    }
}
