/*
 * Builds the earn page, where five themed buttons each open a multi-select dialog listing the ad
 * networks for one ad type: 5, 4, 2, 3 or 6. Closing a dialog passes the chosen networks under
 * "enabled_ad_list" to the wall fragment for that type. The host pager then switches to a matching
 * page or adds a new one. The sixth button is handed to
 * VirtualCurrencyIntegrationFragment.testRewardedVideo. The network ad controller behind the lists
 * is created lazily and kept on the fragment.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Set;

import pl.torvavik.base.android.arrays.ValueSet;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.preferences.ClickableMultiSelectPreference;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.fragments.walls.VirtualCurrencyWallFragment;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PagerHost;
import pl.torvavik.projects.android.datezone.uncleaned.settings.UtilsPref;

public class VirtualCurrencyEarnFragment extends VirtualCurrencyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.earn_vcurrency_fragment_layout,container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View rootView, Bundle savedInstanceBundle) {
        super.onGuardViewCreatedSuccess(rootView,savedInstanceBundle);
        // Every button is looked up null-tolerantly and skipped when absent; the themes alternate
        // between the secondary and primary colours.
        ThinButton btnBanner =rootView!=null?(ThinButton)rootView.findViewById(R.id.click_to_earn_banner_wall_ads):null;
        if (btnBanner!=null) {
            btnBanner.applyNonNullTheme(getSettings().getSecColor(),true);
            btnBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // A new preference is built on each click, so every dialog starts with the
                    // full network list selected again.
                    final ClickableMultiSelectPreference PrefNoteAlert =
                            getCommon(context,getSettings(),5);
                    // All five buttons open their dialog the same way and differ only in the ad
                    // type passed to getCommon.
                    PrefNoteAlert.onPublicClick(UtilsPref.instantiatePreferencesManager(
                            getActivity(),1234));
                }
            });
        }
        ThinButton btnInterstitial = rootView!=null?(ThinButton)rootView.findViewById(R.id.click_to_earn_ads_interstitial_wall):null;
        if (btnInterstitial!=null) {
            btnInterstitial.applyNonNullTheme(getSettings().getPrimColor(),true);
            btnInterstitial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    final ClickableMultiSelectPreference PrefNoteAlert =
                            getCommon(context,getSettings(),4);
                    PrefNoteAlert.onPublicClick(UtilsPref.instantiatePreferencesManager(
                            getActivity(),1234));
                }
            });
        }
        ThinButton btnVideo = rootView!=null?(ThinButton)rootView.findViewById(R.id.click_to_earn_ads_wall_video):null;
        if (btnVideo!=null) {
            btnVideo.applyNonNullTheme(getSettings().getSecColor(),true);
            btnVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    final ClickableMultiSelectPreference PrefNoteAlert =
                            getCommon(context,getSettings(),2);
                    PrefNoteAlert.onPublicClick(UtilsPref.instantiatePreferencesManager(
                            getActivity(),1234));
                }
            });
        }
        ThinButton btnRewarded = rootView!=null?(ThinButton)rootView.findViewById(R.id.click_to_earn_ads_wall_rewarded):null;
        if (btnRewarded!=null) {
            // The result of getContext is discarded; only the theme and click listener configure
            // this button.
            btnRewarded.getContext();
            btnRewarded.applyNonNullTheme(getSettings().getPrimColor(),true);
            btnRewarded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    final ClickableMultiSelectPreference PrefNoteAlert =
                            getCommon(context,getSettings(),3);
                    PrefNoteAlert.onPublicClick(UtilsPref.instantiatePreferencesManager(
                            getActivity(),1234));
                }
            });
        }
        ThinButton btnStartWall = rootView!=null?(ThinButton)rootView.findViewById(R.id.click_to_earn_ads_wall_walls):null;
        if (btnStartWall!=null) {
            btnStartWall.getContext();
            btnStartWall.applyNonNullTheme(getSettings().getSecColor(),true);
            btnStartWall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    final ClickableMultiSelectPreference PrefNoteAlert =
                            getCommon(context,getSettings(),6);
                    PrefNoteAlert.onPublicClick(UtilsPref.instantiatePreferencesManager(
                            getActivity(),1234));
                }
            });
        }
        ThinButton btnRewardedVideo = rootView!=null?(ThinButton)rootView.findViewById(R.id.click_to_earn_rewarded):null;
        if (btnRewardedVideo!=null) {
            btnRewardedVideo.applyNonNullTheme(getSettings().getSecColor(),true);
            // The rewarded-video button gets no dialog; its behaviour is set up entirely by the
            // integration fragment's helper with the flag false.
            VirtualCurrencyIntegrationFragment.testRewardedVideo(
                    getAsIActivity(),btnRewardedVideo,getFragmentSessionManager(),false);
        }
    }


    /**
     * pobierz preferencje listy
     * @param context
     * @param currentSettings
     * @param adsType
     * @return preferencje sieci reklamowych
     */
    private ClickableMultiSelectPreference getCommon(Context context,
                                                      ISettings currentSettings,
                                                      @INetworkAdController.AdType int adsType) {
        // The same array serves as the dialog's entries, entry values and initial selection, so
        // every listed network starts checked.
        String[] adList = getNetworkAdController().getNetworkList(adsType,currentSettings);
        final ClickableMultiSelectPreference voicePrefNoteAlert = new
                ClickableMultiSelectPreference(context);
        voicePrefNoteAlert.setDialogTitle(R.string.virtual_currency_select_desired_networks);
        ValueSet<String> selected = new ValueSet<String>();
        selected.addAll(ArraysManipulation.asListImpl(adList));
        // Non-persistent, so the selection is kept only on this preference object and not written
        // to stored preferences.
        voicePrefNoteAlert.setPersistent(false);
        voicePrefNoteAlert.setEntries(adList);
        voicePrefNoteAlert.setEntryValues(adList);
        voicePrefNoteAlert.setValues(selected);
        voicePrefNoteAlert.setSettings(currentSettings);
        voicePrefNoteAlert.setDialogListener(new ClickableMultiSelectPreference.
                OnDialog() {
            @Override
            public void onDialogClosed(Preference preference,
                                       Dialog dialog,
                                       Object newValue,
                                       boolean didValueChanged) {
                // The listener fires on every close, whether or not didValueChanged is true, and
                // always opens the wall for the same adsType.
                showFragment((ClickableMultiSelectPreference)preference,newValue,adsType);
            }
        });
        return voicePrefNoteAlert;
    }

    private void showFragment(ClickableMultiSelectPreference p,
                              Object newValue,
                              @INetworkAdController.AdType int adsType) {
        // Without a pager host nothing happens.
        PagerHost host = getIPagered();
        if (host!=null) {
            // Only a Set is accepted as the dialog result; anything else, including null, ends up
            // as an empty array from getAsStrings.
            Set<?> set = newValue!=null &&
                    Set.class.isAssignableFrom(newValue.getClass())? (Set<?>)newValue:null;
            Object [] array = set!=null ? set.toArray(): null;
            // If the selection contains the add_all string, all of the preference's entries are
            // sent instead of just the chosen items.
            String [] value = set!=null && set.contains(
                    p.getContext().getResources().getString(R.string.add_all))?
                    getAsStrings(p!=null?p.getEntries():null): getAsStrings(array);
            Bundle bundle = new Bundle();
            bundle.putStringArray("enabled_ad_list",value);
            // An ad type without a wall fragment is ignored.
            VirtualCurrencyFragment fragment =
                    VirtualCurrencyWallFragment.getFragmentForType(adsType);
            if (fragment!=null) {
                fragment.setArguments(bundle);
                // An existing page with the same title is reused; only when none is found is the
                // fragment added to the host.
                boolean success = host.gotoFirstFragmentByTitle(fragment);
                if (!success) {
                    host.addFragment(fragment,1,true);
                }
            }
        }
    }

    @Override
    public String onGetTitle(Context context) {
        return context!=null?
                context.getResources().getString(R.string.virtual_currency_account_earn_fragment_title):null;
    }

    /**
     * Converts the objects without appending an extra item.
     */
    private String[] getAsStrings(Object[] objects) {
        return getAsStrings(objects,null);
    }

    private String[] getAsStrings(Object[] objects, String addAll) {
        // The result has one slot more than the input for the optional addAll value. For example,
        // ["a","b"] with addAll null gives ["a","b",null], and with "x" gives ["a","b","x"]. A
        // null or empty input, or a first element that is not a String, gives an empty array.
        String [] string = objects!=null && isString(objects)? new String[objects.length+1]:new String[0];
        int i=0;
        // an empty result means there is nothing (or nothing textual) to copy
        if (string.length>0) {
            for (Object object:objects) {
                string[i++] = (String)object;
            }
        }
        // The i<string.length check stops an empty result from being written to.
        if (addAll!=null && i<string.length) {
            string[i] = addAll;
        }
        return string;
    }

    private boolean isString(Object[] array) {
        // The array's type is judged from its first element only.
        Object v0 = array!=null && array.length>0?array[0]:null;
        return v0!=null && String.class.isAssignableFrom(v0.getClass());
    }

    /**
     * This field caches the controller built by getNetworkAdController.
     */
    private INetworkAdController networkAdController;

    public INetworkAdController getNetworkAdController() {
        // The controller is created once per fragment, with a fresh LinearLayout from the current
        // activity and the argument 0.
        if (networkAdController ==null) {
            LinearLayout mAdV = new LinearLayout(getActivity());
            networkAdController = AdFactories.getNewAdController(mAdV,
                    getActivity(),0);
        }
        return networkAdController;
    }

}
