/*
 * Shows a fixed informational page inflated from a layout. Once the base class reports the view
 * was created, the intro text is tinted with the colour taken from the settings' secondary colour
 * drawable.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.torvavik.base.common.R;

public class VirtualCurrencyAboutFragment extends VirtualCurrencyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_vcurrency_fragment_layout,container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View rootView, Bundle savedInstanceBundle) {
        // The base setup runs before the text view is looked up and tinted.
        super.onGuardViewCreatedSuccess(rootView,savedInstanceBundle);
        TextView tvIntro = (TextView)rootView.findViewById(R.id.tv_intro_virtual_currency);
        // The lookup is not null-checked, so the layout must contain tv_intro_virtual_currency.
        tvIntro.setTextColor(getSettings().getSecColor().getBoundedExDrawable().getColorOfDrawable());
    }

    @Override
    public boolean showForceUpdateButton() {
        // This page answers false when the base class asks whether to show the force-update
        // button.
        return false;
    }

    @Override
    public String onGetTitle(Context context) {
        return context!=null?
                context.getResources().getString(R.string.about_virtual_currency_fragment_title):null;
    }

}
