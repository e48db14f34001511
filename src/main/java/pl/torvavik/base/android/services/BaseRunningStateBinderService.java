/*
 * A service base whose onBind creates a new RunningServiceBaseBinder around this service on each
 * bind and returns it wrapped in a proxy. The proxy's initializer attaches the local binder as its
 * interface, under the local binder's descriptor.
 */
package pl.torvavik.base.android.services;

import android.content.Intent;

import pl.torvavik.base.android.services.binders.IRunningServiceBinder;
import pl.torvavik.base.android.services.binders.RunningServiceBaseBinder;
import pl.torvavik.base.android.services.binders.RunningServiceBaseBinderProxy;

public abstract class BaseRunningStateBinderService extends BaseService {
    @Override
    public IRunningServiceBinder onBind(Intent intent) {
        RunningServiceBaseBinder localImpl =  new RunningServiceBaseBinder(this) {

        };
        return new RunningServiceBaseBinderProxy(localImpl) {
            {
                attachInterface(localImpl, localImpl.getInterfaceDescriptor());
            }
        };
    }
}
