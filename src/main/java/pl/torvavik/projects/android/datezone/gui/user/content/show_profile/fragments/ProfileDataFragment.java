/*
 * Shows the profile's description under a header in a pager tab. onCreateView only inflates an
 * empty layout. The content is built in onUpdateFragment, which reads the profile from the
 * fragment arguments through CreatedProfiles. Once the fragment is attached and the profile is
 * ready or detached, bindData rebuilds llContent with a header TextView and a description
 * TextView.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;

/**
 * ProfileDataFragment wyświetlający opis z profilu użytkownika
 */
public class ProfileDataFragment extends NonUpdatablePagerFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.profile_tab_data_layout,container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);

    }

    /**
     * Rebuilds the tab from scratch. rootView must be the inflated layout that holds llContent,
     * and profile must be non-null, which onUpdateFragment checks.
     */
    private void bindData(View rootView, UserProfile2 profile) {
        Context context = rootView.getContext();
        String headerText = context.getResources().getString(R.string.profile_data_fragment_title);
        String descriptionText = profile.getDescription();
        LinearLayout contentView = (LinearLayout)rootView.findViewById(R.id.llContent);
        // Set to vertical in code so the header sits above the description whatever the layout
        // file says.
        contentView.setOrientation(LinearLayout.VERTICAL);
        // Clearing first keeps repeated onUpdateFragment calls from adding a second header and
        // description.
        contentView.removeAllViews();
        // The description has no weight, so if llContent has spare height, this weight of 3 gives
        // all of it to the header.
        LinearLayout.LayoutParams tvHeaderParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 3);

        TextView tvHeader = new TextView(context);
        tvHeader.setLayoutParams(tvHeaderParams);
        tvHeader.setText(headerText);
        LinearLayout.LayoutParams tvDescriptionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // topMargin is in raw pixels, not dp, so the gap changes with screen density.
        tvDescriptionParams.topMargin = 10;
        tvDescriptionParams.gravity = Gravity.CENTER_VERTICAL;
        TextView tvDescription = new TextView(context);
        tvDescription.setLayoutParams(tvDescriptionParams);
        tvDescription.setText(descriptionText);
        contentView.addView(tvHeader);
        contentView.addView(tvDescription);
    }

    /**
     * Builds a wrap-content TextView with equal left and right margins and bolds the text before
     * the first colon.
     */
    private TextView createTvFromElement(Context context,String text,int marginRL) {
        LinearLayout.LayoutParams rowParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.rightMargin = marginRL;
        rowParams.leftMargin = marginRL;
        TextView tv = new TextView(context);
        SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
        // An empty string skips indexOf. The colon must be past index 0: "Height: 180" bolds
        // "Height", while ":180" or "180" stay plain.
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
            // A null profile, or one that is neither ready nor detached, is skipped and the tab
            // keeps its last content until a later update.
            if(profile != null ? (profile.isReady() || profile.isDetached()) : false) {
                bindData(getView(),profile);
            }
        }
    }

    @Override
    public String onGetTitle(Context context) {
        // Uses the same string as the header in bindData, so the tab title and the header match.
        return context.getResources().getString(R.string.profile_data_fragment_title);
    }
}
