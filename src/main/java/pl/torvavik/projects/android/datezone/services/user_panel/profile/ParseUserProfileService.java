package pl.torvavik.projects.android.datezone.services.user_panel.profile;

import android.support.annotation.NonNull;

import pl.torvavik.base.android.services.BasedBinderSessionManagerBlockedService;
import pl.torvavik.os.managers.sessions.SM;

public class ParseUserProfileService extends BasedBinderSessionManagerBlockedService {

    @Override
    protected void doJob() {
        // Started by RequestParseUserProfileReceiver, not bound by the session manager: the
        // binder takes the app's session manager (and its settings) here.
        if (getSessionManager() == null) {
            getBinder().setSessionManager(SM.getDefaultNoThrow(), true);
        }
        // Parsing runs on its own thread, so doJob returns at once. UserProfileParser calls
        // doUnblock on this service when it finishes.
        new Thread(new UserProfileParser(this)).start();
    }

    @NonNull
    @Override
    public String getServiceName() {
        return "ParseUserProfileService";
    }

}
