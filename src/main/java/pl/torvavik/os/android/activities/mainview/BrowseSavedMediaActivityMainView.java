package pl.torvavik.os.android.activities.mainview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.activities.graphics.ShowImageDrawableActivity;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.FileBrowserView;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OnFileSelectedListener;

public class BrowseSavedMediaActivityMainView extends MainViewActivity implements OnFileSelectedListener {

    /**
     * Overrides method of super class and is executet onCreate on successfully validated
     *
     * @param savedInstanceState possibly saved instance
     */
    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);

        // The content view is set before the browser is added through getMainView() below.
        setContentView(new MainView(this));

        try {
            IUserVirtualDisc disc = getSessionManager().getCurrentUser().getVirtualDisc(this);
            String virtualDisc = disc.getVirtualDiscRoot().getPath();
            String userMediaDir = disc.getUserMediaDir().getPath();
            // The virtual disc root is the browser's only root entry; browsing then starts in the
            // user media folder inside it.
            FileBrowserView fileBrowserView = new FileBrowserView(this, new String[]{virtualDisc})
                    .setSettings(getSettings());
            getMainView().addToContentView(fileBrowserView);
            // The start path is set only after the browser has been added to the content view.
            fileBrowserView.setPath(userMediaDir);
            fileBrowserView.setOnFileSelectedListener(this);

        } catch (InstantiationException e) {
            // On failure only the trace is printed, so the screen stays as an empty MainView with
            // no browser or listener.
            e.printStackTrace();
        }
    }

    /**
     * Overrides method of super class and is executet onPause on successfully validated
     */
    @Override
    protected void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        // Runs on every validated pause, not only when the activity finishes.
        FileBrowserView.cleanup(this);
    }

    /**
     * Invoked when user select file in browser
     *
     * @param currentFolder folder of the selected file
     * @param name name of the selected file
     */
    @Override
    public void onSelected(String currentFolder, String name) {
        Intent intent = UtilsIntent.getFinishIntentWithAppCode(this, ShowImageDrawableActivity.class);
        // The folder and name are joined without a separator, so currentFolder must already end
        // with one, e.g. "/media/" + "a.jpg".
        intent.putExtra("filePath", currentFolder + name);
        startActivity(intent);
    }
}
