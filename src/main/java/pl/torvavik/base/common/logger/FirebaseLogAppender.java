package pl.torvavik.base.common.logger;

import ch.qos.logback.classic.spi.ILoggingEvent;

import pl.torvavik.os.android.firebase.FirebaseCrashApp;

public class FirebaseLogAppender extends ch.qos.logback.core.b_2<ILoggingEvent> {

    @Override
    protected void append(ILoggingEvent eventObject) {
        // getMessage is the raw pattern, so {} placeholders reach Firebase unfilled. Null messages
        // are dropped.
        String message = eventObject.getMessage();
        if(message!=null) {
            FirebaseCrashApp.get().log(message);
        }
    }
}
