/*
 * Host code: Resources made with the public (AssetManager, DisplayMetrics, Configuration)
 * constructor take the system class loader to inflate drawables by class name. On Android that
 * loader holds the framework's classes; under Robolectric it is the JVM's, whose android classes
 * are not the ones the app runs with, so such a Resources (SuperContext's SuperResources) fails on
 * every framework drawable. This gives it the loader the app runs in, as Android's would.
 */
package host;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Resources.class)
public class HostShadowResources extends ShadowResources {

    @RealObject
    private Resources resources;

    @Implementation
    protected void __constructor__(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        Shadow.invokeConstructor(Resources.class, resources,
                ClassParameter.from(AssetManager.class, assets),
                ClassParameter.from(DisplayMetrics.class, metrics),
                ClassParameter.from(Configuration.class, config));
        ReflectionHelpers.setField(resources, "mClassLoader", HostShadowResources.class.getClassLoader());
    }
}
