package currency;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.R;
import pl.torvavik.os.android.preferences.ClickableMultiSelectPreference;
import pl.torvavik.os.android.preferences.activities.VirtualCurrencyAccountPreferenceActivity;
import pl.torvavik.os.android.preferences.fragments.ECoinsAccountPreferenceFragment;
import pl.torvavik.projects.android.datezone.dao.usr.Packet;
import pl.torvavik.projects.android.datezone.fragments.NavMyVirtualCurrencyFragment;
import pl.torvavik.projects.android.datezone.fragments.VirtualCurrencyAboutFragment;
import pl.torvavik.projects.android.datezone.fragments.VirtualCurrencyDisableAdsFragment;
import pl.torvavik.projects.android.datezone.fragments.VirtualCurrencyEarnFragment;
import pl.torvavik.projects.android.datezone.fragments.VirtualCurrencyExchangeFragment;
import pl.torvavik.projects.android.datezone.fragments.VirtualCurrencyIntegrationFragment;
import pl.torvavik.projects.android.datezone.fragments.VirtualCurrencyRegisteredEventsFragment;
import pl.torvavik.projects.android.datezone.fragments.walls.AdsBannerWallFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.UtilsPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.texts;
import static smsfree.AppStart.idleUntil;

/**
 * The virtual-currency pages of the datezone home's drawer: the account's registered
 * events from the client service, the exchange of its eCoins balance for a code, binding, ad
 * switches and the ad walls (the ad network is a stand-in).
 */
public class VirtualCurrencyTest extends CurrencyPages {

    /**
     * The packet the exchange page offers at that rate, as the remote config's exchange list
     * (packet_enabled_4exchange) would name it: the remote-config stand-in holds no values and
     * nothing in the tree hands the list to Packet.setExchangeRatesPrices.
     */
    private static void exchangeable(int packet, float rate) throws Exception {
        java.lang.reflect.Method rates = Class.forName(Packet.class.getName() + "$Exchange")
                .getDeclaredMethod("setExchangeRatesFloat", Map.class);
        rates.setAccessible(true);
        rates.invoke(null, Map.of(packet, rate));
    }

    /** Redeems the exchange page's packet and confirms with Generate; the dialog's texts. */
    private List<String> redeem(View root, boolean generate) throws Exception {
        click(root, app.getString(R.string.redeem_text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView());
        if (generate) {
            click(dialog.getWindow().getDecorView(), app.getString(R.string.generate_text));
            idleUntil(() -> !dialog.isShowing(), 10000);
        }
        return shown;
    }

    @Test
    public void accountsEventsAreListedAndItsBalanceExchangedForACode() throws Exception {
        String vc = register("secret1");
        // an ad click the rewards server registered for the account
        servers.api.recordEvent(new JSONObject().put("s", "ads_displays").put("user_id", vc).put("amount", "5")
                .put("tstamp_post", String.valueOf(System.currentTimeMillis() / 1000L)));
        servers.api.account(vc).coins = 500;
        exchangeable(311, 300f);
        openHome();
        savedAccount(vc, "secret1", "app.example", "v2", 0);
        NavMyVirtualCurrencyFragment nav = show(NavMyVirtualCurrencyFragment.class);
        View root = home.getWindow().getDecorView();
        // with the account set, Earn comes first and About last
        assertTrue(nav.getPager().getAsPagerFragmentAdapter().getItem(0) instanceof VirtualCurrencyEarnFragment);

        turnTo(nav, VirtualCurrencyRegisteredEventsFragment.class);
        root.findViewById(R.id.btGetRegisteredEvents).performClick();
        assertTrue(idleUntil(() -> texts(root).contains("5 DZ"), 10000));
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.containsAll(List.of("ads_displays", "5", "C")));

        turnTo(nav, VirtualCurrencyExchangeFragment.class);
        redeem(root, true);
        // the packet's 300 eCoins went to a code issued for it, the balance left is shown
        assertEquals(200, servers.api.account(vc).coins);
        texts = texts(root);
        assertTrue(texts.toString(), texts.contains("200"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("CB_")));
        assertTrue(barShows(root, app.getString(R.string.code_generate4d_and_added_to_table)));
    }

    @Test
    public void anAccountWhosePasswordHasAmpersandAndEqualsListsItsEvents() throws Exception {
        // the sign-up screen posts the password URL-encoded, as the server reads it
        String vc = register(URLEncoder.encode("p&ss=w0rd", "UTF-8"));
        servers.api.recordEvent(new JSONObject().put("s", "ads_displays").put("user_id", vc).put("amount", "5")
                .put("tstamp_post", String.valueOf(System.currentTimeMillis() / 1000L)));
        openHome();
        savedAccount(vc, "p&ss=w0rd", "app.example", "v2", 0);
        NavMyVirtualCurrencyFragment nav = show(NavMyVirtualCurrencyFragment.class);
        View root = home.getWindow().getDecorView();
        turnTo(nav, VirtualCurrencyRegisteredEventsFragment.class);
        root.findViewById(R.id.btGetRegisteredEvents).performClick();
        assertTrue(idleUntil(() -> texts(root).contains("5 DZ"), 10000));
    }

    @Test
    public void anAccountNotSetIsOfferedBindingItsEventsRefusedUntilTheAccountScreenBindsIt() throws Exception {
        openHome();
        NavMyVirtualCurrencyFragment nav = show(NavMyVirtualCurrencyFragment.class);
        View root = home.getWindow().getDecorView();
        // without an account, About and Integration come first
        assertTrue(nav.getPager().getAsPagerFragmentAdapter().getItem(0) instanceof VirtualCurrencyAboutFragment);

        turnTo(nav, VirtualCurrencyIntegrationFragment.class);
        // creating an account opens the eCoins site's registration
        root.findViewById(R.id.btCreateVCurrencyAccount).performClick();
        assertEquals("https://ecoins.space/index.php?a=register", shadowOf(app).getNextStartedActivity().getDataString());
        root.findViewById(R.id.btHasAlreadyVCurrencyAccount).performClick();
        View bind = root.findViewById(R.id.btBindVCurrencyAccount);
        assertTrue(bind.isEnabled());
        bind.performClick();
        // binding opens the eCoins account screen, the account waiting in bind mode
        Intent accountScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(VirtualCurrencyAccountPreferenceActivity.class.getName(), accountScreen.getComponent().getClassName());
        assertEquals(ECoinsAccountPreferenceFragment.class.getName(), accountScreen.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        assertTrue(account().isInBindMode());

        turnTo(nav, VirtualCurrencyDisableAdsFragment.class);
        assertTrue(root.findViewById(R.id.disable_ads_account_not_set).isShown());
        assertFalse(root.findViewById(R.id.cb_disable_ads).isEnabled());
        assertFalse(root.findViewById(R.id.cb_disable_ads_in_pro).isEnabled());

        turnTo(nav, VirtualCurrencyRegisteredEventsFragment.class);
        View get = root.findViewById(R.id.btGetRegisteredEvents);
        get.performClick();
        // the client service knows no such account: the table keeps its header, no total
        assertTrue(idleUntil(get::isEnabled, 10000));
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.action_text)));
        assertFalse(texts.toString(), texts.contains(app.getString(R.string.total_amount_text)));
        assertTrue(barShows(root, app.getString(R.string.no_user_set_text)));

        // the account screen binding opened takes the account's login and password: the account
        // is set, and its events are listed
        String vc = register("secret1");
        servers.api.recordEvent(new JSONObject().put("s", "ads_displays").put("user_id", vc).put("amount", "5")
                .put("tstamp_post", String.valueOf(System.currentTimeMillis() / 1000L)));
        Activity settings = Robolectric.buildActivity(VirtualCurrencyAccountPreferenceActivity.class, accountScreen).setup().get();
        for (Fragment f : settings.getFragmentManager().getFragments()) {
            if (f instanceof ECoinsAccountPreferenceFragment) {
                ((EditTextPreference) ((ECoinsAccountPreferenceFragment) f).findPreference(app.getString(R.string.ecoins_account_user_data_login_key))).setText(vc);
                ((EditTextPreference) ((ECoinsAccountPreferenceFragment) f).findPreference(app.getString(R.string.ecoins_account_user_data_password_key))).setText("secret1");
            }
        }
        assertEquals(vc, account().getUserName());
        get.performClick();
        assertTrue(idleUntil(() -> texts(root).contains("5 DZ"), 10000));
        assertTrue(texts(root).toString(), texts(root).contains("ads_displays"));
    }

    @Test
    public void exchangeIsRefusedOutsideTheSupportedDomainAndBelowThePacketsPrice() throws Exception {
        String vc = register("secret1");
        exchangeable(311, 300f);
        openHome();
        savedAccount(vc, "secret1", "other.example", "v1", 0);
        NavMyVirtualCurrencyFragment nav = show(NavMyVirtualCurrencyFragment.class);
        View root = home.getWindow().getDecorView();
        turnTo(nav, VirtualCurrencyExchangeFragment.class);
        // an account of another domain gets the refusal and no Generate
        List<String> dialog = redeem(root, false);
        assertTrue(dialog.toString(), dialog.contains(app.getString(R.string.error_virtual_currency_domain_not_supported_text)));
        assertFalse(dialog.toString(), dialog.contains(app.getString(R.string.generate_text)));
        ShadowDialog.getLatestDialog().dismiss();

        // on the supported domain the client service refuses a balance below the packet's price
        savedAccount(vc, "secret1", "app.example", "v2", 0);
        redeem(root, true);
        assertTrue(idleUntil(() -> texts(root).contains("0"), 10000));
        assertEquals(0, servers.api.account(vc).coins);
        assertFalse(texts(root).stream().anyMatch(t -> t.startsWith("CB_")));
        assertTrue(barShows(root, app.getString(R.string.transaction_rejected_insufficient_balance)));
    }

    @Test
    public void disablingAdsWaitsForTheAccountsNextTier() throws Exception {
        String vc = register("secret1");
        openHome();
        savedAccount(vc, "secret1", "app.example", "v2", 1);
        NavMyVirtualCurrencyFragment nav = show(NavMyVirtualCurrencyFragment.class);
        View root = home.getWindow().getDecorView();
        turnTo(nav, VirtualCurrencyDisableAdsFragment.class);
        // the green tier shows what is missing and keeps the ad switch off
        assertTrue(root.findViewById(R.id.disable_ads_level_not_reached_set).isShown());
        assertFalse(root.findViewById(R.id.cb_disable_ads).isEnabled());
        CheckBox inPro = (CheckBox) root.findViewById(R.id.cb_disable_ads_in_pro);
        assertTrue(inPro.isEnabled());
        inPro.performClick();
        // the choice is kept in the account's saved data
        assertTrue(account().isForceAdWithPacketValid());
        assertTrue(pl.torvavik.base.android.data.UserAccountAccess.getUserVirtualCurrencyUserSavedData(app,
                user.getBaseData().getId()).isForceAdWithPacketValid());
    }

    /** A network picker like the earn page's, but kept under a key: it opens with the selection stored before. */
    @Test
    public void aPickerKeptUnderAKeyOpensWithItsStoredSelection() throws Exception {
        openHome();
        PreferenceManager manager = UtilsPref.instantiatePreferencesManager(home, 1234);
        manager.getSharedPreferences().edit().putStringSet("earn_networks", Set.of("admob")).commit();
        ClickableMultiSelectPreference picker = networksPicker(home);
        picker.setKey("earn_networks");
        picker.onPublicClick(manager);
        assertEquals(Set.of("admob"), picker.getValues());
    }

    /** A picker opened on a settings screen: the screen's end dismisses its dialog. */
    @Test
    public void aPickersDialogEndsWithTheScreenItOpenedOn() throws Exception {
        openHome();
        Intent intent = new Intent(home, VirtualCurrencyAccountPreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ECoinsAccountPreferenceFragment.class.getName());
        ActivityController<VirtualCurrencyAccountPreferenceActivity> screen = Robolectric.buildActivity(VirtualCurrencyAccountPreferenceActivity.class, intent).setup();
        ClickableMultiSelectPreference picker = networksPicker(screen.get());
        for (Fragment f : screen.get().getFragmentManager().getFragments()) {
            if (f instanceof ECoinsAccountPreferenceFragment) picker.onPublicClick(((ECoinsAccountPreferenceFragment) f).getPreferenceManager());
        }
        Dialog dialog = picker.getDialog();
        assertTrue(dialog.isShowing());
        screen.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }

    /** The picker's Invert hands the inverted selection to its change listener, which can refuse it. */
    @Test
    public void aPickersInvertGoesThroughItsChangeListener() throws Exception {
        openHome();
        ClickableMultiSelectPreference picker = networksPicker(home);
        picker.setPersistent(false);
        picker.setValues(Set.of("admob"));
        List<Object> offered = new java.util.ArrayList<>();
        picker.setOnPreferenceChangeListener((p, values) -> {
            offered.add(values);
            return false;
        });
        picker.onPublicClick(UtilsPref.instantiatePreferencesManager(home, 1234));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        idleUntil(() -> false, 300);
        assertEquals(List.of(Set.of("mopub")), offered);
        assertEquals(Set.of("admob"), picker.getValues());
    }

    @Test
    public void earnOpensTheChosenWallAndTheStandInVideoGrantsNothing() throws Exception {
        String vc = register("secret1");
        openHome();
        savedAccount(vc, "secret1", "app.example", "v2", 0);
        NavMyVirtualCurrencyFragment nav = show(NavMyVirtualCurrencyFragment.class);
        View root = home.getWindow().getDecorView();
        turnTo(nav, VirtualCurrencyEarnFragment.class);
        root.findViewById(R.id.click_to_earn_banner_wall_ads).performClick();
        android.app.AlertDialog networks = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        networks.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> false, 500);
        // the banner wall opens as a new page: its intro and its remove button, the stand-in's
        // banner unfilled
        assertTrue(nav.getCurrentPagerFragment() instanceof AdsBannerWallFragment);
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.containsAll(List.of(app.getString(R.string.browse_banners), app.getString(R.string.remove_view))));
        int pages = nav.getPager().getAdapter().getCount();
        click(root, app.getString(R.string.remove_view));
        idleUntil(() -> nav.getPager().getAdapter().getCount() < pages, 2000);
        assertEquals(pages - 1, nav.getPager().getAdapter().getCount());

        turnTo(nav, VirtualCurrencyEarnFragment.class);
        View rewarded = root.findViewById(R.id.click_to_earn_rewarded);
        rewarded.performClick();
        idleUntil(() -> false, 500);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(texts(error.getWindow().getDecorView()).contains(app.getString(R.string.video_request_error_dialog_title)));
        assertTrue(rewarded.isEnabled());
        assertEquals(0, account().getCount("videoWatched"));
    }

    /** A picker of the two ad networks, as the earn page's. */
    private static ClickableMultiSelectPreference networksPicker(Context context) {
        ClickableMultiSelectPreference picker = new ClickableMultiSelectPreference(context);
        picker.setEntries(new String[]{"mopub", "admob"});
        picker.setEntryValues(new String[]{"mopub", "admob"});
        return picker;
    }
}
