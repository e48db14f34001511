/*
 * Wraps Android resource access in null-tolerant helpers. The string, boolean and integer getters
 * return null or a caller default when the Context or Resources is null or the id is 0. Name-based
 * lookups turn a resource name plus a ResType string into an id through Resources.getIdentifier.
 * Reflection helpers read static fields, either from a given class or from the
 * com.android.internal.R$<type> classes, and theme attributes are resolved to resource ids through
 * Resources.Theme.resolveAttribute. An id of 0 is treated throughout as meaning no resource.
 */
package pl.torvavik.base.android.utils.resources;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.Keep;
import android.util.TypedValue;

import java.lang.reflect.Field;

import pl.torvavik.base.android.annotations.res.AnyRes;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.utils.conversions.UtilsPrimitive;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/**
 * klasa dostępu do zasobów
 */
@Keep
public class UtilsResources {

    /**
     * Prefix of the platform's internal R class; nested classes are addressed with '$', so
     * appending "id" gives com.android.internal.R$id, as getAndroidInternalObjNull does.
     */
    public static final String COM_ANDROID_INTERNAL_R_$ = "com.android.internal.R$";

    /**
     * Type names that Resources.getIdentifier accepts as its type argument, held as String
     * constants inside an annotation type so they can also mark String parameters, as on
     * getUnprotectedResIdByName.
     */
    public @interface ResType {
        String VALUE = "values";
        String STRING = "string";
        String DRAWABLE = "drawable";
        String MIPMAP = "mipmap";
        String INTEGER = "integer";
        String BOOLEAN = "bool";
        String COLOR = "color";
        String DIMENSION = "dimen";
        String ARRAY = "array";
        String ATTR = "attr";
        String LAYOUT = "layout";
        String RAW = "raw";
        String MENU = "menu";
        String ANIMATION = "anim";
        String TRANSITION = "transition";
        String XML = "xml";
        String ID = "id";
    }

    /**
     * Resolves Resources from the context first, so a null context yields null just as a 0 key
     * does.
     */
    @Nullable
    public static String getStringNull(final Context context,final int key) {
        Resources resources = getContextResources(context);
        return getStringNull(resources,key);
    }

    /**
     * Same as getStringNull(Context,int); no default is applied, so the result may be null.
     */
    @Nullable
    public static String getString(final Context context,final int key){
        return getStringNull(context,key);
    }

    @NonNull
    public static String getString(final Context context,final int key,final String defValue){
        Resources resources = getContextResources(context);
        return getString(resources,key,defValue);
    }

    /**
     * Falls back to defValue, via UtilsManipulation.nonNullOr, whenever getStringNull gives null,
     * that is for null resources or key 0.
     */
    @NonNull
    public static String getString(final Resources resources,final int key,final String defValue){
        String out = getStringNull(resources,key);
        out = UtilsManipulation.nonNullOr(out,defValue);
        return out;
    }

    /**
     * Returns null only for null resources or key 0; any other id goes to Resources.getString,
     * which throws Resources.NotFoundException when no string exists for it.
     */
    public static String getStringNull(final Resources resources, final int key) {
        String out = null;
        if(resources != null && key != 0) {
            out = resources.getString(key);
        }
        return out;
    }

    public static boolean getBoolean(final Context context,final int key,final boolean defValue){
        final Resources resources = getContextResources(context);
        return getBoolean(resources,key,defValue);
    }

    /**
     * Unboxing a null Boolean would throw, so the nullable result is checked first; e.g. key 0
     * with defValue true returns true.
     */
    public static boolean getBoolean(final Resources resources,final int key,final boolean defValue){
        final Boolean out = getBoolean(resources,key);
        return out != null ? out : defValue;
    }

    @Nullable
    public static Boolean getBoolean(Context context, final int key) {
        Resources resources = getContextResources(context);
        return getBoolean(resources,key);
    }

    /**
     * Boxed result, so null ("no lookup done": null resources or key 0) stays distinct from a
     * stored false.
     */
    @Nullable
    public static Boolean getBoolean(Resources resources,final int key) {
        Boolean out = null;
        if(resources != null && key != 0) {
            out = resources.getBoolean(key);
        }
        return out;
    }

    /**
     * Goes through getInteger, which resolves Resources itself; a null context or key 0 returns
     * defValue.
     */
    public static int getInt(final Context context,final int key,final int defValue){
        Integer out = getInteger(context,key);
        return out != null ? out : defValue;
    }

    @Nullable
    public static Integer getInteger(final Context context,final int key) {
        Integer out = null;
        Resources resources = getContextResources(context);
        if(resources != null && key != 0) {
            out = resources.getInteger(key);
        }
        return out;
    }

    /**
     * Central null guard: a null context becomes null Resources, which every getter here treats as
     * having no value.
     */
    public static Resources getContextResources(Context context) {
        return context != null ? context.getResources() : null;
    }

    /**
     * Reads a public static int field named variableName from clazz; getField finds only public
     * fields, and field.getInt(null) works because the field is static.
     */
    public static int getResId(String variableName, Class<?> clazz)
            throws Resources.NotFoundException{
        try {
            Field field = clazz.getField(variableName);
            UtilsAccessible.setAccessible(field,true);
            int key = field.getInt(null);

            return key;
        } catch (Exception e) {
            throw new Resources.NotFoundException(e.getMessage());
        }
    }


    /**
     * metoda dostępu do identyfikatora w sposób niechroniony
     * dla aplikacji z proguardem ze zmianą nazw
     * @param context       kontekst do którego odnosi się zasób
     * @param name          nazwa zasobu
     * @param type          klasa zasobu (string,drawable,color itp)
     * @return identyfikator zasobu do ktoego odnosi się r.xxx
     */
    public static int getUnprotectedResIdByName(Context context,String name,@ResType String type) {
        // Plain delegate that exposes the protected name lookup and marks type with ResType.
        return getResIdByName(context,name,type);
    }

    /**
     * metoda dostępu do identyfikatora po nazwie
     * @param context       kontekst do którego odnosi się zasób
     * @param name          nazwa zasobu
     * @param type          klasa zasobu (string,drawable,color itp)
     * @return identyfikator zasobu do ktoego odnosi się r.xxx
     */
    protected static int getResIdByName(Context context,String name,String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the package, so
        // each get...ResId helper below yields 0 for an unknown name.
        String pkgName = UtilsContext.getContextPackageName(context);
        return context.getResources().getIdentifier(name, type, pkgName);
    }

    /**
     * Each helper below fixes the type string; e.g. getDrawableResId(context, "logo") looks up
     * drawable/logo.
     */
    public static int getDrawableResId(Context context, String name) {
        return getResIdByName(context,name, ResType.DRAWABLE);
    }

    public static int getMipmapResId(Context context, String name) {
        return getResIdByName(context, name, ResType.MIPMAP);
    }

    public static int getStringResId(Context context, String name) {
        return getResIdByName(context,name, ResType.STRING);
    }

    public static int getBooleanResId(Context context, String name) {
        return getResIdByName(context,name, ResType.BOOLEAN);
    }

    public static int getIntResId(Context context, String name) {
        return getResIdByName(context,name, ResType.INTEGER);
    }

    public static int getIdResId(Context context, String name) {
        return getResIdByName(context, name, ResType.ID);
    }
    public static int getDimensionResId(Context context, String name) {
        return getResIdByName(context,name, ResType.DIMENSION);
    }

    public static int getColorResId(Context context, String name) {
        return getResIdByName(context, name, ResType.COLOR);
    }

    public static int getArrayResId(Context context, String name) {
        return getResIdByName(context,name, ResType.ARRAY);
    }

    public static int getAttrResId(Context context, String name) {
        return getResIdByName(context, name, ResType.ATTR);
    }

    public static int getLayoutResId(Context context, String name) {
        return getResIdByName(context,name, ResType.LAYOUT);
    }

    public static int getRawResId(Context context, String name) {
        return getResIdByName(context,name, ResType.RAW);
    }

    public static int getMenuResId(Context context, String name) {
        return getResIdByName(context,name, ResType.MENU);
    }

    public static int getAnimResId(Context context, String name) {
        return getResIdByName(context,name, ResType.ANIMATION);
    }

    public static int getTransitionResId(Context context, String name) {
        return getResIdByName(context, name, ResType.TRANSITION);
    }

    public static int getXmlResId(Context context, String name) {
        return getResIdByName(context,name, ResType.XML);
    }

    /**
     * pobiera Uri z zasobu
     * @param context   kontekst
     * @param resId     identyfikator zasobu
     * @return          adres do zasobów
     * @throws Resources.NotFoundException
     */
    public static final Uri getUriToResource(@NonNull Context context,
                                             @AnyRes int resId)
            throws Resources.NotFoundException {
        /* Return a Resources instance for your application's package. */
        Resources res = context.getResources();
        /*
         * Creates a Uri which parses the given encoded URI string.
         * @param uriString an RFC 2396-compliant, encoded URI
         * @throws NullPointerException if uriString is null
         * @return Uri for this given uri string
         */
        Uri resUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
        "://" + res.getResourcePackageName(resId) + '/' + res.getResourceTypeName(resId) + '/'
                + res.getResourceEntryName(resId));
        /* Return uri */
        return resUri;
    }

    /**
     * The value is first requested typed as Integer; if that gives null, the same field is read
     * again without a type filter. Whatever is found goes to UtilsPrimitive.unwrapAsIntPrim with 0
     * as the fallback.
     */
    public static int getAndroidInternalInt(String cls, String fieldName){
        Object androidInternalObj = getAndroidInternalObjNull(cls, fieldName, Integer.class);
        // jak nie znajdzie to poszuka wśród innych obiektów
        if(androidInternalObj == null){
            // poszuka zwykłego obiektu w tym miejscu
            androidInternalObj = getAndroidInternalObjNull(cls, fieldName);
        }
        return UtilsPrimitive.unwrapAsIntPrim(androidInternalObj,0);
    }

    /**
     * Narrows the raw field value to forCls; null is returned for a missing value, a null forCls,
     * or a value of another type, e.g. an Integer requested as String.
     */
    @Nullable
    public static <F>F getAndroidInternalObjNull(String cls, String fieldName,Class<F> forCls){
        Object out = getAndroidInternalObjNull(cls,fieldName);
        if(out !=null && forCls !=null && forCls.isAssignableFrom(out.getClass())) return (F)out;
        return null;
    }

    /**
     * Joins the prefix and cls into the full class name and reads its static field fieldName
     * through ReflectionsBase.
     */
    @Nullable
    public static Object getAndroidInternalObjNull(String cls, String fieldName){
        return  ReflectionsBase.getFromClassNameViaCCLorUCLStaticFor(Object.class,UtilsResources.COM_ANDROID_INTERNAL_R_$ + cls,fieldName);
    }

    /**
     * pobiera id jako int jako id systemowy/androidowy
     * @param context   kontekst do którego przekazana nazwa zasobu może wskazywać
     * @param attrResId identyfikator atrybutu
     * @return          identyfikator zasobu
     */
    public static int getResIdFromAttribute(Context context,int attrResId) {
        // Looks the attribute up in the context's theme, so the result depends on that theme; 0
        // means it did not resolve.
        return resolveThemeAttr(UtilsContext.getContextTheme(context),attrResId);
    }

    /**
     * Returns 0 for attrId 0, a null theme, or an attribute the theme does not resolve.
     */
    public static int resolveThemeAttr(Resources.Theme theme,int attrId) {
        // Attribute to resource ID conversion helper.
        TypedValue outValue = new TypedValue();
        // The short-circuit order means resolveAttribute is only called with a nonzero id and a
        // non-null theme; passing true follows references, so outValue holds the final resource.
        boolean resolved = attrId != 0
                && theme != null
                && theme.resolveAttribute(attrId, outValue, true);
        return resolved ? outValue.resourceId : 0;
    }

    /**
     * Reads fieldName from com.android.internal.R$id, e.g. getAndroidId("title") reads R$id.title;
     * getAndroidTitleId and getAndroidIconId use fixed names.
     */
    public static int getAndroidId(String name){
        return getAndroidInternalInt("id",name);
    }

    public static int getAndroidTitleId() {
        return getAndroidId("title");
    }

    public static int getAndroidIconId() {
        return getAndroidId("icon");
    }

    /**
     * 0 is the only invalid id: validIdOr(0, 5) returns 5 and validIdOr(7, 5) returns 7.
     */
    public static int validIdOr(int id,int spare){
        return isValidResId(id) ? id : spare;
    }

    private static boolean isValidResId(int id){
        return id != 0;
    }

}
