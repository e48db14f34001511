/*
 * Grid fragment showing profiles for one rank: the id given through setId is appended to the rank
 * text in the title. The id and the seen flag are saved with the instance state and read back when
 * the view state is restored.
 */
package pl.torvavik.projects.android.datezone.gui.ranks;

import android.content.Context;
import android.os.Bundle;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGridClickableItemFragment;

public class ShowRankProfilesGridClickableItemSearchFragment extends ShowMediaGridClickableItemFragment {

    private final static String WAS_SEEN_BUNDLE_KEY = "was_seen";

    public static final String ID_BUNDLE_KEY = "id";

    private int rankId;

    @Override
    public String onGetTitle(Context context) {
        return (context != null)
                ? (context.getResources().getString(R.string.rank_text)
                    + AsciiStrings.STRING_SPACE + rankId) : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are written before super so they go into the same bundle the framework
        // saves.
        if (outState != null) {
            outState.putInt(ID_BUNDLE_KEY, rankId);
            outState.putBoolean(WAS_SEEN_BUNDLE_KEY, wasAlreadySeen());

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Without saved state the current values are kept; for example, setId(5) with no bundle
        // gives the title rank text, a space, then 5.
        rankId = (savedInstanceState != null) ?
                savedInstanceState.getInt(ID_BUNDLE_KEY) : rankId;
        setWasAlreadySeen((savedInstanceState != null) ?
                savedInstanceState.getBoolean(WAS_SEEN_BUNDLE_KEY) : wasAlreadySeen());
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Returns this for chaining; if never called the id stays 0.
     */
    public ShowRankProfilesGridClickableItemSearchFragment setId(int id) {
        this.rankId = id;
        return this;
    }
}
