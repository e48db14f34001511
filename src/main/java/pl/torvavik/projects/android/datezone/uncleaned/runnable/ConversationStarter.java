/*
 * Runnable that opens the conversation screen for a user id. It gets the intent from
 * UtilsIntent.getCVIntent, adds an optional extra avatar URI under a key read by reflection, packs
 * the profile's data into the intent when a profile was given, and starts the activity. The
 * context is held strongly for as long as the runnable lives. setAdditionalAvatarUri affects only
 * runs that come after it.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.projects.android.common.dao.UserProfile2;

public class ConversationStarter implements Runnable
{
    private static Logger getLogger() { return DLogger.get().getRootLogger(); }
    private final UserProfile2 profile;
    private final String id;
    private final boolean asNewTask;
    private final Context context;
    private String additionalAvatarUri;

    /**
     * No profile is given here, so run adds no profile extras.
     */
    public ConversationStarter(Context context, String id, boolean asNewTask)
    {
        this(context,null,id,asNewTask);
    }

    public ConversationStarter(Context context, @NonNull UserProfile2 profile, boolean asNewTask)
    {
        // The profile must be non-null, since its id is read before the delegating constructor
        // runs.
        this(context,profile,profile.getId(),asNewTask);
    }

    public ConversationStarter(Context context, @Nullable UserProfile2 profile,@NonNull String id, boolean asNewTask)
	{
        this.context = context;
		this.profile = profile;
		this.id = id;
		this.asNewTask = asNewTask;
	}
	
	@Override
	public void run()
	{
        startConversationActivity(context,profile,id, asNewTask);
	}

    private void startConversationActivity(@NonNull Context context, @Nullable UserProfile2 profile, @NonNull String id, boolean asNewTask)
    {
        getLogger().debug("Creating new intent... ");
        Intent intent = UtilsIntent.getCVIntent(context,id, asNewTask);
        // The reflective key lookup runs only when a URI has been set.
        if(this.additionalAvatarUri != null) {
            // extra key is read from the conversation view class at runtime
            String ALTERNATIVE_AVATAR_URL_KEY = ReflectionsBase.getFromClassNameViaCCLorUCLStaticFor(String.class,
                    "pl.torvavik.projects.android.datezone.gui.user.content.mail.ConversationActivityMainView",
                    "ADDITIONAL_AVATAR_URI");
            intent.putExtra(ALTERNATIVE_AVATAR_URL_KEY, this.additionalAvatarUri);
        }
        getLogger().debug("Attaching intent with extras...");
        if (profile != null)
        {
            getLogger().debug("Attaching profile as extras...");
            profile.packProfileToIntent(intent);
        }
        getLogger().debug("Starting new intent...");
        // Starting from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK on the
        // intent.
        context.startActivity(intent);
    }

    public void setAdditionalAvatarUri(String additionalAvatarUri) {
        this.additionalAvatarUri = additionalAvatarUri;
    }
}
