/*
 * Shows the profile's basic info in a pager tab: an avatar next to the first intro lines, with the
 * remaining lines stacked below. Content is built only in onUpdateFragment, once the fragment is
 * attached and the profile from the arguments is ready or detached. bindData clears llContent and
 * builds a horizontal row holding the avatar container and a vertical column. It then splits the
 * info strings between that column and llContent. Finally it loads the avatar bitmap
 * asynchronously with Ion and scales it when it arrives.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.IdRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.torvavik.async.future.FutureCallback;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.ion.Ion;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;

/**
 * ProfileInfoFragment kontrolujący podstawowe informacje o użytkowniku
 */
public class ProfileInfoFragment extends NonUpdatablePagerFragment {

    private static final int introColumnCount = 2;
    /**
     * Set once per fragment instance, so every rebind gives the new avatar view the same generated
     * id.
     */
    @IdRes
    int avatarViewId = UtilsViewsBase.generateViewId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_tab_info_layout,container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
         super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    private void bindData(View rootView, UserProfile2 profile) {
        Context context = rootView.getContext();
        List<String> infoTBody = profile.getProfileInfoList();
        LinearLayout contentView = (LinearLayout) rootView.findViewById(R.id.llContent);
        contentView.removeAllViews();
        // The later info rows have no weight, so if llContent has spare height, weight 3 gives all
        // of it to this top row.
        LinearLayout.LayoutParams llC1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 3);
        LinearLayout llC1 = new LinearLayout(context);
        llC1.setLayoutParams(llC1Params);
        llC1.setOrientation(LinearLayout.HORIZONTAL );

        // llCol1Params goes to the avatar image inside llAvatar and llCol2Params to the text
        // column inside llC1. There llCol2 is the only weighted child, so it takes the width that
        // llAvatar leaves.
        LinearLayout.LayoutParams llCol1Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        llCol1Params.weight = 1.5f;
        LinearLayout.LayoutParams llCol2Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        llCol2Params.weight = 1.5f;
        llCol2Params.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout llCol2 = new LinearLayout(context);
        llCol2.setLayoutParams(llCol2Params);
        llCol2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout llAvatar = new LinearLayout(context);
        LinearLayout.LayoutParams ivllParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView ivAvatar = new ImageView(context);
        ivAvatar.setId(avatarViewId);
        ivAvatar.setLayoutParams(llCol1Params);
        // Padding is in raw pixels, 25 on each side of the image.
        ivAvatar.setPadding(25,25,25,25);
        // FIT_XY stretches the bitmap to the view bounds without keeping its aspect ratio.
        ivAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
        llAvatar.addView(ivAvatar);
        llAvatar.setLayoutParams(ivllParams);
        llC1.addView(llAvatar);
        llC1.addView(llCol2);
        contentView.addView(llC1);
        // i counts rows from 1. With getIntroCount() of 3, the first three strings go into the
        // column beside the avatar and the fourth onward go below the row in llContent.
        int i = 0;
        for(String element : infoTBody) {
            i++;
            View view = createTvFromElement(context,element, 20);
            if(i <= profile.getIntroCount()) {
                llCol2.addView(view);
            } else {
                contentView.addView(view);
            }
        }
        // Captured by the callback, which runs after bindData has returned.
        final ImageView ivFinalAvatar = ivAvatar;
        // The request starts here and finishes later in the callback, so the avatar stays empty
        // until the bitmap arrives.
        Ion.with(context)
                .load(profile.getUserAvatarSrc())
                // return a Bitmap instead of raw bytes
                 .asBitmap()
                // set a callback to get the bitmap result.
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // When loading fails, result is null and nothing is set. The exception e
                        // is not inspected.
                        if(ivFinalAvatar != null) {
                            if(result != null) {
                                // Scaled to 0.25 of the screen height before display.
                                Bitmap scaledBitmap = UtilsGraphics.scaleBitmapToPercentOfScreenHeight(context,result, 0.25f);
                                ivFinalAvatar.setImageBitmap(scaledBitmap);
                            }
                        }
                    }
                });
    }

    /**
     * Bolds the text before the first colon: "Height: 180" gets "Height" in bold. Text with no
     * colon, or with a colon at index 0, stays plain, and an empty string skips the check.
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
            // A null profile, or one that is neither ready nor detached, is skipped until a later
            // update.
            if (profile != null ? (profile.isReady() || profile.isDetached()) : false) {
                bindData(getView(), profile);
            }
        }
    }

    @Override
    public String onGetTitle(Context context) {
        // Tab title shown for the basic info.
        return context.getResources().getString(R.string.profile_info_fragment_title);
    }
}
