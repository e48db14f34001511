package pl.torvavik.base.common.logger;

import ch.qos.logback.classic.spi.ILoggingEvent;

import pl.torvavik.os.android.firebase.FirebaseCrashApp;

public class FirebaseLogAppender extends ch.qos.logback.core.AppenderBase<ILoggingEvent> {

    @Override
    protected void append(ILoggingEvent eventObject) {
        // getFormattedMessage fills the {} placeholders before the text reaches Firebase. Null messages
        // are dropped.
        String message = eventObject.getFormattedMessage();
        if(message!=null) {
            FirebaseCrashApp.get().log(message);
        }
    }
}
