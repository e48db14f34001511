/*
 * Lists what the user is looking for in a pager tab, one TextView per string from the profile,
 * with the text before the first colon in bold. The layout is inflated empty. onUpdateFragment
 * loads the profile from the arguments and, once the fragment is attached and the profile is ready
 * or detached, bindData clears llContent and adds the rows in list order.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;

/**
 * ProfileLookingForFragment kontrolujący informacje na temat poszukiwań użytkownika
 */
public class ProfileLookingForFragment extends NonUpdatablePagerFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.profile_tab_lookingfor_layout,container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);

    }

    /**
     * Rebuilds all rows. An empty list leaves llContent empty, and profile must be non-null.
     */
    private void bindData(View rootView, UserProfile2 profile) {
        Context context = rootView.getContext();
        List<String> infoTBody = profile.getProfileLookingForList();
        LinearLayout contentView = (LinearLayout) rootView.findViewById(R.id.llContent);
        // Clearing first keeps repeated updates from appending duplicate rows.
        contentView.removeAllViews();
        int i = 0;
        for(String element : infoTBody) {
            i++;
            // Each row gets a 20-pixel margin on the left and right.
            View view = createTvFromElement(context,element, 20);
            contentView.addView(view);
        }
    }

    /**
     * "Age: 25-35" gets "Age" in bold. "Anyone" and ":x" stay plain because the colon index must
     * be greater than 0. An empty string skips indexOf.
     */
    private TextView createTvFromElement(Context context, String text,int marginRL) {
        LinearLayout.LayoutParams rowParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.rightMargin = marginRL;
        rowParams.leftMargin = marginRL;
        TextView tv = new TextView(context);
        SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
        if(!text.isEmpty() ? (text.indexOf(':') > 0) : false) {

            spannableText.setSpan(new StyleSpan(Typeface.BOLD),
                    0,
                    text.indexOf(':'),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spannableText);
        tv.setLayoutParams(rowParams);
        return tv;
    }
    @Override
    public void onUpdateFragment(boolean allOnAllowedToScreen, int foundInScreenAndAllowedToScreen) {
        // Binds only while isAttached() holds, because bindData uses the view returned by
        // getView().
        if(isAttached()) {
            UserProfile2 profile = CreatedProfiles.getProfileFromBundle(getArguments());
            // A null profile, or one that is neither ready nor detached, leaves the tab as it is.
            if(profile != null ? (profile.isReady() || profile.isDetached()) : false) {
                bindData(getView(),profile);
            }
        }
    }

    @Override
    public String onGetTitle(Context context) {
        // Tab title shown for the looking-for section.
        return context.getResources().getString(R.string.profile_looking_for_fragment_title);
    }
}
