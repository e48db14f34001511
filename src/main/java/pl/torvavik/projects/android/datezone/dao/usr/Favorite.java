/*
 * Summary of one favourite profile: its name, avatar image source and the date it was added. The
 * constructor sets these three values once, and the UserProfileSummary getters return them
 * unchanged, since the class has no setters.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.os.users.profile.UserProfileSummary;

public class Favorite implements UserProfileSummary {

    /**
     * Public key strings; this class itself reads none of them.
     */
    public static final String FAVORITE_ARRAY_KEY = "favorite_array_key";
    public static final String FAVORITE_TYPE_KEY = "favorite_type_key";
    public static final String FAVORITE_USER_NAME_KEY = "favorite_user_name_key";
    public static final String FAVORITE_IMG_SRC_KEY = "favorite_user_img_src_key";
    public static final String FAVORITE_ADDED_DATE_KEY = "favorite_added_date_key";
    public static final String FAVORITE_USER_ID_KEY = "favorite_for_user_key";
    public static final String FAVORITE_DETAILS_KEY = "favorite_details_key";

    private String _profileName;
    private String _avatarImgSrc;
    private String _addedDate;

    @Override
    public String getProfileName() {
        return _profileName;
    }

    @Override
    public String getAvatarImgSrc() {
        return _avatarImgSrc;
    }

    @Override
    public String getAddedDate() {
        return _addedDate;
    }

    public Favorite(String profileName, String srcUrl, String addedDate) {
        _profileName=profileName;
        _avatarImgSrc =srcUrl;
        _addedDate=addedDate;
    }
}
