/*
 * Host code: Android's package manager lists the <instrumentation> of the package's manifest
 * (queryInstrumentation), which the app reads to restart itself under it. Robolectric lists none.
 * This lists the manifest's instrumentation, targeting the package itself as its manifest says.
 */
package host;

import android.app.ApplicationPackageManager;
import android.content.pm.InstrumentationInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class HostShadowPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        List<InstrumentationInfo> found = new ArrayList<>();
        if (targetPackage == null || targetPackage.equals(packageName)) {
            try {
                for (String name : InstrumentedStart.manifestNames("instrumentation")) {
                    InstrumentationInfo info = new InstrumentationInfo();
                    info.name = name;
                    info.packageName = packageName;
                    info.targetPackage = packageName;
                    found.add(info);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return found;
    }
}
