/*
 * Shows the current user's activation entries as list rows, one packet per row with its name and
 * its valid-from and valid-through dates. The constructor reads the activation, inflater and two
 * theme colours once from the session manager. getCount and getItem both read the activation map,
 * and getView binds each row through a cached ViewHolder. update swaps in a new activation and
 * tells the list to re-query.
 */
package pl.torvavik.os.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Set;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.projects.android.datezone.dao.usr.Packet;

public class ActivationAdapter extends BaseAdapter {

	/**
	 * Background for odd rows, taken once from the theme's primary drawable.
	 */
	private final int primaryColor;

	/**
	 * Background for even rows, taken once from the theme's secondary drawable.
	 */
	private final int secondaryColor;
	
	private final LayoutInflater inflater;
	
	private final UtilsTime timeUtils;
	
	/**
	 * Backing data; replaced only through update, and every count and item lookup reads through
	 * it.
	 */
	private IActivation activation;

	@SuppressWarnings("unused")
	private static class ViewHolder {
		@SuppressWarnings("unused")
		private final View rootView;
		private final TextView nameView;
		private final TextView validFromView;
		private final TextView validThroughView;
		
		public ViewHolder(View v) {
			this.rootView = v;
			this.nameView = (TextView) v.findViewById(R.id.tvPacketName);
			this.validFromView = (TextView)v.findViewById(R.id.tvValidFrom);
			this.validThroughView = (TextView)v.findViewById(R.id.tvValidThrough);
		}
	}
	public ActivationAdapter(final ISessionManager sessionManager) {
		super();
		// The activation is read once here, so later changes reach the list only through update.
		activation = sessionManager.getCurrentUser().getActivation();
		Context context = sessionManager.getAppContext();
		inflater = LayoutInflater.from(context);
		timeUtils = new UtilsTime();
		ISettings settings = sessionManager.getSettings();
		final ITheme theme = settings.getTheme();
		primaryColor = theme.getPrimExDrawable().getBoundedExDrawable().getColorOfDrawable();
		secondaryColor = theme.getSecExDrawable().getBoundedExDrawable().getColorOfDrawable();	
	}
	@Override
	public int getCount() {
		return activation.getActivationMap().size();
	}

	@Override
	public Packet getItem(final int position) {
		// Row order is the iteration order of the map's key set, copied to an array on every call;
		// position indexes into that array and the mapped value is cast to Packet.
		Set<Integer> ids = activation.getActivationMap().keySet();
		Integer[] idsArray = ids.toArray(new Integer[ids.size()]);
		return position <= idsArray.length ? (Packet) activation.getActivationMap().get(idsArray[position]) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		View rowView;
		// A recycled row is reused as is; only a missing row is inflated into the parent's layout
		// without being attached.
		if (convertView != null) {
			rowView = convertView;
		} else {
			rowView = inflater.inflate(R.layout.activation_row_layout, parent, false);
		}
		Object tag = rowView.getTag();
		ViewHolder viewHolder;
		// A tag that is not a ViewHolder gets a fresh holder, so a row tagged elsewhere is rebound
		// rather than failing on the cast.
		if (tag == null || !ViewHolder.class.isAssignableFrom(tag.getClass())) {
			viewHolder = new ViewHolder(rowView);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) tag;
		}
		
		// Rows alternate colours: position 0 gets secondaryColor, position 1 gets primaryColor,
		// position 2 gets secondaryColor again.
		int bgColor = (position % 2 == 1 ? primaryColor : secondaryColor);
		rowView.setBackgroundColor(bgColor);
		
		final Packet item = getItem(position);
		
		// The packet's display name needs the row's context, which suggests it is resolved from
		// resources.
		String packetName = item.toString(rowView.getContext());
		
		viewHolder.nameView.setText(packetName);	
		
		long validFrom = item.getValidFrom();
		String validFromStr = timeUtils.getDDmmYYYY(validFrom);
		viewHolder.validFromView.setText(validFromStr);
		// Only the valid-from text is set to 8sp; valid-through keeps the size from the layout.
		viewHolder.validFromView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
		
		long validThrough = item.getValidThrough();
		String validThroughStr = timeUtils.getDDmmYYYY(validThrough);
		viewHolder.validThroughView.setText(validThroughStr);
		
		
		return rowView;

	}

	/**
	 * Replaces the backing activation and calls notifyDataSetChanged so the list calls getCount
	 * and getView again against the new map.
	 */
	public void update(IActivation activation) {
		synchronized (this.activation) {
			this.activation = activation;
			notifyDataSetChanged();
		}
	}
}
