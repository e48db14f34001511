package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.users.profile.UserProfileSummary;
import pl.torvavik.os.users.profile.UserFavorites;
import pl.torvavik.projects.android.common.dao.user.UserWebPart;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.VirtualFavoritesFile;

/**
 * Favorites of one type for one user, keyed by profile name. File names are built from the type,
 * so set the type before using any file method.
 */
public class Favorites<C extends UserProfileSummary> implements Serializable,UserFavorites<C> {

    private static final String FAVORITES_FILE_PREFIX = "fav";

    private static final String JSON_FILE_EXTENSION = "json";

    @IVirtualFavoritesFile.FavoriteType
    private String _favoritesType;
    private String _userId;
    /**
     * mapa ulubionych
     */
    Map<String, C> _favoritesMap;

    /**
     * rodzaj ulubionych
     * @return
     */
    @Override
    @IVirtualFavoritesFile.FavoriteType
    public String getFavoritesType() {
        return _favoritesType;
    }

    /**
     * userId
     * @param userId
     */
    @Override
    public void setUserId(String userId) {
        this._userId = userId;
    }

    /**
     * userId
     * @return
     */
    @Override
    public String getUserId() {
        return _userId;
    }

    /**
     * czy klasa ma userId
     * @return
     */
    @Override
    public boolean hasUserId(){
        String userId = getUserId();
        // "noWebIdSet" is the id mapFrom assigns when it imports from nothing, so it counts as no
        // user id, the same as null.
        return ( userId!=null && !userId.equals(UserWebPart.NO_WEB_ID_STRING) );
    }

    /**
     * mapa ulubionych
     * @return
     */
    @Override
    public Map<String, C> getFavorites() {
        // The map is created on first use, so this never returns null. The live map is returned,
        // and changes made by callers change this object.
        if(_favoritesMap == null){
            this._favoritesMap = new HashMap<>();
        }
        return _favoritesMap;
    }


    /**
     * Konstruktor ustawiajacy tylko typ ulubionych
     * @param favoritesDataType
     */
    public Favorites(@IVirtualFavoritesFile.FavoriteType String favoritesDataType) {
        this(null,favoritesDataType);
    }

    /**
     * konstruktor ustawiajacy typ i mape ulubionych
     * @param favorites
     * @param favoritesDataType
     */
    public Favorites(Map<String,C> favorites,@IVirtualFavoritesFile.FavoriteType String favoritesDataType) {
        this(favorites,favoritesDataType,null);
    }

    /**
     * setFavorites copies entries into the lazily created map, and a null map leaves it empty. The
     * caller's map is not kept, so later changes to it are not seen here.
     */
    public Favorites(Map<String,C> favorites,String favoritesDataType,String userId) {
        setFavoriteType(favoritesDataType);
        setFavorites(favorites);
        setUserId(userId);
    }

    /**
     * Always returns true. mapFrom uses this result as its own return value.
     */
    public boolean setFavoriteType(String favoriteType){
        this._favoritesType = favoriteType;
        return true;
    }



    /**
     * ustawianie mapy ulubionych
     * @param favorites
     */
    private void setFavorites(Map<String,C> favorites) {
        // Replaces the entries but keeps the map object. A null argument leaves the current
        // entries as they are rather than clearing them.
        Map<String,C> favoritesThis = getFavorites();
        if(favoritesThis!=null && favorites!=null){
            favoritesThis.clear();
            favoritesThis.putAll(favorites);
        }
    }


    /**
     * dodawanie map ulubionych
     * @param favorites
     */
    private void addFavorites(Map<String,C> favorites) {
        // Merges the maps: a name already present is overwritten by the incoming value.
        Map<String,C> favoritesThis = getFavorites();
        if(favoritesThis!=null && favorites!=null){
            favoritesThis.putAll(favorites);
        }
    }

    /**
     * zapisuje ulubione do folderu ulubionych jako plik
     *
     * @param context
     * @param user
     * @return czy zapisano
     * @throws InstantiationException
     */
    @Override
    public boolean saveInFavoritesDirAsFile(Context context, ISUser user) throws InstantiationException {
        // Success is read from the disc's state control error flag, not from the save call. With
        // no favorites dir nothing is written, and the result is still true unless an earlier
        // error is pending.
        IUserVirtualDisc virtualDisc = user.getVirtualDisc(context);
        IVirtualFavoritesFile fdir = virtualDisc.getFavoritesDir();
        String currentType = getFavoritesType();
        // This uses the "stc" name that importFromFavoritesDirFile reads, so it does not overwrite
        // the JSON file for a given type.
        String stName = makeName(currentType, VirtualFavoritesFile.SaveType.SAVE_TYPE_CLASS);
        if (fdir != null)
            fdir.saveFavoritesDataToFile(stName,
                    this, currentType);
        return !virtualDisc.getStateControl().hasError();
    }


    /**
     *  zapisuje ulubione do folderu ulubionych jako json plik
     *
     * @param context
     * @param user
     * @return czy zapisano
     * @throws InstantiationException
     * @throws JSONException
     */
    @Override
    public boolean saveInFavoritesDirAsJsonFile(Context context, ISUser user) throws InstantiationException, JSONException {
        IUserVirtualDisc virtualDisc = user.getVirtualDisc(context);
        IVirtualFavoritesFile fdir = virtualDisc.getFavoritesDir();
        String currentType = getFavoritesType();
        String stName = makeName(currentType, VirtualFavoritesFile.SaveType.SAVE_TYPE_JSON);
        // The JSON is built before the directory check, so a JSONException can be thrown even when
        // there is no favorites dir.
        String jsonString = getAsJSon();
        if (fdir != null){
            File dataFile = fdir.getFavoritesDataFile(stName,currentType);
            fdir.getStateControl().writeStringToFile(jsonString,dataFile);
        }
        return !virtualDisc.getStateControl().hasError();
    }

    /**
     * pobiera sciezke pliku ulubionych jako json
     *
     * @param context
     * @param user
     * @return
     * @throws InstantiationException
     */
    @Override
    public String getFromFavoritesDirJsonFileAsFilePath(Context context, ISUser user) throws InstantiationException {
        File file = getFromFavoritesDirJsonFileAsFile(context, user);
        return file!=null ? file.getPath() : null;
    }

    /**
     * nazwa pliku ulubionych
     * @param context
     * @param user
     * @return nazwa pliku ulubionych lub null
     */
    @Override
    public String tryGetJsonFileName(Context context, ISUser user){
        String result = null;
        try {
            File file = getFromFavoritesDirJsonFileAsFile(context, user);
            if(file!=null){
                result = file.getName();
            }
        } catch (InstantiationException e) {
            // The exception is swallowed here, and callers only see null.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * nazwa pliku ulubionych
     * @param context
     * @param user
     * @return nazwa pliku ulubionych
     * @throws InstantiationException
     */
    public String getJsonFileName(Context context, ISUser user) throws InstantiationException {
        File file = getFromFavoritesDirJsonFileAsFile(context, user);
        return file!=null ? file.getName() : null;
    }


    /**
     * zwraca obiekt pliku json ulubionych.
     *
     * @param context
     * @param user
     * @return
     * @throws InstantiationException
     */
    @Override
    public File getFromFavoritesDirJsonFileAsFile(Context context, ISUser user) throws InstantiationException {
        return getFromFavoritesDirJsonFileAs(File.class,context,user);
    }


    /**
     * zwraca stringa json ulubionych.
     *
     * @param context
     * @param user
     * @return
     * @throws InstantiationException
     */
    public String getFromFavoritesDirJsonFileAsString(Context context, ISUser user) throws InstantiationException {
        return getFromFavoritesDirJsonFileAs(String.class,context,user);
    }

    /**
     * zwraca ulubione przetworzone na wybrane.
     *
     * @param forType
     * @param context
     * @param user
     * @return
     * @throws InstantiationException
     */
    public <T> T getFromFavoritesDirJsonFileAs(Class<T> forType,Context context, ISUser user) throws InstantiationException {
        IUserVirtualDisc virtualDisc = user.getVirtualDisc(context);
        IVirtualFavoritesFile fdir = virtualDisc.getFavoritesDir();
        String currentType = getFavoritesType();
        String stName = makeName(currentType, VirtualFavoritesFile.SaveType.SAVE_TYPE_JSON);
        // Returns null when the user has no favorites dir.
        return fdir != null ?  fdir.readAs(forType,stName,currentType): null;
    }


    /**
     * pobiera ulubione z katalogu ulubionych z pliku ulubionych
     *
     * @param context
     * @param user
     * @return
     * @throws InstantiationException
     */
    @Override
    public boolean importFromFavoritesDirFile(Context context, ISUser user) throws InstantiationException {
        IUserVirtualDisc virtualDisc = user.getVirtualDisc(context);
        IVirtualFavoritesFile fdir = virtualDisc.getFavoritesDir();
        String currentType = getFavoritesType();
        // The "stc" name ends with the separator and has no extension; it is the name the
        // serialized-file save writes, not the JSON one.
        String stName = makeName(currentType, VirtualFavoritesFile.SaveType.SAVE_TYPE_CLASS);
        UserFavorites<C> favorites = fdir!=null ?
                fdir.getFavoritesDataByFileName(stName,currentType) : null;
        if(favorites!=null) {
            // The stored user id is replaced by the current user's web id before mapping.
            favorites.setUserId(user.getUserWebPart().getWebIdAsString());
        }
        // With setType false the current type is kept, and the result is always false whether or
        // not anything was loaded.
        return mapFrom(favorites,false);
    }

    /**
     * "stj" gives prefix, separator, type, separator, "json". "stc" gives the same without the
     * extension. Any other tag throws IllegalStateException.
     */
    private String makeName(String currentType, String asSerialized) {
        switch (asSerialized){
            case VirtualFavoritesFile.SaveType.SAVE_TYPE_JSON:
                return FAVORITES_FILE_PREFIX +
                AsciiStrings.STRING_PERIOD +
                        currentType +
                        AsciiStrings.STRING_PERIOD+
                        JSON_FILE_EXTENSION;
            case VirtualFavoritesFile.SaveType.SAVE_TYPE_CLASS:
                return FAVORITES_FILE_PREFIX +
                        AsciiStrings.STRING_PERIOD +
                        currentType +
                        AsciiStrings.STRING_PERIOD;
            default:throw new IllegalStateException("Unknown favorite save type to make name");
        }
    }

    /**
     * mapuje ulubione z ulubionych i ewentualnie ustala typ ulubionych
     * @param favoritesFrom
     * @param setType
     * @return
     */
    private boolean mapFrom(UserFavorites<C> favoritesFrom,boolean setType) {
        // When the source is null the entries stay unchanged and the user id becomes "noWebIdSet".
        // If setType is set, the type also becomes "unknownlist".
        setFavorites(favoritesFrom!=null ? favoritesFrom.getFavorites(): null);
        setUserId(favoritesFrom!=null ? favoritesFrom.getUserId(): UserWebPart.NO_WEB_ID_STRING);
        return setType && setFavoriteType(favoritesFrom!=null ? favoritesFrom.getFavoritesType(): IVirtualFavoritesFile.FavoriteType.UNKNOWN_DIR_NAME);
    }


    /**
     * dodaje do ulubionych instancje typu C
     * @param favorite
     * @return
     */
    protected C addToFavorite(C favorite) {
        C result = null;
        Map<String,C> favoritesMap = getFavorites();
        if(favoritesMap!=null){
            // Entries are keyed by profile name, so a repeated name replaces the earlier entry and
            // that entry is returned. A null favorite throws NullPointerException.
            result = favoritesMap.put(favorite.getProfileName(),favorite);
        }
        return result;
    }

    /**
     * dodaje do ulubionych obiekt typu C
     * @param profileName
     * @param avatarImgSrc
     * @param addedDate
     * @return
     */
    @Override
    public C addToFavorite(String profileName, String avatarImgSrc,String addedDate){
        // This cast is unchecked and erased at run time. A C that Favorite does not fit fails
        // later, where the value is used as C.
        return addToFavorite((C) new Favorite(profileName,avatarImgSrc,addedDate));
    }

    /**
     * usuwa z ulubionych dla danej nazwy (tz profilu) obiekt typu C
     *
     * @param profileName
     * @return
     */
    @Override
    public C removeFromFavorite(String profileName){
        C result = null;
        Map<String,C> favoritesMap = getFavorites();
        if(favoritesMap!=null){
            result = favoritesMap.remove(profileName);
        }
        return result;
    }


    /**
     * zwraca mape ulubionych jesli zawiera obiekt o danej nazwie, inaczej null
     *
     * @param profileName
     * @return
     */
    @Override
    public Map<String,C> getFavorite(String profileName) {
        // Returns the whole map rather than the matching entry, or null when no key equals
        // profileName. A null profileName never matches.
        Map<String,C> result = null;
        Map<String,C> favoritesMap = getFavorites();
        Set<Map.Entry<String,C>> entrySet = favoritesMap!=null ? favoritesMap.entrySet() : null;
        Iterator<Map.Entry<String,C>> it = entrySet!=null ? entrySet.iterator(): null;
        while (it!=null && it.hasNext()){
            Map.Entry<String,C> entry =  it.next();
            String key = entry!=null ? entry.getKey() : null;
            if(key!=null && key.equals(profileName)) {
                result = favoritesMap;
                break;
            }
        }
        return result;
    }

    /**
     * czy w ulubionych istnieje obiekt
     * @param profileName
     * @return
     */
    @Override
    public boolean isInFavorites(String profileName){
        return getFavorite(profileName)!=null;
    }


    /**
     * konwertuje favorites na przyjaciol
     * @return
     */
    @Override
    public List<IFriendElement> getAsFriendElementList(){
        // The map key is not used; the name comes from each value, and a null value throws
        // NullPointerException. The -2 online flag matches the one in fromDummy.
        List<IFriendElement> userFriends = new ArrayList<>();
        Map<String,C> map = getFavorites();
        Set<Map.Entry<String, C>> entrySet = map!=null ? map.entrySet() : null;
        if(entrySet!=null) {
            for (Map.Entry<String, C> entry : entrySet) {
                String key = entry.getKey();
                C value = entry.getValue();
                String avatarSrc = value.getAvatarImgSrc();
                String profileName = value.getProfileName();
                String addedDate = value.getAddedDate();
                IFriendElement friendEl = new FriendElement(avatarSrc,
                        profileName,
                        -2,
                        addedDate, null, null);
                friendEl.setOnlineFlag(-2);
                userFriends.add(friendEl);
            }
        }
        return userFriends;
    }

    /**
     * pobiera zastepczy obiekt ulubionego
     * @param context
     * @return
     */
    public static Favorite getDummy(Context context){
        String avatarImgSrc = "alert_draw";
        // This placeholder is shown when nothing is saved. The current time fills the added-date
        // argument.
        String profileName = context.getResources().getString(R.string.no_saved_friends_yet);
        String geoPos = UtilsTime.getNow_DDmmYYYY_HHmmSS();
        return new Favorite(profileName,avatarImgSrc,geoPos);
    }

    /**
     * pobiera  full dummy
     * @param context
     * @return
     */
    public static FriendElement fromDummy(Context context){
        Favorite info = getDummy(context);
        FriendElement friendInfo = new FriendElement(info.getAvatarImgSrc(),
                info.getProfileName(),
                -2,
                info.getAddedDate(),
                null,null);
        friendInfo.setOnlineFlag(-2);
        return friendInfo;
    }

    /**
     * czy pusty
     * @return
     */
    @Override
    public boolean isEmpty(){
        // This cannot throw on a fresh object, because getFavorites creates the map.
        return getFavorites().size()==0;
    }


    /**
     * exports to JSon
     * @return
     */
    public String getAsJSon() throws JSONException {
        return toJSon(this);
    }

    /**
     * importuje z jsona
     * @param jsonData
     */
    public void importFromJSonString(String jsonData) throws JSONException {
        // Parsing finishes before anything is changed, so a JSONException leaves this object as it
        // was. The type and user id are taken from the JSON.
        UserFavorites<C> favorites = fromJSon(jsonData);
        mapFrom(favorites,true);
    }


    /**
     * importuje z zapisanego jsona
     * @param context
     * @param user
     */
    public void importFromSavedJSonFile(Context context, ISUser user) throws JSONException, InstantiationException {
        String jsonDataString = getFromFavoritesDirJsonFileAsString(context, user);
        if(jsonDataString!=null) {
            // fromJSon always builds a Favorites, so this cast holds.
            Favorites<C> favorites = (Favorites<C>) fromJSon(jsonDataString);
            mapFrom(favorites, true);
        }
    }

    /**
     * zapisuje json file w folderze ulubionych
     * @param context
     * @param user
     * @param jsonFile
     */
    private void saveJsonFileInFavoriteDir(Context context, ISUser user,File jsonFile) throws InstantiationException, IOException {
        File toFavoritesPositionFile = getFromFavoritesDirJsonFileAsFile(context,user);
        UtilsFiles.copyFile(jsonFile,toFavoritesPositionFile);
    }


    /**
     * zapisuje plik json w folderze ulubionych i importuje z niego
     * @param toSave
     * @param context
     * @param user
     * @throws JSONException
     * @throws InstantiationException
     * @throws IOException
     */
    @Override
    public void saveAndImportFromSavedJSonFile(File toSave,Context context,ISUser user) throws JSONException, InstantiationException, IOException {
        // The file is copied first, so the import then reads the file just written to the
        // favorites location.
        saveJsonFileInFavoriteDir(context,user,toSave);
        importFromSavedJSonFile(context, user);
    }

    /**
     * Favorites to JSon
     * @param favorites
     * @param <C>
     * @return
     */
    public static<C extends UserProfileSummary> String toJSon(UserFavorites<C> favorites) throws JSONException {

        JSONObject jsonFavorite = new JSONObject();
        JSONObject jsonFavoriteData = new JSONObject();
        // Shape:
        // {"favorite_details_key":{"favorite_for_user_key":id,"favorite_type_key":type},"favorite_array_key":[{"favorite_user_name_key":..,"favorite_user_img_src_key":..,"favorite_added_date_key":..}]}.
        // org.json drops a key put with a null value, and fromJSon requires every key. A null id,
        // type or field therefore cannot be read back.
        jsonFavoriteData.put(Favorite.FAVORITE_USER_ID_KEY,favorites.getUserId());
        jsonFavoriteData.put(Favorite.FAVORITE_TYPE_KEY,favorites.getFavoritesType());
        jsonFavorite.put(Favorite.FAVORITE_DETAILS_KEY, jsonFavoriteData);
        JSONArray jsonFavoritesArr = new JSONArray();
        Map<String,C> favoritesMap = favorites.getFavorites();
        // Map keys are not written; fromJSon rebuilds them from each profile name.
        for(Map.Entry<String,C> pn:favoritesMap.entrySet()){
            JSONObject pnObj = new JSONObject();
            UserProfileSummary value = pn.getValue();
            pnObj.put(Favorite.FAVORITE_USER_NAME_KEY,value.getProfileName());
            pnObj.put(Favorite.FAVORITE_IMG_SRC_KEY,value.getAvatarImgSrc());
            pnObj.put(Favorite.FAVORITE_ADDED_DATE_KEY,value.getAddedDate());
            jsonFavoritesArr.put(pnObj);
        }
        jsonFavorite.put(Favorite.FAVORITE_ARRAY_KEY,jsonFavoritesArr);
        return jsonFavorite.toString();
    }

    /**
     * from JSon
     * @param jsonData
     * @param <C>
     * @return
     */
    public static<C extends UserProfileSummary> UserFavorites<C> fromJSon(String jsonData) throws JSONException {
        JSONObject jObj = new JSONObject(jsonData);
        JSONObject jsonFavoriteObj = jObj.getJSONObject(Favorite.FAVORITE_DETAILS_KEY);
        // getString throws JSONException when a key is missing, so every field is required.
        String userId = jsonFavoriteObj.getString(Favorite.FAVORITE_USER_ID_KEY);
        String favoriteType = jsonFavoriteObj.getString(Favorite.FAVORITE_TYPE_KEY);
        JSONArray jsonFavoritesArray = jObj.getJSONArray(Favorite.FAVORITE_ARRAY_KEY);
        Map<String,C> favoritesMap = new HashMap<>();
        for(int i=0;i<jsonFavoritesArray.length();i++){
            JSONObject favoriteObj = jsonFavoritesArray.getJSONObject(i);
            String profileName = favoriteObj.getString(Favorite.FAVORITE_USER_NAME_KEY);
            String imgSrc = favoriteObj.getString(Favorite.FAVORITE_IMG_SRC_KEY);
            String addedDate = favoriteObj.getString(Favorite.FAVORITE_ADDED_DATE_KEY);
            C favorite = (C) new Favorite(profileName,imgSrc,addedDate);
            // Entries with the same profile name collapse, and the last one in the array wins.
            favoritesMap.put(profileName,favorite);
        }
        return new Favorites<C>(favoritesMap,favoriteType,userId);
    }


}
