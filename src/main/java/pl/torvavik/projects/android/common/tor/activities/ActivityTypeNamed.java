package pl.torvavik.projects.android.common.tor.activities;

import android.support.annotation.Keep;

import pl.torvavik.base.common.annotations.Searchable;

/**
 * Search strategy marking the static int fields that name an activity type: a field annotated
 * with {@code @Search(searchFor = ActivityTypeNamed.class)} gives its name to its value, as
 * {@link MoPubBaseActivity#getActivityTypeStr(int)} looks it up.
 */
@Keep
public interface ActivityTypeNamed extends Searchable {
}
