/*
 * Backup agent whose backup and restore callbacks only write one debug line with the runtime class
 * name through the root logger. Neither callback writes backup data, reads restore data or touches
 * newState.
 */
package pl.torvavik.os.android.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import ch.qos.logback.classic.Logger;

import java.io.IOException;

import pl.torvavik.base.common.logging.logger.DLogger;

public class BackupLogAgent extends BackupAgent {

    /**
     * Fetches the root logger on every call instead of keeping it in a field.
     */
    private static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }


    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        getRootLogger().debug( "{}:onBackup(ParcelFileDescriptor, BackupDataOutput, ParcelFileDescriptor)"
                , getClass().getName());
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        getRootLogger().debug( "{}:onRestore(BackupDataInput, int, ParcelFileDescriptor)"
                , getClass().getName());
    }
}
