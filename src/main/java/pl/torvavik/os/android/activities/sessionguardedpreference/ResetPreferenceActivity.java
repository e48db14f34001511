package pl.torvavik.os.android.activities.sessionguardedpreference;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.Menu;

import java.util.Iterator;
import java.util.List;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.activities.preferences.SessionPreferenceActivity;
import pl.torvavik.base.android.adapters.headers.ExtendedHeaderWrapper;
import pl.torvavik.base.android.adapters.headers.HeaderAdapter;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Abstract Preference Headers class with headers injection and styling abilities
 */
public abstract class ResetPreferenceActivity extends SessionPreferenceActivity implements SessionManager.SessionGuard.IActivityGuarded {


	/**
	 * Fragment value that onHeaderClick handles itself with no action, so it never reaches the
	 * superclass.
	 */
	private static final String APP_SETTINGS_HEADER = "pl.torvavik.dat3us.settings.AppSettingsFragment";

	/**
	 * These three values are stored in Header.fragment as markers, not class names. onHeaderClick
	 * intercepts them so the superclass never handles them as fragments to open.
	 */
	private static final String APP_RESTART_HEADER = "restart";
	private static final String APP_FEEL_EMPTY_HEADER = "feel_empty";
	private static final String APP_MORE_DEVELOPER_APPS_HEADER = "more_developer_apps";

	/**
	 * Used in place of a null fragment so the string switch in onHeaderClick never switches on
	 * null, which would throw.
	 */
	private static final String HEADER_FRAGMENT_UNDEFINED = "header_fragment_is_undefined";

	/**
	 * no headers resId
	 */
	public static final int NO_HEADERS_RES = 0;
	/**
	 * Extras key written by getShowDeveloperAppsHeader and read by onHeaderClick; both sides must
	 * use the same key.
	 */
	private static final String DEVELOPER_ID_KEY = "dev_id_key";


	public ResetPreferenceActivity() {

	}

	protected abstract boolean hasFeelEmptyHeader();

	protected abstract boolean hasRestartHeader();

	/**
	 * Called after resource headers are loaded, so the restart entry is placed relative to them.
	 */
	@Override
	protected void onInjectHeaders(List<Header> headers) {
		super.onInjectHeaders(headers);
		if(hasRestartHeader()) {
			injectRestartHeader(headers);
		}
	}

	/**
	 * Inserts the restart header at the end, or just before a trailing feel-empty placeholder so
	 * the placeholder stays last. For example, [A, B, feel_empty] becomes [A, B, restart,
	 * feel_empty] and [A, B] becomes [A, B, restart]. A null list is left as is.
	 */
	private void injectRestartHeader(List<Header> headers) {
		if(headers != null) {
			Header restartHeader = getResetHeader();
			int size = headers.size();
			Header lastHeader = size > 0 ? headers.get(size-1) : null;
			if(lastHeader != null && lastHeader.fragment != null && lastHeader.fragment.equals(APP_FEEL_EMPTY_HEADER)) {
				size--;//before empty
			}
			headers.add(size,restartHeader);
		}
	}

	/**
	 * method executed before any modification from user
	 * @param headers
	 */
	protected void onPreBuildHeaders(List<Header> headers) {

	}

	/**
	 * Final, so subclasses hook in through onPreBuildHeaders, getValidHeaderResId and
	 * onInjectHeaders. The order is resource headers, then injected headers, then wrapping with
	 * settings, so the wrappers are built from the complete list.
	 */
	@Override
	public final void onBuildHeaders(List<Header> target){
		onPreBuildHeaders(target);
		ISessionManager sm = peekSessionManager();
		int resId = getValidHeaderResId(sm);
		// NO_HEADERS_RES skips resource loading, but injected headers are still added.
		if(resId!= NO_HEADERS_RES) {
			loadHeadersFromResource(resId, target);
		}
		// Null when there is no session manager; the wrapper receives it as is.
		ISettings set = sm!=null?sm.getSettings():null;
		onInjectHeaders(target);
		List<ExtendedHeaderWrapper> extWrapper = ExtendedHeaderWrapper.to(target,set);
		HeaderAdapter adapter = new HeaderAdapter(this, extWrapper, R.layout.preference_header_list_layout,true);
		setListAdapter(adapter);
		applyBackgroundToListFromSettings(peekSessionManagerSettings(),defaultApplyBackgroundAsColor());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}



	/**
	 * Marker fragments stop here. Only other values, expected to be real fragment names, fall
	 * through to the superclass.
	 */
	@Override
	public void onHeaderClick(Header header, int position) {
		String headerF = header.fragment!=null?header.fragment:HEADER_FRAGMENT_UNDEFINED;
		switch (headerF){
			case APP_FEEL_EMPTY_HEADER:
				//nothing to do it is just placeholder
				break;
			case APP_MORE_DEVELOPER_APPS_HEADER:
				// The store listing opens only for a non-null, non-empty developer id; otherwise
				// the click is ignored.
				String devId = header.extras != null ? header.extras.getString(DEVELOPER_ID_KEY) : null;
				if(devId !=null && !devId.isEmpty()) {
					UtilsIntent.openVendingFor(this, devId,true);
				}
				break;
			case HEADER_FRAGMENT_UNDEFINED:
				break;
			case APP_SETTINGS_HEADER:
				break;
			case APP_RESTART_HEADER:
				ActivityManagerDefault.restartAppViaUInstrumentationAdLaunchDefault(this);
				break;
			default:
				super.onHeaderClick( header,  position);
				break;
		}
	}

	/**
	 * The logged-in resource loses its last entry unless the "beta.v1" setting is on. Every other
	 * resource gets the feel-empty placeholder appended when the subclass asks for it. This runs
	 * before onInjectHeaders, so the placeholder is already last when the restart header is
	 * inserted.
	 */
	@Override
	public void loadHeadersFromResource(int resid, List<Header> target) {
		super.loadHeadersFromResource(resid, target);
		if(resid == R.xml.settings_preferences_header_logged_in){
			if(!(peekSessionManagerSettings()!=null && peekSessionManagerSettings().is("beta.v1"))){
				int toRemoveIndex = target.size()-1;
				// An empty list gives -1, so nothing is removed.
				if(toRemoveIndex!=-1){
					target.remove(toRemoveIndex);
				}
			}

		}
		else {
			if (hasFeelEmptyHeader()) {
				Header feel = getFeelEmptyHeader();
				target.add(feel);
			}
		}
	}

	/**
	 * extras with enabled title color resource only
	 * @param titleResId
	 * @return
	 */
	protected Bundle getHeaderBundleWithRes(int titleResId ) {
		// 0 is passed as the second value, which is stored as the disabled title color.
		return getHeaderBundleWithRes(titleResId,0);
	}

	/**
	 * extras with color overrides
	 * @param titleResId
	 * @param summaryResId
	 * @return
	 */
	protected Bundle getHeaderBundleWithRes(int titleResId, int summaryResId) {

		// The second argument ends up under title_color_disabled_key, not a summary key. -2 is the
		// default stored under "position_key".
		return getHeaderBundleWithRes(titleResId,summaryResId,-2);
	}

	/**
	 * extras with color overrides
	 * @param titleResId
	 * @param summaryResId
	 * @param pos
	 * @return
	 */
	protected Bundle getHeaderBundleWithRes(int titleResId, int summaryResId,int pos) {

		// false stores both values with flag -1, marking them as resource ids rather than raw
		// colors.
		return getHeaderBundleWithResOrColor(titleResId,summaryResId,false,pos);
	}




	/**
	 * create header with color override
	 * @param feelEmptyClass
	 * @param titleRes
	 * @param summary
	 * @param icon
	 * @param titleColorEnabled
	 * @param titleColorDisabled
	 * @return
	 */
	protected Header createHeaderColor(Class<? extends PreferenceFragment> feelEmptyClass, int id, int titleRes, int summary, int icon,int titleColorEnabled,int titleColorDisabled) {
		// Class overloads store the class name as the fragment. A null class leaves the fragment
		// null, which onHeaderClick treats as undefined and ignores.
		return createHeaderColor(feelEmptyClass!=null?feelEmptyClass.getName():null,id,titleRes,summary,icon,titleColorEnabled,titleColorDisabled,-2);
	}



	/**
	 * create header with color override
	 * @param feelEmptyClass
	 * @param titleRes
	 * @param summary
	 * @param icon
	 * @param titleColorEnabled
	 * @param titleColorDisabled
	 * @param pos
	 * @return
	 */
	protected Header createHeaderColor(Class<? extends PreferenceFragment> feelEmptyClass, int id, int titleRes, int summary, int icon,int titleColorEnabled,int titleColorDisabled, int pos) {
		return createHeaderColor(feelEmptyClass!=null?feelEmptyClass.getName():null,id,titleRes,summary,icon,titleColorEnabled,titleColorDisabled,pos);
	}

	/**
	 * create header with color override
	 * @param feelEmptyFragment
	 * @param titleRes
	 * @param summary
	 * @param icon
	 * @param titleColorEnabledRes
	 * @param titleColorDisabledRes
	 * @return
	 */
	protected Header createHeaderRes(String feelEmptyFragment, int id, int titleRes, int summary, int icon,int titleColorEnabledRes,int titleColorDisabledRes,int pos) {
		// Both colors are stored as resource ids (flag -1) under the title keys.
		Header ret = createHeader(feelEmptyFragment,id,titleRes,summary,icon);
		ret.extras = getHeaderBundleWithRes(titleColorEnabledRes,titleColorDisabledRes,pos);
		return ret;
	}

	/**
	 * create header with color override
	 * @param feelEmptyClass
	 * @param titleRes
	 * @return
	 */
	protected Header createHeaderGreenRedNoSummaryNoIcon(Class<? extends PreferenceFragment> feelEmptyClass, int id, int titleRes) {
		return createHeaderGreenRedNoSummary(feelEmptyClass,id,titleRes,0);
	}

	/**
	 * create header with color override
	 * @param feelEmptyClass
	 * @param titleRes
	 * @param icon
	 * @return
	 */
	protected Header createHeaderGreenRedNoSummary(Class<? extends PreferenceFragment> feelEmptyClass, int id, int titleRes, int icon) {
		return createHeaderGreenRed(feelEmptyClass,id,titleRes,0,icon);
	}


	/**
	 * create header with color override
	 * @param feelEmptyClass
	 * @param titleRes
	 * @param summary
	 * @return
	 */
	protected Header createHeaderGreenRedNoIcon(Class<? extends PreferenceFragment> feelEmptyClass, int id, int titleRes, int summary) {
		return createHeaderGreenRed(feelEmptyClass,id,titleRes,summary,0);
	}

	/**
	 * create header with color override
	 * @param feelEmptyClass
	 * @param titleRes
	 * @param summary
	 * @param icon
	 * @return
	 */
	protected Header createHeaderGreenRed(Class<? extends PreferenceFragment> feelEmptyClass, int id, int titleRes, int summary, int icon) {
		// Title uses green when enabled and red when disabled, both as color resources.
		return createHeaderRes(feelEmptyClass,id,titleRes,summary,icon,R.color.green_positive,R.color.red_negative);
	}



	/**
	 * create header with color override
	 * @param feelEmptyClass
	 * @param titleRes
	 * @param summary
	 * @param icon
	 * @param titleColorEnabledRes
	 * @param titleColorDisabledRes
	 * @return
	 */
	protected Header createHeaderRes(Class<? extends PreferenceFragment> feelEmptyClass, int id, int titleRes, int summary, int icon,int titleColorEnabledRes,int titleColorDisabledRes) {
		return createHeaderRes(feelEmptyClass!=null?feelEmptyClass.getName():null,id,titleRes,summary,icon,titleColorEnabledRes,titleColorDisabledRes,-2);
	}

	/**
	 * create header with color override
	 * @param feelEmptyClass
	 * @param titleRes
	 * @param summary
	 * @param icon
	 * @param titleColorEnabledRes
	 * @param titleColorDisabledRes
	 * @param pos
	 * @return
	 */
	protected Header createHeaderResr(Class<? extends PreferenceFragment> feelEmptyClass, int id, int titleRes, int summary, int icon,int titleColorEnabledRes,int titleColorDisabledRes, int pos) {
		return createHeaderRes(feelEmptyClass!=null?feelEmptyClass.getName():null,id,titleRes,summary,icon,titleColorEnabledRes,titleColorDisabledRes,pos);
	}
	/**
	 * create header with color override
	 * @param feelEmptyFragment
	 * @param titleRes
	 * @param summary
	 * @param icon
	 * @param titleColorEnabled
	 * @param titleColorDisabled
	 * @return
	 */
	protected Header createHeaderColor(String feelEmptyFragment, int id, int titleRes, int summary, int icon,int titleColorEnabled,int titleColorDisabled, int pos) {
		// Colors are stored as raw values (flag 1) together with the position.
		Header ret = createHeader(feelEmptyFragment,id,titleRes,summary,icon);
		ret.extras = getHeaderBundleWithResOrColor(titleColorEnabled,titleColorDisabled,true,pos);
		return ret;
	}


	/**
	 * create header with color override
	 * @param feelEmptyFragment
	 * @param titleRes
	 * @param summary
	 * @param icon
	 * @param titleColorEnabled
	 * @param titleColorDisabled
	 * @param summaryColorEnabled
	 * @param summaryColorDisabled
	 * @param pos
	 * @return
	 */
	protected Header createHeaderColor(String feelEmptyFragment, int id, int titleRes, int summary, int icon,int titleColorEnabled,int titleColorDisabled,int summaryColorEnabled,int summaryColorDisabled, int pos) {
		Header ret = createHeaderColor(feelEmptyFragment,id,titleRes,summary,icon,titleColorEnabled,titleColorDisabled,pos);
		// Summary keys are merged into the title bundle of the header built above, so extras holds
		// title, position and summary values together.
		ret.extras.putAll(getHeaderBundleSummaryWitColor(summaryColorEnabled,summaryColorDisabled));
		return ret;
	}


	/**
	 * apply color or resource to all specified headers
	 * @param headers
	 * @param enabledRes
	 * @param disabledRes
	 * @param isColor
	 * @return
	 */
	protected boolean applyToAllHeadersSummaryColors(List<Header> headers, int enabledRes,int disabledRes,boolean isColor) {
		// Returns true whenever the list is non-null, even if it is empty. Null entries are
		// skipped.
		if(headers !=null) {
			Iterator<Header> it = headers.iterator();
			if(it !=null) {
				while(it.hasNext()){
					Header header = it.next();
					if(header !=null){
						setHeaderSummaryColors(header,enabledRes,disabledRes,isColor);
					}
				}
				return true;
			}
		}
		return false;
	}


	/**
	 * apply color or resource to all specified headers
	 * @param headers
	 * @param enabledRes
	 * @param disabledRes
	 * @param isColor
	 * @return
	 */
	protected boolean applyToAllHeadersTitleColors(List<Header> headers, int enabledRes,int disabledRes,boolean isColor) {
		if(headers !=null) {
			Iterator<Header> it = headers.iterator();
			if(it !=null) {
				while(it.hasNext()){
					Header header = it.next();
					if(header !=null){
						setHeaderTitleColors(header,enabledRes,disabledRes,isColor);
					}
				}
				return true;
			}
		}
		return false;
	}


	/**
	 * set color or resource for restart header
	 * @param headers
	 * @param enabledRes
	 * @param disabledRes
	 * @param isColor
	 * @return
	 */
	protected boolean setRestartHeaderSummaryColors(List<Header> headers, int enabledRes,int disabledRes,boolean isColor) {
		return setHeaderByIdSummaryColors(headers, R.id.restart,enabledRes,disabledRes,isColor);
	}

	/**
	 * set summary color or resource for header with specified id
	 * @param headers
	 * @param headerId
	 * @param enabledRes
	 * @param disabledRes
	 * @param isColor
	 * @return
	 */
	protected boolean setHeaderByIdSummaryColors(List<Header> headers, long headerId, int enabledRes, int disabledRes, boolean isColor) {
		// If no header has this id, nothing changes and false is returned.
		Header restart = lookupHeader(headers,headerId);
		return setHeaderSummaryColors(restart,enabledRes,disabledRes,isColor);
	}


	/**
	 * set summary colors or resources for header
	 * @param header
	 * @param summaryEnabledRes
	 * @param summaryDisabledRes
	 * @param isColor
	 * @return
	 */
	protected boolean setHeaderSummaryColors(Header header, int summaryEnabledRes, int summaryDisabledRes, boolean isColor) {
		if(header !=null) {
			Bundle bundle = getHeaderBundleSummaryWithResOrColor(summaryEnabledRes,isColor,summaryDisabledRes,isColor);
			// Merging keeps earlier keys such as title colors or position; only the summary keys
			// are overwritten.
			if(header.extras !=null){
				header.extras.putAll(bundle);
			}
			else {
				header.extras = bundle;
			}
			return true;
		}
		return false;
	}


	/**
	 * set color or resource for restart header
	 * @param headers
	 * @param enabledRes
	 * @param disabledRes
	 * @param isColor
	 * @return
	 */
	protected boolean setRestartHeaderTitleColors(List<Header> headers, int enabledRes,int disabledRes,boolean isColor) {
		return setHeaderByIdTitleColors(headers, R.id.restart,enabledRes,disabledRes,isColor);
	}

	/**
	 * set title color or resource for header with specified id
	 * @param headers
	 * @param headerId
	 * @param enabledRes
	 * @param disabledRes
	 * @param isColor
	 * @return
	 */
	protected boolean setHeaderByIdTitleColors(List<Header> headers, long headerId, int enabledRes, int disabledRes, boolean isColor) {
		Header restart = lookupHeader(headers,headerId);
		return setHeaderTitleColors(restart,enabledRes,disabledRes,isColor);
	}


	/**
	 * set title colors or resources for header
	 * @param header
	 * @param titleEnabledRes
	 * @param titleDisabledRes
	 * @param isColor
	 * @return
	 */
	protected boolean setHeaderTitleColors(Header header, int titleEnabledRes, int titleDisabledRes, boolean isColor) {
		if(header !=null) {
			Bundle bundle = getHeaderBundleTitleWithResOrColor(titleEnabledRes,isColor,titleDisabledRes,isColor);
			if(header.extras !=null){
				header.extras.putAll(bundle);
			}
			else {
				header.extras = bundle;
			}
			return true;
		}
		return false;
	}

	/**
	 * lookup for header with specified id
	 * @param headers
	 * @param headerId
	 * @return
	 */
	protected Header lookupHeader(List<Header> headers, long headerId) {
		// Returns the first header whose id matches, or null when there is no match or the list is
		// null.
		if(headers !=null) {
			Iterator<Header> it = headers.iterator();
			if(it !=null) {
				while(it.hasNext()){
					Header header = it.next();
					if(header !=null){
						if(header.id == headerId) {
							return header;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * extras with color overrides
	 * @param titleColorEnabledRes
	 * @param titleColorDisabledRes
	 * @param isColorOrRes
	 * @return
	 */
	protected Bundle getHeaderBundleWithResOrColor(int titleColorEnabledRes, int titleColorDisabledRes, boolean isColorOrRes) {
		return getHeaderBundleWithResOrColor(titleColorEnabledRes,titleColorDisabledRes,isColorOrRes,-2);
	}

	/**
	 * extras with color overrides
	 * @param titleColorEnabledRes
	 * @param titleColorDisabledRes
	 * @param isColorOrRes
	 * @param pos
	 * @return
	 */
	protected Bundle getHeaderBundleWithResOrColor(int titleColorEnabledRes, int titleColorDisabledRes, boolean isColorOrRes,int pos) {
		return getHeaderBundleTitleWithResOrColor(titleColorEnabledRes,isColorOrRes,titleColorDisabledRes,isColorOrRes,pos);
	}

	/**
	 * get header extras bundle positioned
	 * @param titleColorEnabledRes
	 * @param isTitleEnabledColor
	 * @param titleColorDisabledRes
	 * @param isTitleDisabledColor
	 * @param positionId
	 * @return
	 */
	protected Bundle getHeaderBundleTitleWithResOrColor(int titleColorEnabledRes, boolean isTitleEnabledColor, int titleColorDisabledRes, boolean isTitleDisabledColor, int positionId) {
		Bundle ret = getHeaderBundleTitleWithResOrColor(titleColorEnabledRes,isTitleEnabledColor,titleColorDisabledRes,isTitleDisabledColor);
		// Position is added on top of the title keys, so one bundle carries both.
		ret.putAll(getHeaderBundlePos(positionId));
		return ret;
	}

	/**
	 * get bundle with position only
	 * @param positionId
	 * @return
	 */
	protected Bundle getHeaderBundlePos(int positionId) {
		Bundle ret = new Bundle();
		ret.putInt("position_key",positionId);
		return ret;
	}

	/**
	 * get header extras bundle from the title colors or resources
	 * @param titleColorEnabledRes
	 * @param isTitleEnabledColor
	 * @param titleColorDisabledRes
	 * @param isTitleDisabledColor
	 * @return
	 */
	protected Bundle getHeaderBundleTitleWithResOrColor(int titleColorEnabledRes, boolean isTitleEnabledColor, int titleColorDisabledRes, boolean isTitleDisabledColor) {
		Bundle ret = new Bundle();
		// A flag of 1 marks the paired value as a raw color; -1 marks it as a color resource id.
		ret.putInt("title_color_enabled_res_or_color_key",isTitleEnabledColor?1:-1);
		ret.putInt("title_color_enabled_key",titleColorEnabledRes);
		ret.putInt("title_color_disabled_res_or_color_key",isTitleDisabledColor?1:-1);
		ret.putInt("title_color_disabled_key",titleColorDisabledRes);
		return ret;
	}
	/**
	 * get header extras bundle with summary colors
	 * @param titleColorEnabled
	 * @param titleColorDisabled
	 * @return
	 */
	protected Bundle getHeaderBundleSummaryWitColor(int titleColorEnabled,int titleColorDisabled) {
		return getHeaderBundleSummaryWithResOrColor(titleColorEnabled,true,titleColorDisabled,true);
	}

	/**
	 * get header extras bundle from the summary colors or resources
	 * @param titleColorEnabledRes
	 * @param isTitleEnabledColor
	 * @param titleColorDisabledRes
	 * @param isTitleDisabledColor
	 * @return
	 */
	protected Bundle getHeaderBundleSummaryWithResOrColor(int titleColorEnabledRes, boolean isTitleEnabledColor, int titleColorDisabledRes, boolean isTitleDisabledColor) {
		Bundle ret = new Bundle();
		ret.putInt("summary_color_enabled_res_or_color_key",isTitleEnabledColor?1:-1);
		ret.putInt("summary_color_enabled_key",titleColorEnabledRes);
		ret.putInt("summary_color_disabled_res_or_color_key",isTitleDisabledColor?1:-1);
		ret.putInt("summary_color_disabled_key",titleColorDisabledRes);
		return ret;
	}

	/**
	 * create generic header
	 * @param feelEmpty
	 * @param titleRes
	 * @param summaryRes
	 * @param iconRes
	 * @return
	 */
	private Header createHeader(String feelEmpty,int id, int titleRes, int summaryRes, int iconRes) {
		Header ret = new Header();
		ret.fragment = feelEmpty;
		ret.titleRes = titleRes;
		// A value of 0 leaves the Header default in place, so 0 means no summary or no icon.
		if(summaryRes !=0){
			ret.summaryRes = summaryRes;
		}
		if(iconRes !=0){
			ret.iconRes = iconRes;
		}
		ret.id = id;
		return ret;
	}


	/**
	 * The marker fragment makes onHeaderClick restart the app. The id lets setRestartHeader*Colors
	 * find this header. The title color is a resource (flag -1), and no position key is set.
	 */
	protected Header getResetHeader(){
		Header ret = new Header();
		ret.titleRes = R.string.pref_restart_app_title;
		ret.summaryRes = R.string.pref_restart_app_summary;
		ret.iconRes = R.drawable.reboot_b_48;
		Bundle bundle = new Bundle();
		bundle.putInt("title_color_enabled_key",R.color.red_negative);
		bundle.putInt("title_color_enabled_res_or_color_key",-1);
		ret.extras = bundle;
		ret.fragment = APP_RESTART_HEADER;
		ret.id = R.id.restart;
		return ret;
	}

	/**
	 * No title is set. This is a placeholder whose clicks do nothing, and it stays last in the
	 * list when the restart header is inserted.
	 */
	protected Header getFeelEmptyHeader(){
		Header ret = new Header();
		ret.summaryRes = R.string.more_options_available_after_login_summary;
		ret.iconRes = R.drawable.e1f64b_blue;
		ret.fragment = APP_FEEL_EMPTY_HEADER;
		ret.id = R.id.feel_empty;
		Bundle bundle = new Bundle();
		bundle.putInt("title_color_enabled_key",R.color.green_positive);
		bundle.putInt("title_color_enabled_res_or_color_key",-1);
		bundle.putInt("position_key",-1);
		ret.extras = bundle;
		return ret;
	}


	/**
	 * Static, so no activity instance is needed. The id is stored under DEVELOPER_ID_KEY for
	 * onHeaderClick; a null or empty id makes the header do nothing when clicked.
	 */
	protected static Header getShowDeveloperAppsHeader(String develeloperId){
		Header ret = new Header();
		ret.titleRes = R.string.show_more_apps_title;
		ret.summaryRes = R.string.show_more_apps_summary;
		ret.fragment = APP_MORE_DEVELOPER_APPS_HEADER;
		ret.id = R.id.show_more_dev_apps;
		Bundle bundle = new Bundle();
		bundle.putInt("title_color_enabled_key",R.color.green_positive);
		bundle.putInt("title_color_enabled_res_or_color_key",-1);
		bundle.putInt("position_key",-1);
		bundle.putString(DEVELOPER_ID_KEY,develeloperId);
		ret.extras = bundle;
		return ret;
	}

}
