/*
 * Holds the requested and denied permission name arrays, a weak link to settings and a user-result
 * flag, and reports itself as a boot component that is always initialized.
 */
package pl.torvavik.os.android.threads;

import java.lang.ref.WeakReference;

import pl.torvavik.os.settings.ISettings;

public class PermissionsInfo implements IOnBootComponent {
    private final String[] permissionNames;
    private final String[] deniedList;
    /**
     * Weak reference, so settings can be collected and getSettings then returns null.
     */
    private WeakReference<ISettings> settingsRef;

    private boolean fromUserResult;

    public boolean isFromResult() {
        return fromUserResult;
    }

    public ISettings getSettings() {
        return settingsRef != null ? settingsRef.get() : null;
    }

    public boolean hasSettings() {
        return getSettings() != null;
    }

    public PermissionsInfo(final String[] permissionNames, final String[] deniedList) {
        this.permissionNames = permissionNames;
        this.deniedList = deniedList;
    }

    /**
     * Always true, so the info counts as ready once built.
     */
    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public void onInitialized() {

    }

    /**
     * Returns this for chaining; passing null makes hasSettings false.
     */
    public PermissionsInfo setSettings(ISettings settings) {
        this.settingsRef = new WeakReference<>(settings);
        return this;
    }

    public PermissionsInfo setFromUserResultFlag(boolean result) {
        this.fromUserResult = result;
        return this;
    }
}
