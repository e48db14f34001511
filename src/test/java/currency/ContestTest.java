package currency;

import android.view.View;

import org.junit.Test;

import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.gui.user.content.contests.ArchivalContestFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.contests.CurrentContestFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.contests.NavContestFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.texts;

/** The contests page of the datezone home's drawer. */
public class ContestTest extends CurrencyPages {

    @Test
    public void currentContestChecksTheUsersCountAndFindsNoContestData() throws Exception {
        NavContestFragment nav = show(NavContestFragment.class);
        View root = home.getWindow().getDecorView();
        // the current contest first, the finished ones behind it
        assertEquals(2, nav.getPager().getAdapter().getCount());
        assertTrue(nav.getPager().getAsPagerFragmentAdapter().getItem(0) instanceof CurrentContestFragment);
        assertTrue(nav.getPager().getAsPagerFragmentAdapter().getItem(1) instanceof ArchivalContestFragment);
        String check = app.getString(R.string.send_invitation_contest_your_count_check_button_title);
        String noData = app.getString(R.string.send_invitation_contest_data_not_exist);
        click(root, check);
        // no contest data is held, so the user's count is not found; a second check replaces the
        // first answer
        click(root, check);
        List<String> texts = texts(root);
        assertEquals(texts.toString(), 1, texts.stream().filter(noData::equals).count());
    }
}
