/*
 * Binds to TestService in the caller's own package and, once connected, calls the stub's getter
 * and then its setter. It unbinds in the finally block, so the connection is released even when a
 * call throws. Nothing is bound when the context yields no package name.
 */
package pl.torvavik.projects.android.common.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.os.android.activities.UtilsComponentName;

public class ServiceBindingTest {

    public static void test(final Context context){
        String cName = UtilsContext.getContextPackageName(context);
        if(cName!=null) {

            UtilsServices.bindAutoCreate(context, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    TestService.ITestService iStub = TestService.TestServiceStub.asInterface(service);
                    try {
                        // The returned string is discarded; the call only exercises the round
                        // trip.
                        iStub.getString();
                        iStub.setString("CLIENT HELLO");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Passes this same connection object that was bound, so the unbind matches
                        // the binding.
                        UtilsServices.unbind(context, this);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d("AIT/D",name.getClassName());
                }
            }, UtilsComponentName.getContextComponentNameFullOrNull(context, TestService.class.getName()));
        }
    }

}
