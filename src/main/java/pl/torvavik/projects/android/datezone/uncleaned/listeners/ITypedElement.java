/*
 * Contract for a titled-actions provider that its host supplies with a parent view, settings and a
 * cookie string. Of these, only the parent view can be read back.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.view.ViewParent;

import pl.torvavik.os.android.adapters.actions.TitledActionsProvider;
import pl.torvavik.os.settings.ISettings;

public interface ITypedElement extends TitledActionsProvider {
    public void setParentView(ViewParent parentView);
    public ViewParent getParentView();
    public void setSettings(ISettings settings);
    public void setCookies(String cookies);
}
