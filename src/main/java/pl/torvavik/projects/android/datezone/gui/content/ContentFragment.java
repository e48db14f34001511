/*
 * Shows the content-browser search screen and handles paying for the access code it needs. Setup
 * colors the panels and buttons from the settings, then uses the launch arguments to choose which
 * parts to show. When the screen is opened from the content activity, it adds BitPay and PayPal
 * buttons. A successful payment calls generateCode, whose server reply comes back through
 * onRawResponseSerializable and checkResponsCode and ends in onCodeGenerated filling the code
 * field. Code checks and gallery results come back through the listener callbacks: a valid code
 * reruns the fetch listener, and each gallery holder is opened as a new pager page or as the
 * activity's root child.
 */
package pl.torvavik.projects.android.datezone.gui.content;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bitpay.sdk.android.BitPayAndroid;
import com.bitpay.sdk.model.Invoice;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.ObserveLaidOutFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.fragments.UpdatableFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.views.UtilsViewGroup;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.TabLayout;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.android.widgets.menu.SubMenuProvider;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.InstanceCreationException;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetMultipleRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.payments.bitpay.BitPayPayment;
import pl.torvavik.os.android.payments.paypal.OnPayPalPaymentResult;
import pl.torvavik.os.android.payments.paypal.PayPalCheckout;
import pl.torvavik.os.android.payments.paypal.PayPalInstance;
import pl.torvavik.os.android.payments.paypal.PayPalPaymentCallbacks;
import pl.torvavik.os.dotpay.DotpayQuery;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.GalleryResponseHandler;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGridClickableItemFragment;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PagerHost;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.FetchContentOnClickListener;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogUtils;

/**
 * Acts as the listener for its own network requests and gallery results, so request codes and the
 * gallery callbacks all arrive here.
 */
public class ContentFragment extends PagerFragment
		implements ObserveLaidOutFragment.OnFragmentLaidOutListener,
		GetMultipleRawResponse.ProgressListener,
		GetRawSerializableResponse.RawSerializableProcessor,
		GalleryResponseHandler.GalleryResultListener {

	/**
	 * Argument key; when true, the intro text and its confirmation checkbox are shown, otherwise
	 * both are hidden.
	 */
	@SuppressWarnings("unused")
	 public static final String agreementKey = "agreement_key";
	/**
	 * Argument key; when true together with contentActKey, the fetch listener is built without
	 * requiring a registration code.
	 */
	@SuppressWarnings("unused")
	public static final String stdCompilantKey = "std_compilant_key";
	/**
	 * Argument key that marks the fragment as opened from the content activity; a missing key
	 * reads as false.
	 */
	@SuppressWarnings("all")
	public static final String contentActKey = "content_act_key";
	/**
	 * Request code whose response is checked as a registration code before the fetch listener is
	 * rerun.
	 */
	@SuppressWarnings("all")
	public static final int regCodeRequest = 5;
	/**
	 * Request code used by generateCode; its response is routed to checkResponsCode.
	 */
	@SuppressWarnings("unused")
	private static final int codeErrorRequest = 6;
	/**
	 * Marker that sends a response to the JSON validity check instead of the other
	 * registration-code check, and the code_type value sent when requesting a new code.
	 */
	@SuppressWarnings("all")
	public static final String adzCodePrefix = "CB_";
	/**
	 * Created once when the class loads, so every instance uses the same id; the email focus
	 * listener uses it to find the BitPay button.
	 */
	private static final int bitPayButtonId = UtilsViewsBase.generateViewId();
	/**
	 * Menu group id for the payment info item, fixed once per class load like bitPayButtonId.
	 */
	private static final int menuGroupId = UtilsViewsBase.generateViewId();
	/**
	 * Kept across view recreation: it is built only while null, so its regCodeRequired flag
	 * survives and can be cleared later by a valid code response.
	 */
	private FetchContentOnClickListener fetchClickListener;

	/**
	 * Inflates the layout without attaching it; all wiring happens later in
	 * onGuardViewCreatedSuccess.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		v = inflater.inflate(R.layout.content_without_login_search_fragment_layout,
				container, false);
		return v;
	}

	@Override
	@SuppressWarnings("all")
	public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
		super.onGuardViewCreatedSuccess(view, savedInstanceState);
		ISettings settings = getSettings();
		Context context = settings.getContext();
		//primary
		final int llInnerBgColor;
		// Uses the primary color's bounded transparent shade for the four option panels, or the
		// ExtDrawable default when no primary color is set.
		if (settings.getPrimColor() != null) {
			llInnerBgColor = settings.getPrimColor().getBoundedTransExColor();
		} else {
			llInnerBgColor = ExtDrawable.getDEFAULT().getBoundedTransExColor();
		}
		//inner background
		view.findViewById(R.id.llContentKindType).setBackgroundColor(llInnerBgColor);
		view.findViewById(R.id.llContentGender).setBackgroundColor(llInnerBgColor);
		view.findViewById(R.id.llContentType).setBackgroundColor(llInnerBgColor);
		view.findViewById(R.id.llContentPages).setBackgroundColor(llInnerBgColor);
		// secondary color for the spinners
		final int spContentTypeTrColor;
		// Uses the secondary color for the four spinners, with the same fallback to the
		// ExtDrawable default.
		if (settings.getSecColor() != null) {
			spContentTypeTrColor = settings.getSecColor().getBoundedTransExColor();
		} else {
			spContentTypeTrColor = ExtDrawable.getDEFAULT().getBoundedTransExColor();
		}
		view.findViewById(R.id.spContentType).setBackgroundColor(spContentTypeTrColor);
		view.findViewById(R.id.spGender).setBackgroundColor(spContentTypeTrColor);
		view.findViewById(R.id.spType).setBackgroundColor(spContentTypeTrColor);
		view.findViewById(R.id.spPages).setBackgroundColor(spContentTypeTrColor);

		// colorize bt show button
		Drawable dColorShow;
		if (settings.getPrimColor() != null) {
			dColorShow = settings.getPrimColor().copy(context);
		} else {
			dColorShow = ExtDrawable.getDEFAULT().copy(context);
		}
		view.findViewById(R.id.btShow).setBackground(dColorShow);

		// colorize bt search for more
		Drawable dColorMore;
		if (settings.getPrimColor() != null) {
			dColorMore = settings.getPrimColor().copy(context);
		} else {
			dColorMore = ExtDrawable.getDEFAULT().copy(context);
		}
		view.findViewById(R.id.btClearSearch).setBackground(dColorMore);
		// Both flags stay false when there are no arguments.
		Bundle args = getArguments();
		boolean hasAgreementAlready = false;
		boolean hasStdComplAlready = false;
		boolean isFromContentActivity = isFromContentActivity(this);

		if (args != null) {
			hasAgreementAlready = args.getBoolean(agreementKey);
			hasStdComplAlready = args.getBoolean(stdCompilantKey);
		}
		// Example: opened from the content activity without the std flag gives false here, so the
		// listener below is built requiring a code; with both flags true it is built without that
		// requirement.
		boolean canFetchWithoutCode;
		canFetchWithoutCode = hasStdComplAlready && isFromContentActivity;
		Resources res = getActivity().getResources();

		TextView tv = (TextView) view.findViewById(R.id.tvContentWithNoLoginIntro);
		// Turns AsciiStrings.STRING_CRLF in the resource text into the platform line separator
		// before the text is shown.
		String text = res.getString(R.string.tvContentWithoutLoginIntro_text)
				.replace(AsciiStrings.STRING_CRLF, System.getProperty("line.separator"));
		SpannableStringBuilder sps = new SpannableStringBuilder(
				text);
		EditText etAuthCode = (EditText) view.findViewById(R.id.etAuthCode);
		View cbContentConfirm = view.findViewById(R.id.cbContentWithNoLoginWarning);
		EditText mEmail = (EditText) view.findViewById(R.id.etEmail);
		// The agreement flag only controls whether the intro text and checkbox are visible.
		if (!hasAgreementAlready) {
			tv.setVisibility(View.GONE);
			cbContentConfirm.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			cbContentConfirm.setVisibility(View.VISIBLE);
		}
		// The payment buttons, the code field and the email field exist only when the screen is
		// opened from the content activity; otherwise the code and email fields are hidden.
		if (isFromContentActivity) {
			addBitPayPayPayments(getMainView());
			addPayPalPayment(getMainView());
			etAuthCode.setVisibility(View.VISIBLE);
			mEmail.setVisibility(View.VISIBLE);
		} else {
			etAuthCode.setVisibility(View.GONE);
			mEmail.setVisibility(View.GONE);
		}

		// Sets the action bar titles only in the content activity, where getActionBarTryBind is
		// called.
		if (isFromContentActivity) {
			ActionBar actionBar = getMainViewActivity().getActionBarTryBind();
			actionBar.setTitle(R.string.content_browser);
			actionBar.setSubtitle(R.string.btContentWithoutLogin_text);
		}
		tv.setText(sps, TextView.BufferType.SPANNABLE);
		// The second argument is true only when opened from the content activity without the std
		// flag, so only that case requires a code before fetching.
		if (fetchClickListener == null) {
			fetchClickListener = new FetchContentOnClickListener(this, isFromContentActivity && !canFetchWithoutCode);
		}
		ThinButton btnView = (ThinButton) view.findViewById(R.id.btShow);
		Drawable dC;
		if (settings.getPrimColor() != null) {
			dC = settings.getPrimColor().copy(context);
		} else {
			dC = ExtDrawable.getDEFAULT().copy(context);
		}
		btnView.setBackground(dC);
		btnView.setOnClickListener(fetchClickListener);

		Spinner spType = (Spinner) view.findViewById(R.id.spType);

		// Refills the pages spinner when the type changes. Both known positions give pages 1 to
		// 10, and any other position throws, so the type spinner must offer exactly two entries.
		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view,
					int position,
					long id) {
				if (parent != null) {
					View v = parent.getRootView();
					// Falls back to the spinner's parent when there is no root view, so the pages
					// spinner is still looked up.
					if (v == null) v = parent;
					Spinner spPages = (Spinner) v.findViewById(R.id.spPages);
					switch (position) {
					case 0: {
						Integer[] pages = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
						spPages.setAdapter(new ArrayAdapter<Integer>(v.getContext(), android.R.layout.simple_spinner_dropdown_item, pages));
						break;
					}
					case 1: {
						Integer[] pages = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
						spPages.setAdapter(new ArrayAdapter<Integer>(v.getContext(), android.R.layout.simple_spinner_dropdown_item, pages));
						break;
					}
					default:
						throw new IllegalStateException("No such page index for item to allow select position: " + position);
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		ThinButton btnSearchForMore = (ThinButton) view.findViewById(R.id.btClearSearch);
		Drawable dMore;
		// When a primary color exists, the clear button gets the settings caution drawable;
		// otherwise it gets the default caution drawable.
		if (settings.getPrimColor() != null) {
			dMore = settings.getCaution().copy(context);
		} else {
			dMore = ExtDrawable.getDefaultCaution().copy(context);
		}
		btnSearchForMore.setBackground(dMore);
		// Clears extra results: every pager page after the first is removed, so the search page at
		// index 0 stays.
		btnSearchForMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PagerHost<PagerFragment> iPagered = getIPagered();
				// get current pager
				if (iPagered != null) {

					Vector<PagerFragment> vFragments = iPagered.returnFragmentsVector();
					if (vFragments != null) {
						// remove all fragments from the pager after the first one
						int size = vFragments.size();
						// Does nothing when there is no pager host, no fragment vector, the vector
						// is empty or there is no pager.
						if (size > 0) {
							ViewPager pager = iPagered.getPager();
							if (pager != null) {
								pager.clearFrom(1, true);
							}
						}
					}
				}
			}
		});
	}

	@SuppressWarnings("all")
	private boolean isFromContentActivity(Fragment fragment) {
		boolean isFromContentAct = false;
		Bundle args;
		if (fragment != null) {
			args = fragment.getArguments();
		} else {
			args = null;
		}
		if (args != null) {
			isFromContentAct = args.getBoolean(contentActKey);
		}
		return isFromContentAct;
	}

	@SuppressWarnings("all")
	private void addInfoButton(final Context context, SubMenuProvider menu) {

		String labelTitle = context.getResources().getString(R.string.item_payments_method_label);
		MenuItem addPhotoMenuItem = menu.add(menuGroupId, labelTitle,
				R.drawable.help_draw_32, true);
		addPhotoMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				ListView lv = new ListView(context);
				Resources res = context.getResources();
				String paypal = res.getString(R.string.payment_option_paypal2);
				String bitcoin = res.getString(R.string.payment_option_bitcoins2);
				String sms = res.getString(R.string.payment_option_sms2);
				String[] items = new String[]{paypal, bitcoin, sms};

				lv.setAdapter(new ArrayAdapter<String>(context,
						android.R.layout.simple_list_item_1, items));
				ExtendedDialog ed = ExtendedDialog.createThemedDialog(context,
						context.getResources().getString(
								(R.string.payment_options_title)), res.getString(
								R.string.payment_info_intro_text));
				ed.addAdapterView(lv);
				ed.setCancelableAll(true);
				ed.show();
				// Returning true marks the click as consumed.
				return true;
			}
		});
	}

	/***
	 * Add Bit Pay payment button
	 */
	@SuppressWarnings("all")
	private void addBitPayPayPayments(final View registrationView) {
		// Adds the BitPay button to the payment container, below the current last child. When the
		// helper returns -2, no BELOW rule is added. The button icon is scaled to 300 by 300
		// pixels.
		RelativeLayout regButtonParent = (RelativeLayout) registrationView.findViewById(R.id.rlPaymentButtonParentView);
		ThinButton bt = new ThinButton(regButtonParent.getContext(), null, R.attr.buttonStyleSmall);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 25;
		int vLastId = UtilsViewGroup.getIdOfLastView(regButtonParent);
		if (vLastId != -2) {
			lp.addRule(RelativeLayout.BELOW, vLastId);
		}
		bt.setLayoutParams(lp);
		bt.setId(bitPayButtonId);
		((ViewGroup) regButtonParent).addView(bt);
		Drawable d = getResources().getDrawable(R.drawable.bitcoins_here);
		Bitmap scaledSource = UtilsGraphics.createScaledBitmap(((BitmapDrawable) d).getBitmap(), 300, 300, false);
		Drawable centered = new BitmapDrawable(scaledSource);

		bt.setText(R.string.pay_with_bitpay);
		bt.setBackground(getSettings().getPrimColor().getDrawable());
		bt.setCompoundDrawablesWithIntrinsicBounds(centered, null, null, null);

		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disables the button at the first tap, before the email is checked.
				v.setEnabled(false);
				String email = collectEmail(registrationView);

				// The email must be non-empty and contain AsciiStrings.STRING_AT. The invoice is
				// created for 2.0 PLN with the BitPay API key, and any other input only shows a
				// short toast.
				if (email != null && !email.isEmpty() && email.contains(AsciiStrings.STRING_AT)) {
					BitPayPayment.bitPayPayment(v.getContext(),
							BitPayPayment.bitPayApiKey,
							2.0,
							"PLN",
							email, new BitPayPayment.OnBitPayPayment() {
								@Override
								public void onBitpay(BitPayAndroid api, Invoice invoice) {
									// Each progress update carries an Invoice. When the first
									// one's status is paid or paidOver, a code is requested with
									// the value from r() and the current email, then the task
									// cancels itself so later updates start no second request.
									BitPayAndroid.b_2 watchInvoiceTask = new BitPayAndroid.b_2
											(api) { // watches the invoice status
										@Override
										protected void onProgressUpdate(Invoice... values) {
											super.onProgressUpdate(values);
											if (values != null && values.length > 0) {
												Invoice up = values[0];
												String status = up.t();
												if (status.equals("paid") || status.equals("paidOver")) {
													generateCode(up.r(), collectEmail(getMainView()));
													cancel(true);
												}
											}
										}

									};
									watchInvoiceTask.execute(invoice.r());
								}
							});
				} else {
					DialogUtils.threadShortToast(v.getContext(), "Wrong email!");
				}
			}
		});
	}

	@SuppressWarnings("all")
	protected void generateCode(final String paykey, final String email) {
		String parPayKey = UtilsHttp.getPairUnEncoded("paypal_key", paykey);
		String parEmail = UtilsHttp.getPairUnEncoded("user_email", email);
		String parCodeType = UtilsHttp.getPairUnEncoded("code_type", adzCodePrefix);
		String query = UtilsHttp.joinPairs(parPayKey, parEmail, parCodeType);
		GetRawSerializableResponse req = new GetRawSerializableResponse<>(this,
				new GetRawSerializableResponse.SerializableWrapper(query), URLS.Torvavik.ClientServiceAddresses.GET_NEW_REG_CODE, query, codeErrorRequest
		);
		submitTaskOnBaseActivityExecutor(req, 10);
	}

	/**
	 * Handles a code-generation reply. A 200 reply with a body is parsed to a map, and only status
	 * 66 leads to onCodeGenerated; other statuses do nothing. A failed or empty reply throws with
	 * the unwrapped query, and any exception, including a missing status key, goes to onError with
	 * codeErrorRequest.
	 */
	private void checkResponsCode(HttpRawResponse response, Serializable data, View registrationView) {

		try {
			if (response != null && response.isStatus200() && response.hasBody()) {
				JSONObject json = new JSONObject(response.getBody());
				HashMap<String, String> res = JsonMap.getAsMap(json);
				String status = res.get("status");
				// A null status throws a NullPointerException here, which the catch below sends to
				// onError.
				if (status.equals("66")) {
					onCodeGenerated(res, registrationView);
				}
			} else {
				String code = GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(String.class, data);
				throw new InstanceCreationException("There was an error during code generation. Pleas contact/email app developer providing code: " + code);
			}
		} catch (Exception e) {
			onError(codeErrorRequest, data, e);
		}
	}

	/**
	 * Puts creation_code into the code field and uses the field's error popup to show the code
	 * with the sent-by-email text. It then removes every payment button so no second payment can
	 * start.
	 */
	private void onCodeGenerated(HashMap<String, String> res, View registrationView) {
		String code = res.get("creation_code");
		EditText etCodeHolder = (EditText) getMainView().findViewById(R.id.etAuthCode);
		etCodeHolder.setText(code);
		Resources res_h = etCodeHolder.getContext().getResources();
		etCodeHolder.setError(res_h.getString(R.string.your_code_label) + code + res_h.getString(R.string.we_sent_it_to_email));
		ViewGroup rl = (ViewGroup) registrationView.findViewById(R.id.rlPaymentButtonParentView);
		rl.removeAllViews();
	}

	@SuppressWarnings("unused")
	protected View getMainView() {
		return getView();
	}

	/**
	 * Adds the PayPal payment button
	 */

	@SuppressWarnings("all")
	private void addPayPalPayment(View registrationView) {
		// Makes the pay buttons depend on the email. Each focus change on the email field shows
		// both the PayPal and BitPay buttons only when the text contains AsciiStrings.STRING_AT,
		// and hides them otherwise.
		Resources res = registrationView.getContext().getResources();
		final RelativeLayout paymentButtonParent = (RelativeLayout) registrationView.findViewById(R.id.rlPaymentButtonParentView);
		EditText etEmail = (EditText) registrationView.findViewById(R.id.etEmail);
		etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				boolean hasEmail = ((EditText) v).getText().toString().contains(AsciiStrings.STRING_AT);
				View view = v.getRootView();
				View payPalBt = view.findViewById(PayPalCheckout.checkoutButtonId);
				if (payPalBt != null) {
					payPalBt.setVisibility(hasEmail ? View.VISIBLE : View.GONE);
				}

				View bitPayBt = view.findViewById(bitPayButtonId);
				if (bitPayBt != null) {
					bitPayBt.setVisibility(hasEmail ? View.VISIBLE : View.GONE);
				}
			}
		});
		String itemDescription = res.getString(R.string.content_browser_code_purchase_item_text);
		// Creates the PayPal payment inside the payment container with payPalCallbacks, then reads
		// its field named m through reflection to reach the added button.
		Object addedButton = ReflectionsBase.getFromObjectClassUnchecked(PayPalInstance.createPayment("payments@merchant.example", "PLN", "1.63", 1, "0.37", itemDescription, paymentButtonParent, payPalCallbacks), "m", false);
		String text = res.getString(R.string.deliver_with_text) + AsciiStrings.STRING_EMPTY;
		// Changes the button label through its setText(CharSequence). getDeclaredMethod searches
		// only the runtime class itself, and any reflection failure is printed while the default
		// label stays.
		try {
			Method m = addedButton.getClass().getDeclaredMethod("setText", CharSequence.class);
			UtilsAccessible.setAccessible(m, true);
			m.invoke(addedButton, text);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Focuses the email field, so the button visibility is checked again once focus moves
		// away.
		etEmail.requestFocus();
	}


	/**
	 * Returns the email text, or null when the given view is null; the field must exist in that
	 * view.
	 */
	private String collectEmail(View registrationView) {
		String email = null;
		if (registrationView != null) {
			email = ((EditText) registrationView.findViewById(R.id.etEmail)).getText().toString();
		}
		return email;
	}

	@Override
	public void onUpdateFragment(boolean force, int reason) {
		super.onUpdateFragment(force, reason);
	}


	@Override
	public String onGetTitle(Context context) {
		return context != null ? context.getResources().getString(R.string.content_browser) : null;
	}

	@SuppressWarnings({"unused", "all"})
	OnPayPalPaymentResult payPalCallbacks = new PayPalPaymentCallbacks() {
		{
			// Instance initializer: the callbacks are enabled as soon as the object is built.
			setEnabled(true);
		}

		/**
		 * Calls when payment succeeds
		 *
		 * @param payKey PayKey returned from the PayPal API.
		 */
		@Override
		public void paymentSucceeded(String payKey) {

			// The email is read again from the current view at success time, not from when the
			// button was created.
			generateCode(payKey, collectEmail(getMainView()));
		}

		/**
		 * Calls when payment fails
		 *
		 * @param errorID      Error ID
		 * @param errorMessage Error message
		 */
		@Override
		public void paymentFailed(String errorID, String errorMessage) {
			final View registrationView = getMainView();
			// Only error IDs -1 and 10802 rebuild the button; any other ID is ignored.
			switch (errorID) {
			case "-1":
			case "10802":
				// recreate the PayPal button
				registrationView.post(new Runnable() {
					@Override
					public void run() {
						// Runs later on the view's queue. If the old PayPal button still exists,
						// it is removed and addPayPalPayment adds a new one with the focus
						// listener set again; if it is gone, nothing is rebuilt.
						View payPalButton = registrationView.findViewById(PayPalCheckout.checkoutButtonId);
						ViewGroup parentView = (ViewGroup) registrationView.findViewById(R.id.rlPaymentButtonParentView);
						if (payPalButton != null) {
							parentView.removeView(payPalButton);
							addPayPalPayment(registrationView);
						}
					}
				});
				break;
			}
		}


		/**
		 * Calls when payment was canceled by user
		 */
		@Override
		public void paymentCanceled() {

		}
	};

	@Override
	public PriorityExecutor getExecutorProcessor() {
		return PoolApp.pEx(getActivity());
	}

	@SuppressWarnings("unused")
	@Override
	public void onRawResponseSerializable(int requestCode,
			HttpRawResponse response,
			Serializable data) {
		// Sorts replies by request code and returns on success. Failures set error and fall
		// through to onError with regCodeRequest, while unknown request codes return without doing
		// anything.
		Exception error;
		switch (requestCode) {
		case regCodeRequest: {
			try {
				if (response != null && response.isStatus200() && response.hasBody()) {
					boolean regCodeVaild;
					// Example: a body containing adzCodePrefix goes to checkIsValidAdzCode, and
					// any other body goes to DotpayQuery.isValidRegCode.
					boolean isAdzCode = response.getBody().contains(adzCodePrefix);
					if (isAdzCode) {
						regCodeVaild = checkIsValidAdzCode(response);
					} else {
						regCodeVaild = DotpayQuery.isValidRegCode(response);
					}
					// A valid code clears the listener's code requirement and reruns its click
					// with the root view, so the pending fetch goes ahead.
					if (regCodeVaild) {
						if (fetchClickListener != null) {
							fetchClickListener.setRegCodeRequired(false);
							fetchClickListener.onClick(getView());
						}
					} else {
						// add the "reg code needed" error message
						String errorText = getActivity().getResources().getString(R.string.regCodeNeedText);
						// Queues the reg-code-needed text as negative message 10, and the next
						// call shows it.
						MessageManager.ErrorMessages.addNew(10,
								MessageManager.ErrorMessages.createNewNegativeMessage(errorText));
						// popup error message
						useInformHandlerToCheckError(10);
					}
					return;
				} else {
					// A failed or empty reply becomes an exception so it reaches onError below.
					throw new InstanceCreationException("Server response error. Pleas contact app publisher.");
				}
			} catch (Exception e) {
				error = e;
			}
			break;
		}
		case codeErrorRequest: {
			try {
				// checkResponsCode handles its own errors; the catch here only gets what escapes
				// it.
				checkResponsCode(response, data, getMainView());
				return;
			} catch (Exception e) {
				error = e;
			}
			break;
		}
		default:
			return;
		}
		onError(regCodeRequest, error);
	}

	@SuppressWarnings("all")
	@Override
	public void onError(int requestCode, Serializable data, Exception exception) {
		onError(requestCode, exception);
	}

	@Override
	public Context getRRContext() {
		return getActivity();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onMultipleRawResponse(int statusType, List<IHttpRawResponse> rawResponses) {

	}

	/**
	 * Gets result from the JSON body and removes the AsciiStrings.STRING_OSB and STRING_CSB
	 * markers. It then parses the rest as a JSON object and reads valid_ms. Any parse error or
	 * missing key leaves the result false.
	 */
	private boolean checkIsValidAdzCode(HttpRawResponse response) {
		boolean isValid = false;
		try {
			JSONObject jCode = new JSONObject(response.getBody());
			HashMap<String, String> result = JsonMap.getAsMap(jCode);
			String resultStr = result.get("result").
					replace(AsciiStrings.STRING_OSB, AsciiStrings.STRING_EMPTY).
					replace(AsciiStrings.STRING_CSB, AsciiStrings.STRING_EMPTY);
			JSONObject jInternalObj = new JSONObject(resultStr);
			String validMsTimeStrLong = jInternalObj.getString("valid_ms");// valid code
			long validMsTimeLongL = Long.parseLong(validMsTimeStrLong);
			// Valid only strictly between 0 and 60*60*24 = 86400: 3600 passes, while 0 and 100000
			// fail.
			isValid = validMsTimeLongL > 0 && validMsTimeLongL < 60 * 60 * 24;
		} catch (Exception e) {
		}
		return isValid;
	}

	@Override
	@SuppressWarnings("all")
	public void onError(int requestCode, Exception exception) {
		try {
			sendExceptionViaInformHandler(16, exception);
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		}
		hideProgress();
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getCookies() {
		ISessionManager sManager = getFragmentSessionManager();
		return sManager.getCurrentUser().getUserWebPart().getCookieStringForLang(sManager.getSettings().getUserContentLangOrDefaultSupported());
	}

	/**
	 * creates new show media fragment with holder and sets listeners
	 */
	public ShowMediaGridClickableItemSearchFragment getNewShowMediaFragment(ObserveLaidOutFragment.OnFragmentLaidOutListener<UpdatableFragment> onLaidOutListener, GalleryItemHolder galleryHolder, int id) {
		// Builds a search media fragment with the given id, arguments from the holder's bundle
		// (none when the holder is null) and the given laid-out listener.
		return (ShowMediaGridClickableItemSearchFragment) ((ShowMediaGridClickableItemSearchFragment) new ShowMediaGridClickableItemSearchFragment()
				.setId(id)
				.setArgumentsWithReturn(galleryHolder != null ? galleryHolder.holderIntoBundle() : null))
				.setOnLaidOutListener(onLaidOutListener);
	}

	/**
	 * on received gallery items holder
	 */

	@SuppressWarnings("all")
	@Override
	public void onGalleryHolder(GalleryItemHolder galleryHolder, int requestCode) {
		// get current pager
		PagerHost<PagerFragment> iPagered = getIPagered();
		// With a pager host, the gallery opens as a new pager page whose id is the current number
		// of fragments. Example: two pages give id 2.
		if (iPagered != null) {
			int fSize = iPagered.returnFragmentsVector().size();
			final ShowMediaGridClickableItemFragment call = getNewShowMediaFragment(this, galleryHolder, fSize);
			ViewPager pager = iPagered.getPager();
			final TabLayout lTabs = pager.getTabLayoutRef();
			if (lTabs != null) {
				// Replaces the tab layout's listener. When a tab whose text equals the new
				// fragment's title is laid out, onFragmentLaidOut runs for that fragment.
				lTabs.setOnTabAddedListener(new TabLayout.IOnTabAddedListener() {
					@Override
					public void onAllTabsLaidOut(TabLayout laidOutTabLayout) {
					}

					@Override
					public void onSingleTabsLaidOut(TabLayout laidOutTabLayout, TabLayout.Tab laidOutTab) {
						if (laidOutTab.getText().equals(call.getTitle(laidOutTabLayout.getContext()))) {
							onFragmentLaidOut(call);
						}
					}
				});
			}
			pager.addNewFragment(call);
		} else {
			// Without a pager host, progress is hidden. If the activity implements
			// ContentActivityCallbacks, the gallery becomes its root child with id 1, and that
			// activity acts as the laid-out listener.
			hideProgress();
			Activity currentA = getActivity();
			if (currentA != null && ContentActivityCallbacks.class.isAssignableFrom(currentA.getClass())) {
				((ContentActivityCallbacks) currentA).swapRootChildFragment(getNewShowMediaFragment((ContentActivityCallbacks) currentA, galleryHolder, 1));
			}
		}
	}

	@Override
	public void onFragmentShow(int showCode) {
		super.onFragmentShow(showCode);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onFragmentLaidOut(ObserveLaidOutFragment fragment) {
		if (fragment != null && NonUpdatablePagerFragment.class.isAssignableFrom(fragment.getClass())) {
			final NonUpdatablePagerFragment nonUpdatablePagerFragment = (NonUpdatablePagerFragment) fragment;
			nonUpdatablePagerFragment.onUpdateFragment(true, 2);
			if (!nonUpdatablePagerFragment.wasAlreadySeen()) {
				PagerHost<PagerFragment> iPagered = getIPagered();
				ViewPager pager = iPagered != null ? iPagered.getPager() : null;
				if (pager != null) {
					final ViewPager finalPager = pager;
					pager.post(new Runnable() {
						@Override
						public void run() {
							PagerFragmentAdapter adapter = finalPager.getAsPagerFragmentAdapter();
							// Moves only when there are at least two pages. Example: a count of 3
							// selects index 2, while a single page leaves the flag unset so a
							// later layout pass can try again.
							if (adapter != null && adapter.getCount() > 1) {
								int newPos = adapter.getCount() - 1;
								finalPager.setCurrentItem(newPos);
								nonUpdatablePagerFragment.setWasAlreadySeen(true);
							}
						}
					});
				}
			}
		}
		hideProgress();
	}

	@Override
	public boolean showForceUpdateButton() {
		return false;
	}

	@Override
	public String onLinerShow(Liner liner) {
		Context context = liner.getView() != null ? liner.getView().getContext() : null;
		return context != null ? context.getResources().getString(R.string.OK) : AsciiStrings.STRING_EMPTY;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (menu != null && SubMenuProvider.class.isAssignableFrom(menu.getClass())) {
			if (isFromContentActivity(this) && !getSettings().is("uncut")) {
				Context context = getActivity();
				addInfoButton(context, (SubMenuProvider) menu);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
}
