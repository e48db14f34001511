package pl.torvavik.base.android.applications.specialized;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

@Keep
public interface IInstrumentedApp<I> {
    @Keep
    void onCreateWithInstrumentation(I instrumentation);

    @Keep
    void onCreateWithoutInstrumentation();

    @Keep
    void onContextAttachWithInstrumentation(Context base, I instrumentation);

    @Keep
    void onContextAttachWithoutInstrumentation(Context base);

    @Keep
    void  setFromInstrumentation(I instrumentation);

    @Keep
    boolean isIInstrumentation();

    @Keep
    I getIInstrumentation();

    @Keep
    void onBootCompleteReceived(Context context, Intent intent, boolean mainAppInitialized);

    @Keep
    boolean onPostCreate(boolean app_code_deinitialized);

    @Keep
    String[] getAllowedActivityCreationClassesDuringErrorHandling();
}
