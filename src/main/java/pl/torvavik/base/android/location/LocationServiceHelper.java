/*
 * Names the framework's location manager interface and its Stub class, and loads that interface
 * reflectively by name, so callers need no compile-time reference to it.
 */
package pl.torvavik.base.android.location;

import android.os.IInterface;
import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.reflections.UtilsReflections;

@Keep
public class LocationServiceHelper {
  @Keep
  public static final String INTERFACE_android_location_ILocationManager =
          "android.location.ILocationManager",
          CLASS_android_location_ILocationManager_Stub =
                  INTERFACE_android_location_ILocationManager + "$Stub";
  @Keep
  public static final String LOCATION_SERVICE_NAME = "location";

  @Keep
  public static Class<IInterface> getILocationManager() {
    Class
            iLocManagerClass =
            UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(INTERFACE_android_location_ILocationManager);
    return (iLocManagerClass);
  }
}
