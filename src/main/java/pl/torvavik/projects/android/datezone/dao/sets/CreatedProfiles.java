/*
 * Keeps a static map from user name to profile object. getProfileForName reuses a cached profile
 * while it reports itself valid; otherwise it creates and names a new one by reflection, and in
 * both cases the result is stored back. The GalleryItem and ready variants build on that call. Two
 * helpers read a serialized profile from an Intent or a Bundle under PROFILE_ID_KEY.
 */
package pl.torvavik.projects.android.datezone.dao.sets;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

public class CreatedProfiles {
    public final static String PROFILE_ID_KEY = "profile_key";

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    public static class ProfileNotReadyException extends Exception {
        public ProfileNotReadyException(String userName) {
            super("Profile for given name:" + userName + " is not ready yet!");
        }
    }

    /**
     * Shared for the whole process, so the same instance is handed to every caller asking for the
     * same name.
     */
    private static Map<String, UserProfile2> _createdProfiles = new HashMap<>();


    @NonNull
    public static UserProfile2 getProfileForName(String userName, Class<UserProfile2> profileClass) throws Exception {
        UserProfile2 profile = _createdProfiles.get(userName);
        // create a new one if missing or no longer valid
        if (profile == null || !profile.isValid())
            profile = forName(userName, profileClass);

        // The profile is stored even when it came from the map, and a new profile replaces an
        // invalid one under the same name.
        _createdProfiles.put(userName, profile);
        return profile;
    }

    public static UserProfile2 forName(String userName, Class<UserProfile2> profileClass) throws Exception {
        // The class must be instantiable by UtilsReflections; any failure propagates as Exception.
        return UtilsReflections.instantiate(profileClass).setProfileName(userName);
    }


    public static UserProfile2 getProfileForName(GalleryItem clickedItem, Class<UserProfile2> profileClass) throws Exception {
        String userName = clickedItem.getUserName();
        String userId = clickedItem.getUserId();
        // Sets the id on the cached instance, so every holder of that name's profile sees the new
        // id.
        return getProfileForName(userName, profileClass).setId(userId);
    }

    public static UserProfile2 getReadyProfile(String userName, Class<UserProfile2> profileClass) throws Exception {

        UserProfile2 profile = getProfileForName(userName, profileClass);

        // The profile stays cached even when this throws, so a later call returns the same object
        // once it is ready.
        if (!profile.isReady()) {
            throw new ProfileNotReadyException(userName);
        }

        return profile;
    }

    @Nullable
    public static UserProfile2 getProfileFromIntent(Intent intent) {
        UserProfile2 profile;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Null when the key is missing; a value of another type under the key fails the cast
            // with ClassCastException.
            profile = (UserProfile2) bundle.getSerializable(CreatedProfiles.PROFILE_ID_KEY);
        } else {
            getLogger().warn("No profile in bundle!!!");
            profile = null;
        }
        return profile;
    }

    @Nullable
    public static UserProfile2 getProfileFromBundle(@Nullable Bundle bundle) {
        UserProfile2 profile;
        if (bundle != null) {
            // Same lookup as getProfileFromIntent, but taking the Bundle directly.
            profile = (UserProfile2) bundle.getSerializable(CreatedProfiles.PROFILE_ID_KEY);
        } else {
            getLogger().warn("No profile in bundle!!!");
            profile = null;
        }
        return profile;
    }
}
