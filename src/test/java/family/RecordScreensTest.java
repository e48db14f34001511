/*
 * Two tests start a watching service, IrunService or IrecService, with action 1, install GAME,
 * wait until notice 1010 names it and read the rows of the screen that notice opens. One test
 * builds RunRecordActivity from the notice's saved intent to count the dialogs shown across a
 * pause and resume. The last test publishes through IschService's binder and reads the rows of
 * notice 1060's screen.
 */
package family;

import android.content.Intent;
import android.app.Service;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.torvavik.os.android.google.irec.IrecService;
import pl.torvavik.os.android.google.irun.IrunService;
import pl.torvavik.os.android.google.irun.RunRecordActivity;
import pl.torvavik.os.android.google.isch.IschService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The record screens (RunRecordActivity, RecRecordActivity, SchRecordActivity; ConRecordActivity
 * in IconServiceTest), each opened by tapping its service's notice and listing that service's
 * records in a dialog.
 */
public class RecordScreensTest extends FamilyServices {

    private static final String GAME = "fun.rotator.v1";

    /** Starts the watching service with START and installs GAME; returns the rows of the notice's screen. */
    private List<String> installSeenBy(Class<? extends Service> watcher) throws Exception {
        startService(new Intent(app, watcher).putExtra("action_key", 1), watcher);
        install(GAME, false);
        // Both watchers note the install in notice 1010; the looper runs until its text names
        // GAME, for at most 3000 ms.
        assertTrue("install noted", idleUntil(() -> noticeText(1010) != null && noticeText(1010).contains(GAME), 3000));
        return recordRows(notice(1010));
    }

    @Test
    public void runRecordScreenListsTheInstallNotOpened() throws Exception {
        List<String> rows = installSeenBy(IrunService.class);
        assertEquals(1, rows.size());
        // A row is a time as two-digit hours, minutes and seconds followed directly by the package
        // and " disconnected", for example 12:34:56fun.rotator.v1 disconnected.
        assertTrue(rows.get(0), rows.get(0).matches("\\d\\d:\\d\\d:\\d\\d" + GAME + " disconnected"));
    }

    @Test
    public void runRecordScreenShowsItsDialogOnceAfterAResume() throws Exception {
        startService(new Intent(app, IrunService.class).putExtra("action_key", 1), IrunService.class);
        install(GAME, false);
        assertTrue("install noted", idleUntil(() -> notice(1010) != null, 3000));
        Intent intent = shadowOf(notice(1010).contentIntent).getSavedIntent();
        ActivityController<RunRecordActivity> screen = Robolectric.buildActivity(RunRecordActivity.class, intent).setup();
        // The number of dialogs shown once the screen is set up; the pause and resume below must
        // not add one.
        int shown = ShadowDialog.getShownDialogs().size();
        screen.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void recRecordScreenListsTheInstallNotOpened() throws Exception {
        List<String> rows = installSeenBy(IrecService.class);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("\\d\\d:\\d\\d:\\d\\d" + GAME + " disconnected"));
    }

    @Test
    public void schRecordScreenListsEachPublishing() throws Exception {
        IschService service = Robolectric.buildService(IschService.class).create().get();
        IschService.IIschService isch = IschService.Stub.asInterface(service.onBind(new Intent()));
        isch.publishProperty("fa.key", "value-1");
        // The empty key is refused, yet it still gets a row: with an empty key that row is " not
        // published", hence the two spaces after the comma below.
        isch.publishProperty("", "refused");
        assertEquals("[fa.key published,  not published]", recordRows(notice(1060)).toString());
    }
}
