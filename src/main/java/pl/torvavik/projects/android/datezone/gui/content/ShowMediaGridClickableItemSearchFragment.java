/*
 * Media grid fragment for a single search, titled by its search id. The id set through setId and
 * the inherited was-seen flag are written to the saved state and read back in onViewStateRestored,
 * each before the superclass call, so both survive recreation.
 */
package pl.torvavik.projects.android.datezone.gui.content;

import android.content.Context;
import android.os.Bundle;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGridClickableItemFragment;

/**
 * extends {@link ShowMediaGridClickableItemFragment}
 */
public class ShowMediaGridClickableItemSearchFragment extends ShowMediaGridClickableItemFragment {

    private static final String WAS_SEEN_KEY = "was_seen";
    public static final String ID_KEY = "id";

    private int searchId;

    @Override
    public String onGetTitle(Context context) {
        // For example, id 7 gives the search_text string, a space, then 7; the result is null when
        // there is no context.
        return context!=null?
                context.getResources().
                        getString(R.string.search_text) + AsciiStrings.STRING_SPACE +
                        searchId:
                null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt(ID_KEY, searchId);
            outState.putBoolean(WAS_SEEN_KEY, wasAlreadySeen());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // With no saved bundle, both fields keep their current values. A bundle that lacks the
        // keys yields 0 and false.
        searchId = savedInstanceState != null ?
                savedInstanceState.getInt(ID_KEY) :
                searchId;
        setWasAlreadySeen(savedInstanceState != null ?
                savedInstanceState.getBoolean(WAS_SEEN_KEY) :
                wasAlreadySeen());
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Returns this, so the id can be set in the same expression that creates the fragment.
     */
    public ShowMediaGridClickableItemSearchFragment setId(int id){
        this.searchId = id;
        return this;
    }
}
