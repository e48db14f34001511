/*
 * AsyncTaskLoader typed to Cursor. Its background load returns null without querying anything, so
 * every result it delivers is null.
 */
package pl.torvavik.projects.android.datezone.uncleaned.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

public class CursorDataLoader extends AsyncTaskLoader<Cursor> {
    public CursorDataLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return null;
    }
}
