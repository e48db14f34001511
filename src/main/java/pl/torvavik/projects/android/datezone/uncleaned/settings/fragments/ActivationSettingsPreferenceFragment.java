/*
 * Builds the account and packet activation settings screen: it loads preferences from XML, adds
 * purchase entries, and wires the packet list, unlock-code field and activate button so their
 * enabled states follow the shared-preference values held in selectedPacket and unlockCode.
 * Pressing activate locks the controls through check() and hands the packet map, code and device
 * id to the settings object, which reports back through onActivationDone. That method routes
 * packet 200 to the application activation and every other result to the user activation.
 * afterCheck then shows the server result, and the validate methods mark valid packets and switch
 * feature summaries to activated. The change listener is bound on resume and unbound on pause, and
 * actDefault unbinds it while editing preferences and binds it again at the end.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.android.network.UtilsNetwork;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.NoDefaultSpinner;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.android.widgets.menu.SubMenuProvider;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.adapters.ActivationAdapter;
import pl.torvavik.os.android.handlers.ErrorMessageHandler;
import pl.torvavik.os.android.payments.paypal.IPaymentCallbacks;
import pl.torvavik.os.android.payments.paypal.PayPalCheckout;
import pl.torvavik.os.android.payments.paypal.PayPalInstance;
import pl.torvavik.os.android.payments.paypal.PayPalPaymentCallbacks;
import pl.torvavik.os.android.preferences.IntListPreference;
import pl.torvavik.os.managers.sessions.IPacket;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.message.MessageManager.TextMessage;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.os.settings.device.AndroidBaseDevice;
import pl.torvavik.os.settings.device.IDevice;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.dao.usr.Packet;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.IOnActivate;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.IFragmentCallbacks;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * preference fragment aktywacji konta i pakietow
 */
public class ActivationSettingsPreferenceFragment extends
		SessionPreferenceFragment implements IOnActivate,IFragmentCallbacks {



	public static final int ACTIVATION_REQUEST_CODE = 1;

	/**
	 * Unlock code mirrored from shared preferences by the change listener; while it is null or
	 * empty, actDefault keeps the activate button disabled, and it is reset to null when the
	 * packet choice returns to 0.
	 */
	private String unlockCode=null;	 
	private CharSequence activateButtonKey=null;
	private Preference activateButtonPreference = null;
	/**
	 * Login of the current user, read in onGuardCreateSuccess; it is the default device id for
	 * activation and the user field of each activation event sent here.
	 */
	private String userLogin=null;
	
	/**
	 * unlockCodeKey and unlockCodePrefKey hold the same string resource: the first finds the
	 * preference, the second is compared in the change listener.
	 */
	private String unlockCodeKey=null;
	private String packetListKey=null;
	private EditTextPreference unlockCodePreference = null;
	private IntListPreference packetListPreference = null;
	
	/**
	 * Feature preferences from the limit categories; setDefaultNotActivated gives each a
	 * not-activated summary and a help link, and the validate methods later change only the
	 * summaries of activated ones.
	 */
	private Preference mailPreference = null;
	private Preference accountingPreference = null;
	private Preference saveSearchPreference = null;
	private Preference advertsPreference = null;
	private Preference emojiPreference = null;
	private Preference saveContentPreference = null;
	/**
	 * Created on the first "my packets" menu click and reused afterwards; dismissed on pause.
	 */
	private ExtendedDialog packetsDialog;
	/**
	 * Packet id chosen in the list, read as an int, with 0 meaning none; 200 switches the activate
	 * listener to the application activation path.
	 */
	@IPacket.PacketType 
	private int selectedPacket;
	private String unlockCodePrefKey;
	

	
	/**
	 * listener klikniecia buttona aktywacji
	 */
	private Preference.OnPreferenceClickListener activateClickListener = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Locks the list, code field and button and shows the checking title before the
			// request, so the button cannot be pressed again until actDefault re-enables it on a
			// later preference change.
			check();
			// Default case: the activation is tied to the user's login and checked against the
			// user's own activation map.
			String deviceId = userLogin;
			Map<Integer, ? extends IPacket> activationMap = getCurrentUser().getActivation().getActivationMap();
			// Packet 200 is an application activation: it is keyed to the device id and uses the
			// application's map instead. Any other id, for example 310, keeps the login and the
			// user map.
			switch (selectedPacket) {
			case 200:
				deviceId = UtilsNetwork.getDeviceId(getActivity());
				IActivation<IDevice> appActivationViaLicense = getSettings().getApplicationSafe().getAppActivation();
				activationMap = appActivationViaLicense.getActivationMap();
				break;
			}
			// The fragment is passed as the IOnActivate callback, so the result returns through
			// onActivationDone.
			getSettings().activateUserPacket(ActivationSettingsPreferenceFragment.this,activationMap, selectedPacket, unlockCode,deviceId);
			// The event carries the packet name from Packet.toString and the same device id used
			// for the request.
			getEventsInterface(getSettings().getContext()).sendActivationEvent("ActivationRequest",Packet.toString(selectedPacket), deviceId);

			return true;
		}
	};

	private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener=new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Only the unlock-code key and the packet-list key change fields here; any other key
			// still reaches actDefault, which recomputes the enabled states.
			if (key !=null && key.equals(unlockCodePrefKey)) {
				unlockCode = sharedPreferences.getString(key, "");} else
			if (key !=null && key.equals(packetListKey)) {
				// Going back to 0 (no packet) also clears the typed code, so actDefault disables
				// the button and resets the code field.
				selectedPacket=sharedPreferences.getInt(key, 0);
				if(selectedPacket==0)unlockCode=null;
			}
			// actDefault unbinds this listener before it edits preferences, such as setText(null)
			// on the code field, and binds it again at the end.
			actDefault(getSettings());
		}
	};
	@Override
	public void onGuardCreateSuccess(Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
		// Read before anything else, because the click listeners and events set up below use it.
		userLogin = getCurrentUser().getBaseData().getLogin();
	    // The categories and preferences looked up below by key must all exist in this XML; each
	    // result is used without a null check.
	    addPreferencesFromResource(R.xml.activation_prefrence);

	    // Purchase entry created disabled, so its dialog listener does not run while it stays
	    // disabled.
	    Preference bcb = new Preference(getActivity());
		bcb.setEnabled(false);
        bcb.setTitle(getString(R.string.buy_package_preference_title));
        bcb.setSummary(getString(R.string.buy_package_preference_summary));
        bcb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Each click builds a new dialog asking for a payment method; a choice in its
                // spinner builds the matching guide under that spinner.
                ExtendedDialog extendedDialog = ExtendedDialog.createThemedDialog(preference.getContext(), getSessionManager(), getString(R.string.buy_package_dialog_title));

                NoDefaultSpinner s = extendedDialog.addSpinner(new String[]{"SMS", "PayPal", "BitPay"}, getString(R.string.buy_package_select_payment_method_text));

                s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Positions in the method spinner; they must stay in step with the order of
                    // the array passed to addSpinner: SMS 0, PayPal 1, BitPay 2.
                    public static final int PAYMENT_PAYPAL = 1;
                    public static final int PAYMENT_BITPAY = 2;
                    public static final int PAYMENT_SMS = 0;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // parent is the spinner created by addSpinner, so the cast holds; its item
                        // adapter is passed on to the chosen guide.
                        NoDefaultSpinner nds = ((NoDefaultSpinner) parent);
                        SpinnerAdapter orgAdapter = nds.getAsISSinnerItemAdapter();
                        switch (position) {
                            case PAYMENT_SMS:
                               createSMSGuide(parent, orgAdapter, getSessionManager());
                                break;
                            case PAYMENT_PAYPAL:
                                createPayPalGuide(parent, orgAdapter, getSessionManager());
                                break;
                            case PAYMENT_BITPAY:
                                createBitPayGuide(parent, orgAdapter, getSessionManager());
                                break;
                        }
                    }

                    private void createSMSGuide(AdapterView<?> adapterView, SpinnerAdapter orgAdapter, ISessionManager sessionManager) {
                    }

                    private void createPayPalGuide(final AdapterView<?> adapterView, SpinnerAdapter orgAdapter, ISessionManager sessionManager) {
						// The method spinner is disabled while a guide is shown; the guide's
						// onNothingSelected re-enables it and clears its selection.
						adapterView.setEnabled(false);
                        final RelativeLayout relativeLayout = new RelativeLayout(adapterView.getContext());
                        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Anchors the guide below the method spinner by that spinner's view id.
                        layout.addRule(RelativeLayout.BELOW, adapterView.getId());
                        relativeLayout.setLayoutParams(layout);
                        // The package spinner lists the same Packet entries as the activation
                        // list.
                        SpinnerItemAdapter<BaseSpinnerItem> adapterForStringsArray = SpinnerItemAdapter.getAdapterForBaseItemArray(adapterView.getContext(), Packet.getEntries());
                        final NoDefaultSpinner spinner = new NoDefaultSpinner(adapterView.getContext());
                        spinner.setAdapter(adapterForStringsArray);
                        spinner.setPrompt(getString(R.string.buy_package_dialog_select_package_prompt));
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                               // The chosen package's text becomes the payment item description;
                               // the remaining payment arguments are fixed literals.
                               BaseSpinnerItem baseSpinnerItem = (BaseSpinnerItem) spinner.getAsISSinnerItemAdapter().getSpinnerItems().get(position);
                               String text = baseSpinnerItem.getItemText();
								// The guide layout goes both to the payment call and to the shared
								// paymentCallbacks, whose handlers post UI work through it.
								PayPalInstance.createPayment("payments@seller.example", "PLN", "1", 1, "0.23", text, relativeLayout,paymentCallbacks);
								((PayPalPaymentCallbacks)paymentCallbacks).setParentView(relativeLayout);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                // Removes the guide: empties it, detaches it from the dialog, then
                                // finds the method spinner by ExtendedDialog's default id,
                                // re-enables it and clears its selection so another method can be
                                // picked.
                                relativeLayout.removeAllViews();
                                ViewParent rlParent = relativeLayout.getParent();
                                ((ViewGroup) rlParent).removeView(relativeLayout);
								NoDefaultSpinner ndSpinner = (NoDefaultSpinner) ((ViewGroup)rlParent).findViewById(ExtendedDialog.DEFAULT_ADAPTER_VIEW_ID);
								ndSpinner.setEnabled(true);
								ndSpinner.setSelection(-1);
                            }
                        });
                        relativeLayout.addView(spinner);
                        // The guide is added to the method spinner's parent, which must be a
                        // ViewGroup for the cast to hold.
                        ViewParent parent = adapterView.getParent();
                        ((ViewGroup) parent).addView(relativeLayout);
                    }

                    // Builds the same package-spinner guide as the PayPal branch; a package
                    // selection here only reads the item text.
                    private void createBitPayGuide(AdapterView<?> adapterView, SpinnerAdapter orgAdapter, ISessionManager sessionManager) {
						adapterView.setEnabled(false);
                        final RelativeLayout relativeLayout = new RelativeLayout(adapterView.getContext());
                        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layout.addRule(RelativeLayout.BELOW, adapterView.getId());
                        relativeLayout.setLayoutParams(layout);
                        SpinnerItemAdapter<BaseSpinnerItem> adapterForStringsArray = SpinnerItemAdapter.getAdapterForBaseItemArray(adapterView.getContext(), Packet.getEntries());
                        final NoDefaultSpinner spinner = new NoDefaultSpinner(adapterView.getContext());
                        spinner.setAdapter(adapterForStringsArray);
                        spinner.setPrompt(getString(R.string.buy_package_dialog_select_package_prompt));
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                BaseSpinnerItem baseSpinnerItem = (BaseSpinnerItem) spinner.getAsISSinnerItemAdapter().getSpinnerItems().get(position);
                                String text = baseSpinnerItem.getItemText();

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                relativeLayout.removeAllViews();
                                ViewParent rlParent = relativeLayout.getParent();
                                ((ViewGroup) rlParent).removeView(relativeLayout);
								NoDefaultSpinner ndSpinner = (NoDefaultSpinner) ((ViewGroup)rlParent).findViewById(ExtendedDialog.DEFAULT_ADAPTER_VIEW_ID);
								ndSpinner.setEnabled(true);
								ndSpinner.setSelection(-1);
                            }
                        });
                        relativeLayout.addView(spinner);
                        ViewParent parent = adapterView.getParent();
                        ((ViewGroup) parent).addView(relativeLayout);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                // Returning true marks the click as handled.
                if (extendedDialog != null && !extendedDialog.isShowing()) extendedDialog.show();
                return true;
            }
        });
        // Second entry, always enabled: opens the packet table page and logs an
        // ActivationHelpOpened event.
        Preference btcb = new Preference(getActivity());
        btcb.setEnabled(true);
        btcb.setTitle(getString(R.string.buy_package_table_preference_title));
        btcb.setSummary(getString(R.string.buy_package_table_preference_summary));
        btcb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UtilsIntent.openURL(getActivity(),URLS.Torvavik.DatezoneMobiAddresses.PACKET_TABLE_URL);
                getEventsInterface(getActivity()).sendActivationEvent("ActivationHelpOpened", "PacketTable", userLogin);
                return true;
            }
        });
        // Both purchase entries go into the buy category defined in the XML.
        PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.activationBuyPrefCategory_key));
        category.addPreference(bcb);
        category.addPreference(btcb);

        packetListKey   =    getString(R.string.lpActivationPacket_key); // nazwa list prefki
        activateButtonKey   =    getString(R.string.pBtnActivate_key); // nazwa buttona
        unlockCodeKey   =    getString(R.string.etActivationUnlockCode_key); //edit text
        unlockCodePrefKey  =    getString(R.string.etActivationUnlockCode_key); // nazwa shared pref editbox

	    // This category holds the activate button, the unlock-code field and the packet list.
	    String actPrefCategory = getString(R.string.activationPrefCategory_key);
	    PreferenceCategory prefCategory = (PreferenceCategory) findPreference(actPrefCategory);
	    activateButtonPreference = prefCategory.findPreference(activateButtonKey);
		unlockCodePreference = (EditTextPreference) prefCategory.findPreference(unlockCodeKey);
		packetListPreference  = (IntListPreference) prefCategory.findPreference(packetListKey);
	    // Fills the packet list with Packet's values and entries before the value 0 is set on it
	    // below.
	    setupPackagesListPreference(packetListPreference,getSessionManager());
		activateButtonPreference.setOnPreferenceClickListener(activateClickListener);
	    String userPrefCategory = getString(R.string.activationUserLimitPrefCategory_key);
	    PreferenceCategory uPrefCategory = (PreferenceCategory) findPreference(userPrefCategory);
		// Each feature preference must exist in the user-limit category; setDefaultNotActivated
		// and validateUserPackets use them without null checks.
		mailPreference = uPrefCategory.findPreference(getString(R.string.mailAccess_key));
		saveSearchPreference = uPrefCategory.findPreference(getString(R.string.saveSearchAccess_key));
	    accountingPreference = uPrefCategory.findPreference(getString(R.string.accountingAccess_key));
		advertsPreference = uPrefCategory.findPreference(getString(R.string.advertsPreference_key));
		emojiPreference = uPrefCategory.findPreference(getString(R.string.emojiPreference_key));
		saveContentPreference = uPrefCategory.findPreference(getString(R.string.saveContentPreference_key));

	    String appPrefCategory = getString(R.string.activationAppLimitPrefCategory_key);
	    // The accounting preference is looked up again in this app-limit category, so this one
	    // receives the summaries and click handler set below.
	    PreferenceCategory aPrefCategory = (PreferenceCategory) findPreference(appPrefCategory);
	    // ustawienia aplicacji
	    accountingPreference = aPrefCategory.findPreference(getString(R.string.accountingAccess_key));
	    IActivation userActivation = getCurrentUser().getActivation();
	    // Starts with no packet chosen; the change listener is not bound yet (that happens on
	    // resume), so actDefault is called directly to disable the code field and the button.
	    packetListPreference.setValue(0);
	    actDefault(getSettings());
		// Order matters: every summary is first set to not activated, then the validate passes
		// overwrite only those with a valid packet.
		setDefaultNotActivated();
		validateUserPackets(userActivation);
		// Application packets such as 200 (accounting) live in the application activation and are
		// validated separately from the user's.
		IActivation applicationActivation = getSettings().getApplicationSafe().getAppActivation();
		validateAppPackets(applicationActivation);
		// Without a toolbar, no title and no "my packets" menu item are added.
		Toolbar tb = getToolbar();
		if(tb !=null) {
			setLongSubAndTitle(R.string.activationSettingsFragment_title_p1, R.string.activationSettingsFragment_title_p2);
			SubMenuProvider smp = tb.getMenu();
			if (smp != null) {
				final Activity activity = getActivity();
				final Resources resources = activity.getResources();
				MenuItem menuItem = smp.add(1, resources.getString(R.string.my_packets_show), R.drawable.info_draw_32, true);
				menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						// The dialog is built once; on later clicks the list already has an
						// adapter, so it is refreshed from the current activation instead of being
						// replaced.
						if (packetsDialog == null) {
							packetsDialog = ExtendedDialog.createThemedDialog(activity, getSessionManager(), resources.getString(R.string.my_packets), resources.getString(R.string.my_packets_description)).setCancelableAll(true);
						}

						if (packetsDialog != null) {
							packetsDialog.setDismissButton(resources.getString(R.string.close));
							ListView lv = packetsDialog.addListViewIfNone();
							packetsDialog.disableDisallowInterceptOnList(true);
							ListAdapter listAdapter = lv.getAdapter();
							// First show: a new adapter built from the session manager.
							if (listAdapter == null) {
								final ActivationAdapter activationAdapter = new ActivationAdapter(getSessionManager());
								lv.setAdapter(activationAdapter);
							} else {
								// Later shows: unwraps the existing adapter and updates it with
								// the user's current activation.
								final ActivationAdapter activationAdapter = (ActivationAdapter) packetsDialog.getUnwrappedAdapterFromAdapterView();
								activationAdapter.update(getCurrentUser().getActivation());
							}
							if (!packetsDialog.isShowing()) packetsDialog.show();
						}
						return true;
					}
				});
			}
		};
	}

	/**
	 * Restarts the app through SessionManager. With a fragment view, the restart is posted to run
	 * after delayed milliseconds and the result of postDelayed is returned; with no view it
	 * restarts at once using the activity, which is null when pf is null. restartWithError uses
	 * the return value to word its message.
	 */
	private  boolean tryRestart(PreferenceFragment pf,long delayed){
		View view = null;
		if(pf !=null){
			view = pf.getView();
		}
		if(view !=null){
			final View view1 = view;
				return view.postDelayed(new Runnable() {
					@Override
					public void run() {
						SessionManager.restartViaInstrumentation(view1.getContext());
					}
				}, delayed);
		} else {
			Activity activity = null;
			if (pf !=null){
				activity = pf.getActivity();
			}
            return SessionManager.restartViaInstrumentation(activity);
		}
	}

	private void setupPackagesListPreference(IntListPreference listPreference,ISessionManager sessionManager) {
	 	// Values and entries come from Packet in matching order, so entry i labels value i.
	 	CharSequence[] act_pack_values = Packet.getValues();
		CharSequence[] act_pack_entries = Packet.getEntries();
		listPreference.setEntryValues(act_pack_values);
		listPreference.setEntries(act_pack_entries);
	    
	}


	
	/**
	 * Dismisses the packet dialog only if it exists and is showing; called from
	 * onGuardPauseSuccess.
	 */
	private void dismissDialog() {
		if(packetsDialog !=null && packetsDialog.isShowing()){
			packetsDialog.dismiss();
		}
	
	}

	/**
	 * Puts every feature preference into the not-activated state: a not-activated summary and a
	 * click that opens that feature's packet page and logs an ActivationHelpOpened event with the
	 * feature name and login. The validate methods change only summaries, so these links stay even
	 * for activated features.
	 */
	private void setDefaultNotActivated() {
		accountingPreference.setSummary(getString(R.string.accountingAccess_not_activated_summary));
		accountingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				UtilsIntent.openURL(getActivity(), URLS.Torvavik.DatezoneMobiAddresses.ACCOUNTING_PACKET_URL);
				getEventsInterface(getActivity()).sendActivationEvent("ActivationHelpOpened","Accounting", userLogin);
				return true;
			}
		});
		mailPreference.setSummary(getString(R.string.mailAccess_not_activated_summary));
		mailPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				UtilsIntent.openURL(getActivity(), URLS.Torvavik.DatezoneMobiAddresses.MAIL_PACKET_URL);
				getEventsInterface(getActivity()).sendActivationEvent("ActivationHelpOpened","Mail", userLogin);
				return true;
			}
		});
		saveSearchPreference.setSummary(getString(R.string.saveSearchAccess_not_activated_summary));
		saveSearchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				UtilsIntent.openURL(getActivity(), URLS.Torvavik.DatezoneMobiAddresses.SEARCH_PACKET_URL);
				getEventsInterface(getActivity()).sendActivationEvent("ActivationHelpOpened","Search", userLogin);
				return true;
			}
		});
		advertsPreference.setSummary(getString(R.string.advertsPreference_not_activated_summary));
		advertsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				UtilsIntent.openURL(getActivity(), URLS.Torvavik.DatezoneMobiAddresses.ADVERTS_PACKET_URL);
				getEventsInterface(getActivity()).sendActivationEvent("ActivationHelpOpened","Adverts", userLogin);
				return true;
			}
		});
		emojiPreference.setSummary(getString(R.string.emojiPreference_not_activated_summary));
		emojiPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				UtilsIntent.openURL(getActivity(), URLS.Torvavik.DatezoneMobiAddresses.EMOJI_PACKET_URL);
				getEventsInterface(getActivity()).sendActivationEvent("ActivationHelpOpened","Emoji", userLogin);
				return true;
			}
		});
		saveContentPreference.setSummary(getString(R.string.saveContentPreference_not_activated_summary));
		saveContentPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				UtilsIntent.openURL(getActivity(), URLS.Torvavik.DatezoneMobiAddresses.SAVE_CONTENT_PACKET_URL);
				getEventsInterface(getActivity()).sendActivationEvent("ActivationHelpOpened","SaveContent", userLogin);
				return true;
			}
		});
	}

	/**
	 * Walks the activation recursively: takes the first valid packet, sets the activated summary
	 * for its id (310 mail, 320 search, 330 adverts, 311 emoji, 340 save content; other ids change
	 * nothing), marks it validated and recurses. The walk ends only when firstValidPacket returns
	 * null, so it needs validated(true) to stop that packet being returned again; then
	 * invalidateAllPackets runs. Example: valid 310 and 330 give two activated summaries, then the
	 * null branch.
	 */
	private void validateUserPackets(IActivation activation) {
		IPacket firstValidPacket = activation.firstValidPacket();
		if(firstValidPacket !=null){
			switch (firstValidPacket.getId()){
				case 310:mailPreference.setSummary(getString(R.string.mailAccess_activated_summary));
					break;
				case 320:saveSearchPreference.setSummary(getString(R.string.saveSearchAccess_activated_summary));
					break;
				case 330:advertsPreference.setSummary(getString(R.string.advertsPreference_activated_summary));
					break;
				case 311:emojiPreference.setSummary(getString(R.string.emojiPreference_activated_summary));
					break;
				case 340:saveContentPreference.setSummary(getString(R.string.saveContentPreference_activated_summary));
					break;
			}
			firstValidPacket.validated(true);
			validateUserPackets(activation);
		} else {
			activation.invalidateAllPackets();
		}
	}
	/**
	 * Same recursive walk over the application activation; only id 200 changes a summary, the
	 * accounting one.
	 */
	private void validateAppPackets(IActivation activation) {
		IPacket firstValidPacket = activation.firstValidPacket();
		if(firstValidPacket !=null){
			switch (firstValidPacket.getId()){
				case 200:accountingPreference.setSummary(getString(R.string.accountingAccess_activated_summary));
					break;
			}
			firstValidPacket.validated(true);
			validateAppPackets(activation);
		} else {
			activation.invalidateAllPackets();
		}
	}

	@Override
	public void onGuardResumeSuccess() {
		super.onGuardResumeSuccess();
		// Binds the change listener on every resume, paired with the unbind on pause.
		getSettings().bindCurrentListener(this, preferenceChangeListener);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGuardPauseSuccess() {
		super.onGuardPauseSuccess();
		// The dialog is dismissed first, then the listener is unbound, so no preference change is
		// handled while paused.
		dismissDialog();
		getSettings().unBindCurrentListener(this);
	}

	/**
	 * metoda po poprawnej aktywacji programu
	 * @param activation atywacja do zachowania
	 */
	@Override
	public void onActivationDone(IActivation activation)  {
		// Packet 200 marks an application activation; any other result is treated as a user
		// activation.
		boolean apli = activation.isInPacket(200); // czy to aktywacja aplikacji
		if(apli){
			// Stored in the application settings and persisted through AndroidBaseDevice for the
			// current variant and version, then the screen is refreshed.
			getSettings().getApplicationSafe().setAppActivation(activation); // zapisz aktywacje aplikacji
			AndroidBaseDevice settingsDevice = (AndroidBaseDevice) getSettings().getDeviceSafe();
			AndroidBaseDevice.saveActivation(getSettings().getContext(), getSettings().getVariantWithVersion(), activation);
			afterPostAppActivation(activation);
		} else {
			try {
				// User activation is saved through the session manager; if saving throws
				// InstantiationException, the trace is printed and afterPostUserActivation does
				// not run.
				getCurrentUser().getActivation().saveActivation(getSessionManager(),activation);
				afterPostUserActivation(activation);
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			}
		}
	}

	private void restartWithError(PreferenceFragment pf) {
		// 10000 ms is ten seconds; the message says "in 10 second" when the restart was posted and
		// "immediate" when it ran at once.
		boolean b = tryRestart(pf,10000L);
		TextMessage errorMessage = MessageManager.ErrorMessages.createMessageById(-1, "Error: BootThread not initialized. Restarting app " + (b?"in 10 second!":"immediate!"));
		onError(errorMessage);
	}

	/**
	 * metoda po poprawnej aktywacji aplikacji
	 * @param activation atywacja do zachowania
	 */
	private void afterPostAppActivation(IActivation activation) {
		// Shows the server result first, then re-validates application packets so the accounting
		// summary reflects the new activation.
		afterCheck(activation);
		validateAppPackets(activation);
	}

	/**
	 * metoda po poprawnej aktywacji uzytkownika
	 * @param activation aktywacja do zachowania
	 */
	private void afterPostUserActivation(IActivation activation) {
		// Shows the server result, then re-validates user packets so the feature summaries reflect
		// the new activation.
		afterCheck(activation);
		validateUserPackets(activation);
	}


	/**
	 * ustawia domyslne widoki po aktywacji
	 * @param settings ustawienia
	 */
	private void actDefault(ISettings settings) {
		// With null settings the screen is left as it is.
		if(settings !=null){	
		settings.unBindCurrentListener(this);	
		Context context = settings.getContext();
		Resources res = context.getResources();
		// A chosen packet locks the list and opens the code field; with none, the list reopens and
		// the code field, its summary, the button title and the button reset.
		if(selectedPacket !=0){	 unlockCodePreference.setEnabled(true);	packetListPreference.setEnabled(false); }
		else {
			packetListPreference.setEnabled(true);
			unlockCodePreference.setSummary(res.getString(R.string.etActivationUnlockCode_summary));
			unlockCodePreference.setText(null);
			activateButtonPreference.setTitle(res.getString(R.string.pBtnActivate_activate_title));
			activateButtonPreference.setSummary(null);
			activateButtonPreference.setEnabled(false);
		}
	
		// With no code typed, the button stays disabled; the code field is disabled when the list
		// is enabled (no packet) and enabled when the list is locked. Example: packet 310 picked
		// with an empty code gives list off, field on, button off; once a code arrives, the button
		// turns on and the field turns off.
		if(unlockCode==null || unlockCode.equals(MessageManager.EMPTY_STRING)){
			 activateButtonPreference.setEnabled(false);
			 activateButtonPreference.setTitle(res.getString(R.string.pBtnActivate_activate_title));
			 if(packetListPreference.isEnabled()){unlockCodePreference.setEnabled(false);	 unlockCodePreference.setText(null); unlockCodePreference.setSummary(res.getString(R.string.etActivationUnlockCode_summary)); activateButtonPreference.setEnabled(false); }
			 else unlockCodePreference.setEnabled(true);	
		} else {
			 activateButtonPreference.setEnabled(true);
			 unlockCodePreference.setEnabled(false);
			
		}
		// Rebinds the listener that was unbound at the start of this method.
		settings.bindCurrentListener(this, preferenceChangeListener);
		}
	}

	/**
	 * metoda wywolywana jak zwrocony zostal wynik aktywacji
	 */
	private void afterCheck(IActivation result) {
		// Maps the server's last response code to a message, a message type and an event name: 1
		// activated (type 1), 2 already active (type 0), -1 wrong code, -2 code used by another
		// user, -96 wrong packet. Any other code keeps the generic error text, type -1 and
		// ActivationError; codes -1, -2 and -96 also keep type -1.
		TextMessage message =null;
		int msgType=-1;
		String msg ="Wystąpił błąd! Ponów lub skontaktuj się z wydawcą aplikacji.";
		String evAction = "ActivationError";
		if(result.getRequestType() == 1){
		}
		switch (result.getLastResponseCode()){

		case 1: 
			msg="Aktywowano pakiet stosowny do podanego kodu aktywacyjnego."; 
			msgType=1; 
			evAction = "PacketActivated";
		break;
		
		case -1:
			msg = "Podany kod jest niepoprawny.";
			evAction ="WrongCode";
		break;
		
		case -2:
			msg = "Podany kod został zarejestrowany przez innego użytkownika.";
			evAction ="CodeUsedByOtherUser";
		break;
		
		
		case 2:
			msg = "Pakiet stosowny do kodu jest już aktywowany na twoim koncie."; 
			msgType=0; 
			evAction ="PacketAlreadyActivated";
		break;
		
		case -96:
			msg = "Podano błędny pakiet! Skontaktuj się z wydawcą aplikacji.";
			evAction ="WrongPacketSet";
		break;
		
			
		}
		
		// The outcome is logged as an event, shown as the button's summary, and passed to onError
		// with the chosen type.
		getEventsInterface(getActivity()).sendActivationEvent("ActivationResponse",evAction,userLogin);
		activateButtonPreference.setSummary(msg);
		message =   MessageManager.ErrorMessages.createMessageById(msgType,msg);
		onError(message);
	}


	/**
	 *  przygotowuje do sprawdzania aktywacji
	 */
	private void check() {
		    // These controls stay disabled until actDefault runs again, which happens on the next
		    // preference change.
		    packetListPreference.setEnabled(false);
			unlockCodePreference.setEnabled(false);
			unlockCodePreference.setSummary(getString(R.string.etActivationUnlockCode_summary_checking));
			activateButtonPreference.setEnabled(false);
			activateButtonPreference.setTitle(getString(R.string.pBtnActivate_cheking_title));
		
	}

	@Override
	public Context getActivationContext() {
		// The activity is the context for the activation request; it is null when the fragment is
		// detached.
		return getActivity() ;
	}


	@Override
	public String onLinerShow(Liner liner) {
		return "OK";
	}

	@Override
	public boolean onLinerClick(Liner liner) {
		// A liner click resets the packet choice to none, which in turn clears the unlock code
		// through the change listener while it is bound.
		packetListPreference.setValue(0);
		return true;
	}

	@Override
	public void onErrorFromHandler(TextMessage message) {

	}

	/**
	 * Stores the message under slot 10 in MessageManager, then calls
	 * ErrorMessageHandler.handleMessage directly with what 10 and this fragment as obj, so it runs
	 * on the calling thread rather than through a message queue.
	 */
	public void onError(TextMessage errorForSender) {
		MessageManager.ErrorMessages.addNew(10, errorForSender);
		Message message = new Message();
		message.what = 10;
		message.obj = this;
		new ErrorMessageHandler(getActivity()).handleMessage(message);
	}

	/**
	 * Shared PayPal callbacks, enabled when created; the parent view set by the PayPal guide is
	 * used to post UI work.
	 */
	IPaymentCallbacks paymentCallbacks  = new PayPalPaymentCallbacks() {
		{
			setEnabled(true);
		}
		private String collectEmail(View parentView){
			String result = "";
			return result;
		}
		@Override
		public void paymentSucceeded(String payKey) {
			View parentView = getParentView();
			try {
				// The network post runs on the thread that calls paymentSucceeded; the keystore is
				// initialised with the parent view's context, or with null when no view is set.
				HttpClient httpClient = HttpClient.getClient(getSettings());
				httpClient.initializeKeyStore(parentView !=null ? parentView.getContext() : null);
				// Builds the paypal_key and email pairs unencoded and joins them into one body for
				// the registration-code request.
				String paypal_key_pair = UtilsHttp.getPairUnEncoded("paypal_key", payKey);
				String email_pair = UtilsHttp.getPairUnEncoded("email", collectEmail(parentView));
				String params = UtilsHttp.joinPairs(paypal_key_pair, email_pair);
				HttpRawResponse httpRawResponse = httpClient.postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.GET_NEW_REG_CODE, params);
				// The body must parse as a JSON object; it is flattened to a string map, and
				// status "66" means a code was generated.
				final JSONObject jsonObject = new JSONObject(httpRawResponse.getBody());
				final HashMap<String, String> stringStringHashMap = JsonMap.getAsMap(jsonObject);
				if(stringStringHashMap.get("status").equals("66")){ // wygenerowano kod
					// Result handling is posted to the parent view so it runs on that view's UI
					// thread.
					parentView.post(new Runnable() {
						@Override
						public void run() {
							onCodeGenerated(stringStringHashMap);
						}

						private void onCodeGenerated(HashMap<String, String> payStatus) {

						}
					});
				} else {
					parentView.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			} catch (Exception e) {
				// Any failure in the request or parsing prints the trace and posts to the parent
				// view.
				e.printStackTrace();
				parentView.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}

		@Override
		public void paymentFailed(String errorID, String errorMessage) {
			final View parentView = getParentView();
			// Error ids "-1" and "10802" both remove the checkout button from its container and
			// call addPayPalPayment; any other id does nothing.
			switch (errorID){
				case "-1":
				case "10802":
					parentView.post(new Runnable() {
						@Override
						public void run() {
							final View pbv = parentView.findViewById(PayPalCheckout.checkoutButtonId);
							final ViewGroup pbvParent = (ViewGroup) parentView.findViewById(R.id.rlPaymentButtonParentView);
							// Both the checkout button and its container must be found before the
							// button is removed.
							if(pbv !=null && pbvParent !=null){
								pbvParent.removeView(pbv);
                            	addPayPalPayment(parentView);
								}
							}

						private void addPayPalPayment(View parentView) {

							}
					});
					break;
				}
		}

		@Override
		public void paymentCanceled() {

		}
	};
}
