/*
 * Lists session users as rows, each showing the user's base data as bold white 18sp text next to
 * an avatar. Rows are inflated from the adapter's own layout, with a background color derived once
 * from the settings' primary color. Each row's holder is kept in the view tag, so recycled rows
 * only rebind text and image.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.NoSuchElementException;

import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.common.R;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.IExtDrawable;

public class UserPickupAdapter extends ArrayAdapter<ISUser> {

    private final List<ISUser> users;
    private final LayoutInflater inflater;
    private final ISessionManager sessionManager;
    private final int backgroundColor;

    public UserPickupAdapter(Context context, ISessionManager sessionManager, List<ISUser> userList) {
        // Resource id 0 is passed because getView inflates its own layout; the same list backs
        // both the superclass and users.
        super(context, 0, userList);
        this.users = userList;
        this.sessionManager = sessionManager;
        IExtDrawable primDrawable = this.sessionManager.getSettings().getPrimColor();
        IExtDrawable transDrawable = primDrawable != null ? primDrawable.getBoundedTransExDrawable() : null;
        // If the primary color or its transparent drawable is missing, the background is 0, which
        // is fully transparent in ARGB.
        this.backgroundColor = transDrawable != null ? transDrawable.getColorOfDrawable() : 0;
        this.inflater = LayoutInflater.from(getContext());
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public ISUser getItem(int i) {
        return this.users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final UserViewHolder holder;
        View v = view;
        // Background and text styling are applied only when a row is inflated; recycled rows
        // already carry them and get their holder back from the tag.
        if (v == null) {
            v = this.inflater.inflate(R.layout.user_pickup_dialog_item_layout, viewGroup, false);
            v.setBackgroundColor(this.backgroundColor); // set item bg
            holder = new UserViewHolder(v);
            v.setTag(holder);
            holder.name.setTextColor(Color.WHITE);
            holder.name.setTypeface(null, Typeface.BOLD);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            holder = (UserViewHolder) v.getTag();
        }
        final ISUser user = this.getItem(i);
        holder.name.setText(user.getBaseData().toString());
        try {
            // Users with an avatar get a generated drawable, requested with "128" and shown
            // centered inside; others get a gender-based resource requested with "64".
            if (!user.getAvatar().isNone()) {
                Drawable avatarDrawable = user.getAvatar().getAvatarGenDrawable(getContext(), user.getBaseData(), "128");
                holder.avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.avatar.setImageDrawable(avatarDrawable);
            } else {
                int res = UtilsGraphics.getAvatarResIdBaseOnGender(getContext(), user.getBaseData().getGenderId(), "64");
                holder.avatar.setImageResource(res);
            }
        } catch (NoSuchElementException nse) {
            nse.printStackTrace();
            holder.avatar.setImageDrawable(null);
        }
        return v;
    }

    public static class UserViewHolder {
        TextView name;
        ImageView avatar;

        // constructor with view lookup
        public UserViewHolder(View view) {
            this.name = (TextView) view.findViewById(R.id.ctv_user_row);
            this.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        }
    }

}
