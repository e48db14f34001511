/*
 * Base for the ad wall fragments. It inflates the subclass's layout, fills the adContent layout
 * with an intro header and ads from a network ad controller, and appends a holder for a downloaded
 * link banner to the root's first child. onCreateView, onGuardViewCreatedSuccess and onGetTitle
 * are final, so subclasses supply only four values through abstract hooks: layout, intro text,
 * title and ad type. The ad controller is kept in a field across view recreation and is released
 * only in onDestroy. getFragmentForType maps an ad type number to the matching subclass.
 */
package pl.torvavik.projects.android.datezone.fragments.walls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.common.R;
import pl.torvavik.ion.Ion;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.web.activities.WebViewActivity;
import pl.torvavik.os.android.web.WebLink;
import pl.torvavik.os.android.web.WebLinkClient;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.fragments.INetworkAdController;
import pl.torvavik.projects.android.datezone.fragments.VirtualCurrencyFragment;

public abstract class VirtualCurrencyWallFragment
        extends VirtualCurrencyFragment {


    /**
     * Inflates without attaching to the container, which leaves attachment to the fragment
     * framework. Later steps cast into this layout, so it must hold a LinearLayout with id
     * adContent and have a ViewGroup as the root's first child.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected abstract int getLayoutResId();

    /**
     * Find ad container, add header, ads and the rest of the content
     */
    @Override
    public final void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.adContent);
        // Each step appends with addView, so the header sits above the ads. addRest adds to the
        // root's first child instead, and addRemoveFragment runs last, on the ad layout.
        addHeader(ll, getIntroResId());
        showAds(ll, getActivity(), getAdType());
        addRest(view, getVirtualCurrencyAccount(), getSettings());
        addRemoveFragment(ll, getSettings());
    }

    /**
     * String resource shown as the header text above the ads.
     */
    protected abstract int getIntroResId();

    /**
     * Get and show ad
     * <p>
     *
     * @param uiContent     linear layout host
     * @param activity      owner activity
     * @param activity_type activity type
     */
    protected void showAds(LinearLayout uiContent,
                           Activity activity,
                           @INetworkAdController.AdType int activity_type) {
        String[] enabledAds;
        // Without fragment arguments, the ad factory gets an empty enabled list.
        Bundle b = getArguments();
        if (b != null) {
            enabledAds = b.getStringArray(ENABLED_AD_LIST_KEY);
        } else {
            enabledAds = new String[0];
        }
        // A controller that survived a recreated view is reused and shown in the new layout. A new
        // one is built only on first use or after it was destroyed, and it gets the current user's
        // location before show().
        if (adController == null || adController.isDestroyed()) {
            adController = AdFactories.
                    getNewAdController(uiContent, activity, activity_type, enabledAds);

            adController.setLocation(getFragmentSessionManager()
                    .getCurrentUser().getLocationSettings().getLocation()
            );
            adController.show();
        } else {
            adController.show(uiContent);
        }
    }

    /**
     * Show fragment header
     *
     * @param uiContent host layout
     * @param resID     res id
     */
    protected void addHeader(LinearLayout uiContent, int resID) {

        Context context = uiContent.getContext();
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // These margins are plain pixels and are not scaled by screen density.
        lp.bottomMargin = 10;
        lp.leftMargin = 10;
        tv.setLayoutParams(lp);
        tv.setText(context.getResources().getString(resID));
        uiContent.addView(tv);
    }

    /**
     * Created lazily by showAds and released in onDestroy. onDestroyView leaves it alone, so it
     * outlives the view.
     */
    private INetworkAdController adController;

    /**
     * Arguments key for the String array of ad names handed to the ad factory.
     */
    public static final String ENABLED_AD_LIST_KEY = "enabled_ad_list";

    @Override
    public void onDestroy() {
        // Nulling the field makes the next showAds build a fresh controller.
        if (adController != null) {
            adController.destroy();
            adController = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds a vertical holder with a hidden call-to-action text and appends it to the root's
     * first child at once. It fills the holder only when the web link client reports a usable
     * link. view must be a ViewGroup whose child 0 is also a ViewGroup.
     */
    protected static void addRest(final View view, IVirtualCurrencyAccount mAccount, final ISettings settings) {

        //add install apps text and a downloaded web link banner
        LinearLayout.LayoutParams lpHolder =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        final ViewGroup root = (ViewGroup) view;
        final LinearLayout llBannerHolder = new LinearLayout(view.getContext());
        lpHolder.topMargin = 10;
        llBannerHolder.setOrientation(LinearLayout.VERTICAL);
        llBannerHolder.setGravity(Gravity.CENTER);
        llBannerHolder.setPadding(10, 10, 10, 10);

        final TextView installAppsGameText = new TextView(view.getContext());

        LinearLayout.LayoutParams lpInstallAppGameText = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lpInstallAppGameText.bottomMargin = 10;
        lpInstallAppGameText.leftMargin = 10;
        installAppsGameText.setLayoutParams(lpInstallAppGameText);
        installAppsGameText.setText(view.getContext().getResources()
                .getString(R.string.cta_install_app_banners));
        // Stays hidden unless a valid link arrives, so the caption never shows without a banner
        // under it.
        installAppsGameText.setVisibility(View.GONE);
        llBannerHolder.addView(installAppsGameText);

        WebLinkClient webLinksClient = new WebLinkClient(view.getContext(), settings);

        webLinksClient.downloadLink(
                new WebLinkClient.WebLinkCallback() {
                    @Override
                    public void onWebLinkParsed(final WebLink wl) {

                        // The banner is built only for a non-null, valid link, and only while the
                        // view still has a context when the callback runs.
                        if (wl != null &&
                                wl.isValid() &&
                                view.getContext() != null) {

                            installAppsGameText.setVisibility(View.VISIBLE);
                            ImageView installAppImage =
                                    new ImageView(view.getContext());
                            DisplayMetrics dm =
                                    UtilsGraphics.getDisplayMetrics(view.getContext());
                            // The link's own size is used as given. Otherwise a density-scaled
                            // default applies: for example, density 2.0 gives 640 by 100 pixels.
                            LinearLayout.LayoutParams lpInstallAppLogo =
                                    new LinearLayout.LayoutParams(
                                            Math.round(wl.hasWidth() ?
                                                    wl.getWidth() : 320f * dm.density
                                            ),
                                            Math.round(wl.hasHeight() ?
                                                    wl.getHeight() : 50f * dm.density
                                            )
                                    );
                            lpInstallAppLogo.topMargin = 10;
                            installAppImage.setLayoutParams(lpInstallAppLogo);
                            installAppImage.setScaleType(ImageView.ScaleType.FIT_XY);

                            // A tap opens WebViewActivity with no extras, so the link itself is
                            // not passed on.
                            installAppImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Context context = v.getContext();
                                    Intent showBarAds = new Intent(context, WebViewActivity.class);
                                    context.startActivity(showBarAds);
                                }
                            });
                            // The image from the link's resource is loaded into the view through
                            // Ion, and FIT_XY stretches it to the size set above.
                            Ion.with(view.getContext()).
                                    load(wl.getRes()).
                                    withBitmap().
                                    intoImageView(installAppImage);
                            llBannerHolder.addView(installAppImage);
                        }
                    }
                }, "pl", "1"
        );
        // The holder is added right away, before any link arrives, so it is in place even if the
        // callback rejects the link.
        ViewGroup mainParent = (ViewGroup) root.getChildAt(0);
        mainParent.addView(llBannerHolder);
    }

    @Override
    public final String onGetTitle(Context context) {
        // Returns null when there is no context; otherwise returns the subclass's title string.
        return context != null ?
                context.getResources().getString(getFragmentTitleResId()) :
                null;
    }

    /**
     * Maps 2, 3, 4, 5 and 6 to the subclass whose getAdType returns the same number. Any other
     * value yields null, so callers must check the result.
     */
    public static VirtualCurrencyFragment getFragmentForType(int typeActivity) {
        VirtualCurrencyWallFragment f;
        switch (typeActivity) {
            case 2:
                f = new VideoWallFragment();
                break;
            case 6:
                f = new WallsWallFragment();
                break;
            case 3:
                f = new RewardedWallFragment();
                break;
            case 4:
                f = new AdsInterstitialWallFragment();
                break;
            case 5:
                f = new AdsBannerWallFragment();
                break;
            default:
                f = null;
                break;
        }
        return f;
    }

    /**
     * Get ad type
     *
     * @return int ad type {@link INetworkAdController}
     */
    protected abstract int getAdType();

    /**
     * String resource returned by onGetTitle.
     */
    protected abstract int getFragmentTitleResId();
}
