/*
 * Pager page for the running contest, whose content is built in code inside a vertical
 * ScrolledView: a title, a label and a button. Pressing the button looks up the current user in a
 * contest list. It then shows either that user's contest id after a prefix or a not-found text in
 * a new TextView. That TextView always carries the same view id, so each press hands replaceOrAdd
 * a view with one fixed id. getContestData parses contest text from a file, and getUserData
 * matches the user against the resulting entries.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.contests;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.views.UtilViews;
import pl.torvavik.base.android.views.ScrolledView;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.BaseData;

/**
 * Dla zawodów w toku
 */

public class CurrentContestFragment  extends PagerFragment
{

    public CurrentContestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // container must be non-null here; the page stays empty until onGuardViewCreatedSuccess
        // fills it.
        return new ScrolledView(container.getContext());
    }

    /**
     * Generated once when the class loads and shared by every instance, so every result view gets
     * the same id.
     */
    private  static final int dataViewId = UtilViews.generateViewId();

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        // Nothing is built when view is null. Otherwise view is cast to the ScrolledView from
        // onCreateView, and the cast fails for any other view type.
        if(view!=null) {
            final ScrolledView sw = (ScrolledView)view;
            sw.setContentOrientation(LinearLayout.VERTICAL);
            sw.getContentView().setPadding(20,20,20,20);

                TextView contestTitle = new TextView(sw.getContext());
                LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lpTitle.topMargin= 20;
                contestTitle.setLayoutParams(lpTitle);
                contestTitle.setText(R.string.send_invitation_contest_title);
                sw.addToContentView(contestTitle);


                TextView contestInvitation = new TextView(sw.getContext());
                contestInvitation.setText(R.string.send_invitation_contest_your_count_title);
                sw.addToContentView(contestInvitation);

                ThinButton checkData = new ThinButton(sw.getContext());
                checkData.setPadding(5,0,5,0);
                LayoutParams lp =  new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.topMargin=20;
                lp.leftMargin=20;
                checkData.setLayoutParams(lp);
                checkData.setText(R.string.send_invitation_contest_your_count_check_button_title);
                // The button background comes from copy(...) on the primary color in the settings,
                // made for this context.
                checkData.setBackground(getSettings().getPrimColor().copy(sw.getContext()));
                checkData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = view.getContext();
                        ISUser currentUser = getFragmentSessionManager().getCurrentUser();
                        List<ISUser> contestData = new ArrayList<>();
                        File f = null;
                        // The contest list is read only when the file is set and exists. Otherwise
                        // it stays empty and getUserData returns the not-exist text.
                        if(f!=null && f.exists())  contestData = getContestData(f);
                        // Both strings are loaded from the clicked view's context.
                        String dataTet = getUserData(currentUser,
                                                contestData,
                                                context.getResources().getString(R.string.send_invitation_contest_data_not_exist),
                                                context.getResources().getString(R.string.send_invitation_contest_data_count));
                        TextView dataView = new TextView(context);
                        LayoutParams lp =  new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.topMargin=20;
                        lp.leftMargin=20;
                        dataView.setLayoutParams(lp);
                        dataView.setText(dataTet);
                        dataView.setId(dataViewId);
                        sw.replaceOrAdd(dataView);
                    }
                });
            sw.addToContentView(checkData);

        }
    }

    /**
     * Returns prepend, a semicolon, a space and the id of the first contest user that matches;
     * e.g. prepend "Count" and id 42 give "Count; 42". The contest login is lower-cased; it is
     * compared with the user's login ignoring case, or with user.toString(). An empty list or no match
     * returns string.
     */
    private String getUserData(ISUser user, List<ISUser> contestUsers, String string, String prepend) {
        for(ISUser u: contestUsers) {
            String loginU = u.getBaseData().getLogin().toLowerCase();
            String login = user.getBaseData().getLogin();
            if(loginU.equalsIgnoreCase(login) || loginU.equals(user.toString())) {
               return prepend + AsciiStrings.STRING_SEMICOLON + AsciiStrings.STRING_SPACE + String.valueOf(u.getBaseData().getId());
            }
        }
        return string;
    }

    /**
     * Reads the whole file, splits it into chunks at '{' and splits each chunk around the id and
     * count markers. An IOException is printed, and the list built so far is returned.
     */
    private List<ISUser> getContestData(File f) {
        String data;
        List<ISUser> contestUsers = new ArrayList<>();
        try {
            data = UtilsFiles.readFromFile(f);
            if(data !=null) {
                String[] dataUsers =  UtilsManipulation.splitUsingIndex(data, '{');
                if(dataUsers.length>0) {
                    for(String d: dataUsers) {
                        // Each chunk must contain the id marker, or [1] throws an
                        // ArrayIndexOutOfBoundsException, which is not caught here. For the chunk
                        // "id":"42","count":"3"} this yields 42","count":"3"}, and the next split
                        // gives 42 and 3"}.
                        String id = d.split("\"id\":\"")[1];
                        String[] interestsCount = id.split("\",\"count\":\"");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contestUsers;
    }

    public static <L extends ILock, C extends IContainer<C>> BaseData<L, C> get(Class<? extends C> cClass) {
        return new BaseData<L,C>((C)null) {
        };
    }

    /**
     * Get title for navigation
     *
     * @return title
     */
    @Override
    public String onGetTitle(Context context) {
        // Returns null without a context.
        return (context!=null) ? context.getResources().
                getString(R.string.current_contest_fragment_title) : null;
    }
}
