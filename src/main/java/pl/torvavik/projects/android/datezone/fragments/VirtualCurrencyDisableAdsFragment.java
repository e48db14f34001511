/*
 * Lets the user switch two ad flags on the current virtual currency account: ad disabling, and
 * forcing ads while a valid packet exists. setupView reads the account state once when the view is
 * ready. It shows or hides a note about an unset account and a tier-level message, then fills both
 * checkboxes from the stored flags. Each checkbox gets a listener that writes the new flag back
 * under the account's write lock and pushes the change through the session manager's user set.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import pl.torvavik.base.android.utils.text.UtilsSpan;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.daos.tier.AccountTier;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;

public class VirtualCurrencyDisableAdsFragment extends VirtualCurrencyFragment {

    @Override
    public String onGetTitle(Context context) {
        return context!=null?
                context.getResources().getString(R.string.virtual_currency_account_disable_ads_fragment_title):null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disable_ads_vcurrency_fragment_layout,container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View rootView, Bundle savedInstanceBundle) {
        super.onGuardViewCreatedSuccess(rootView,savedInstanceBundle);
        setupView(rootView);
    }

    private void setupView(View rootView) {
        // The account is fetched once and captured by both listeners, so they write to the same
        // object that was read during setup.
        final IVirtualCurrencyAccount VirtualCurrencyAccount = getVirtualCurrencyAccount();
        final boolean accountIsSet = VirtualCurrencyAccount.isAccountSet();
        // Each view lookup tolerates a null rootView or a missing id by skipping that widget.
        TextView tvAccountNotSet = rootView!=null?(TextView)rootView.findViewById(R.id.disable_ads_account_not_set):null;
        if (tvAccountNotSet!=null) {
            tvAccountNotSet.setVisibility(accountIsSet?View.GONE:View.VISIBLE);
        }
        // user defined
        final boolean adDisablingEnabled = VirtualCurrencyAccount.isAdDisablingEnabled();
        // levelNotSuccess is true when isLevel(1,-1) is false; what the arguments mean is decided
        // inside the account implementation.
        final boolean levelNotSuccess = !VirtualCurrencyAccount.isLevel(1,-1);
        TextView tvDisableAdsLeveLReached = rootView!=null?
                (TextView)rootView.findViewById(R.id.disable_ads_level_not_reached_set):null;
        if (tvDisableAdsLeveLReached!=null) {
            // When isLevel(1,-1) is true, the message uses tier 2's colours and name and is made
            // visible; otherwise it is hidden.
            if (!levelNotSuccess) {
                Resources resources = tvDisableAdsLeveLReached.getResources();
                int bgColor = resources.getColor(AccountTier.getBgColor(2));
                int txtColor = resources.getColor(AccountTier.getTextColor(2));
                String levelName = resources.getString(AccountTier.getLevelName(2));
                String levelNotReachedMessage = resources.getString(
                        R.string.virtual_currency_account_level_not_reached_text);
                // replaceAll treats AsciiStrings.STRING_DOLAR as a regular expression and puts the
                // tier name at every match in the template.
                levelNotReachedMessage = levelNotReachedMessage.replaceAll(
                        AsciiStrings.STRING_DOLAR, levelName);
                UtilsSpan.setSpan(tvDisableAdsLeveLReached,levelNotReachedMessage,
                        levelName,txtColor,bgColor);
                tvDisableAdsLeveLReached.setVisibility(View.VISIBLE);
            } else {
                tvDisableAdsLeveLReached.setVisibility(View.GONE);
            }
        }
        CheckBox cbDisableAds = rootView!=null?(CheckBox)rootView.findViewById(R.id.cb_disable_ads):null;
        if (cbDisableAds!=null) {
            // The checkbox is editable only when the account is set and isLevel(1,-1) is false.
            // For example, a set account at that level gives a disabled box that still shows the
            // stored flag.
            boolean enableCheckbox = accountIsSet && (levelNotSuccess);
            cbDisableAds.setEnabled(enableCheckbox);
            // The stored state and label are applied before the listener is attached, so filling
            // the box does not trigger a write back to the account.
            cbDisableAds.setChecked(adDisablingEnabled);
            cbDisableAds.setText(adDisablingEnabled?R.string.disable_ads_cb_checked:R.string.disable_ads_cb_unchecked);
            cbDisableAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The lock covers both the flag change and update, so they form one write;
                    // finally releases it even if update throws.
                    VirtualCurrencyAccount.getLock().lockForWrite();
                    try {
                        buttonView.setText( isChecked?R.string.disable_ads_cb_checked:
                                R.string.disable_ads_cb_unchecked);
                        VirtualCurrencyAccount.setAdDisabling(isChecked);
                        VirtualCurrencyAccount.update(getFragmentSessionManager().getUserSet());
                    } finally {
                        VirtualCurrencyAccount.getLock().releaseWriteLock();
                    }
                }
            });
        }
        boolean adValidByPacket = VirtualCurrencyAccount.isForceAdWithPacketValid();
        CheckBox cbPayServerWhichAdPacketIsValid = rootView!=null?(CheckBox)rootView.findViewById(R.id.cb_disable_ads_in_pro):null;
        if (cbPayServerWhichAdPacketIsValid!=null) {
            // Unlike the first box, this one needs only a set account, with no level condition.
            cbPayServerWhichAdPacketIsValid.setEnabled(accountIsSet);
            cbPayServerWhichAdPacketIsValid.setChecked(adValidByPacket);
            cbPayServerWhichAdPacketIsValid.setText(adValidByPacket?
                    R.string.disable_ads_in_pro_cb_checked:R.string.disable_ads_in_pro_cb_unchecked);
            cbPayServerWhichAdPacketIsValid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    VirtualCurrencyAccount.getLock().lockForWrite();
                    try {
                        buttonView.setText( isChecked?R.string.disable_ads_in_pro_cb_checked:
                                R.string.disable_ads_in_pro_cb_unchecked);
                        // This follows the same lock, set, update and release order as the first
                        // listener, but for the forced-ad flag.
                        VirtualCurrencyAccount.setAdForceWithValidAdvertPacket(isChecked);
                        VirtualCurrencyAccount.update(getFragmentSessionManager().getUserSet());
                    } finally {
                        VirtualCurrencyAccount.getLock().releaseWriteLock();
                    }
                }
            });
        }
    }



}
