/*
 * Component factory the platform can use to create the app's Application, activities, services,
 * receivers and providers. Every override hands the work straight to AppComponentFactory, so
 * components are built exactly as they would be without a custom factory. Subclasses can override
 * any of these methods to step into creation using the class name, the class loader and, where
 * given, the launching Intent. AppComponentFactory exists only from API level 28, which the P
 * annotations reflect, and the platform builds the factory through its public no-argument
 * constructor.
 */
package pl.torvavik.base.android.instrumentations.cmpfactory;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppComponentFactory;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;

/**
 * base package components factory
 */
@Keep
@RequiresApi(api = Build.VERSION_CODES.P)
@TargetApi(Build.VERSION_CODES.P)
public class BaseComponentsFactory extends AppComponentFactory {

    /**
     * default constructor
     */
    @Keep
    public BaseComponentsFactory() {

    }

    /**
     * The default loads className through cl and calls its no-argument constructor; the other
     * overrides below delegate the same way.
     */
    @Keep
    @Override
    public Application instantiateApplication(ClassLoader cl, String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return super.instantiateApplication(cl, className);
    }

    @Keep
    @Override
    public BroadcastReceiver instantiateReceiver(ClassLoader cl, String className, Intent intent) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return super.instantiateReceiver(cl, className, intent);
    }

    @Keep
    @Override
    public Service instantiateService(ClassLoader cl, String className, Intent intent) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return super.instantiateService(cl, className, intent);
    }

    @Keep
    @Override
    public ContentProvider instantiateProvider(ClassLoader cl, String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return super.instantiateProvider(cl, className);
    }

    @Keep
    @Override
    public Activity instantiateActivity(ClassLoader cl, String className, Intent intent) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return super.instantiateActivity(cl, className, intent);
    }
}
