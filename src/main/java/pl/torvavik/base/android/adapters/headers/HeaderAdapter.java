/*
 * Binds each ExtendedHeaderWrapper in the list to a row inflated from the given layout, filling an
 * icon, a title and an optional summary. getView reuses recycled rows through a tag-stored holder,
 * then asks getTitleColor and getSummaryColor for text colours. Those helpers read the wrapper's
 * enabled flag and the colour values kept in its Header extras, falling back to default colour
 * resources. Rows whose wrapper or Header is null are returned without binding.
 */
package pl.torvavik.base.android.adapters.headers;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceActivity.Header;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.torvavik.base.common.R;

/*
 * Custom adapter used for displaying iconic tiles.
 */
public class HeaderAdapter extends ArrayAdapter<ExtendedHeaderWrapper> {
    private LayoutInflater mInflater;
    private int mLayoutResId;
    private boolean mRemoveIconIfEmpty;
    /**
     * Limits in pixels passed to ImageView.setMaxWidth and setMaxHeight on each newly inflated
     * row.
     */
    private static final int MAX_ICON_WIDTH = 64;
    private static final int MAX_ICON_HEIGHT = 64;
    private static final int DEF_SQUARE_SIZE = 64;


    /**
     * Caches the three child views on the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    static private class HeaderViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
    }

    /**
     * The resource id given to super is 0 because getView inflates layoutResId itself.
     * removeIconBehavior decides whether rows without an icon hide the ImageView.
     */
    public HeaderAdapter(Context context, List<ExtendedHeaderWrapper> objects, int layoutResId, boolean removeIconBehavior) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutResId = layoutResId;
        mRemoveIconIfEmpty = removeIconBehavior;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Sets up the tile view
        View view;
        HeaderViewHolder holder;
        Header header;

        // A new row needs its holder built and tagged; a recycled row must have been made here so
        // its tag is a HeaderViewHolder.
        if (convertView == null) {
            view = mInflater.inflate(mLayoutResId, parent, false);

            // Sets up the tile's view holder
            holder = new HeaderViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.preference_header_list_item_icon);
            holder.icon.setMaxHeight(MAX_ICON_HEIGHT);
            holder.icon.setMaxWidth(MAX_ICON_WIDTH);
            holder.title = (TextView) view.findViewById(R.id.preference_header_list_item_title);
            holder.summary = (TextView) view.findViewById(R.id.preference_header_list_item_summary);
            view.setTag(holder);
        } else {
            // Restore the tile's view holder
            view = convertView;
            holder = (HeaderViewHolder) view.getTag();
        }
        ExtendedHeaderWrapper headerEx = this.getItem(position);
        header = headerEx != null ? headerEx.getHeader() : null;
        // Bind the tile's view
        if (header != null) {
            Resources res = getContext().getResources();
            // With the flag off, iconRes is applied whatever its value, so the ImageView keeps its
            // space even with no icon.
            if (mRemoveIconIfEmpty) {
                if (header.iconRes == 0) {
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(header.iconRes);
                }
            } else {
                holder.icon.setImageResource(header.iconRes);
            }
            boolean enabledState = headerEx.isHeaderEnabled();
            CharSequence title = header.getTitle(res);
            holder.title.setText(title);
            int textColor = getTitleColor(headerEx, res);
            holder.title.setTextColor(textColor);
            CharSequence summary = header.getSummary(res);
            // An empty or null summary hides the view, so a recycled row does not show text from
            // an earlier header.
            if (!TextUtils.isEmpty(summary)) {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(summary);
                int summaryTextColor = getSummaryColor(headerEx, res);
                holder.summary.setTextColor(summaryTextColor);
            } else {
                holder.summary.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * The has* calls go through the wrapper's getters, which cache each nonzero extras value in
     * the wrapper's fields.
     */
    private int getTitleColor(ExtendedHeaderWrapper headerEx, Resources res) {
        boolean enabledState = headerEx.isHeaderEnabled();
        int colorTitleDis = headerEx.hasDisabledHeaderTitleColor() ? headerEx.getDisabledHeaderColorRes() : 0;
        int colorTitleEn = headerEx.hasEnabledHeaderTitleColor() ? headerEx.getEnabledHeaderColorRes() : 0;
        // Raw mode holds when the extras value under the title RC key for the current state equals
        // ExtendedHeaderWrapper.IS_COLOR (1).
        boolean isRawColor = (headerEx.isHeaderTitleColorOrRes(enabledState));
        int textColor = enabledState ? colorTitleEn : colorTitleDis;
        // Outside raw mode the value is a colour resource id, resolved through Resources. With no
        // colour extra it is 0, so a default resource is used. Example: an enabled header with
        // title colour 0xFFFF0000 and RC value 1 returns that ARGB value unchanged.
        if (!isRawColor) {
            if (textColor == 0) {
                if (textColor == 0) {
                    textColor = enabledState ? R.color.preference_header_color_text_enabled : R.color.preference_header_color_text_disabled;
                }
            }
            textColor = res.getColor(textColor);
        }
        return textColor;
    }

    /**
     * Same choice as getTitleColor but with the summary keys; the defaults are the same title
     * colour resources.
     */
    private int getSummaryColor(ExtendedHeaderWrapper headerEx, Resources res) {
        boolean enabledState = headerEx.isHeaderEnabled();
        int colorSummaryDis = headerEx.hasDisabledHeaderSummaryColor() ? headerEx.getDisabledHeaderSummaryColorRes() : 0;
        int colorSummaryEn = headerEx.hasEnabledHeaderSummaryColor() ? headerEx.getEnabledHeaderSummaryColorRes() : 0;
        boolean isRawColor = (headerEx.isHeaderSummaryColorOrRes(enabledState));
        int textColor = enabledState ? colorSummaryEn : colorSummaryDis;
        if (!isRawColor) {
            if (textColor == 0) {
                if (textColor == 0) {
                    textColor = enabledState ? R.color.preference_header_color_text_enabled : R.color.preference_header_color_text_disabled;
                }
            }
            textColor = res.getColor(textColor);
        }
        return textColor;
    }
}
