/*
 * Shows comments as half-transparent rows with avatar, author name, date, an online marker and the
 * comment text after IHtmlParts processing. The context is required at construction, where the
 * inflater, the three colours and whether a user is logged in are fixed for the adapter's life.
 * getView reads the backing list and rebinds every per-item part of a recycled row, including the
 * avatar click listener, which opens the author's profile only for logged-in users.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.html.BaseHtmlParser;
import pl.torvavik.ion.Ion;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.dao.adapters.interfaces.IListAdapter;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.datezone.dao.Comment;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

public class CommentListAdapter extends BaseAdapter implements IListAdapter<Comment> {

    @NonNull
	private final ArrayList<Comment> comments;

    private final Context context;

	private LayoutInflater inflater;

    private final boolean userLoggedIn;

    private final boolean emojiEnabled;

    private final int primaryColor;
    private final int accentColor;
    private final int textColor;

    /**
     * A null comment list becomes an empty ArrayList; a given list is kept, not copied. Missing
     * settings or colours fall back to 0 for the background, IExtDrawable.DEF_COLOR_1 for the date
     * and -7829368 for name and comment text.
     */
    public CommentListAdapter(@NonNull Context context, ISessionManager sm, ISettings settings ,@Nullable ArrayList<Comment> commentArrayList,boolean isEmoji) {
    	if(commentArrayList == null)
    	commentArrayList = new ArrayList<>();
		this.comments = commentArrayList;
        this.context = context;
        if(this.inflater == null) {
            this.inflater = LayoutInflater.from(this.context);
        }
        primaryColor = settings != null && settings.getPrimColor() != null ? settings.getPrimColor().getColorOfDrawable() : 0;
        accentColor= settings != null && settings.getSecColor() != null ? settings.getSecColor().getBoundedColor() : IExtDrawable.DEF_COLOR_1;
        textColor = settings != null && settings.getPrimColor() != null ? settings.getPrimColor().getBoundedColor() : -7829368;

        // Read once here, so logging in or out later does not change which avatars respond to
        // clicks until a new adapter is built.
        userLoggedIn = sm != null && sm.getCurrentUser().getSession().isLoggedIn();
        this.emojiEnabled = isEmoji;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public List<Comment> getList(boolean asCopy) {
        // The backing list is returned whatever asCopy is.
        return this.comments;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Comment comment = getItem(position);

        View view = convertView;

        CommentViewHolder viewHolder;
        // Colours and the alpha of 128 (about half opacity) are applied only on inflation, since a
        // recycled row keeps them.
        if(view == null) {
            view = inflater.inflate(R.layout.comment_list_row, parent, false);
            view.setBackgroundColor(primaryColor);
            view.getBackground().setAlpha(128);
            viewHolder = new CommentViewHolder(view);
            viewHolder.nameView.setTextColor(textColor);
            viewHolder.dateView.setTextColor(accentColor);
            viewHolder.commentView.setTextColor(textColor);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) view.getTag();
        }
        String imgAvatarLink = comment.getAvatarLink();
        if(imgAvatarLink != null) {
            Ion.with(context).load(imgAvatarLink).
                    withBitmap().intoImageView(viewHolder.avatarView);

            // The listener is replaced or cleared on every bind; otherwise a recycled row would
            // keep the previous comment's listener and open the wrong profile.
            if(userLoggedIn) {
                viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                                                                     @Override
                                                                     public void onClick(View v) {
                                                                         v.getContext();
                                                                         // Posting to the view's queue runs the profile
                                                                         // lookup for this comment's user name after the
                                                                         // current click handling returns.
                                                                         v.post(new ShowProfileByName(context, comment.getUserName(), 106));
                                                                     }
                                                                 }
                );
            } else {
                viewHolder.avatarView.setOnClickListener(null);
            }
        } else {
            // Without an avatar link the image and the listener are both cleared, so nothing from
            // the row's previous use remains.
            viewHolder.avatarView.setImageDrawable(null);
            viewHolder.avatarView.setOnClickListener(null);
        }

        CharSequence commentText = comment.getText();

        // The emoji flag and the text view's line height are passed along with the raw text, and
        // the returned sequence replaces it.
        commentText = IHtmlParts.getReplacedText(this.context, this.emojiEnabled, commentText, viewHolder.commentView.getLineHeight(),null);
        viewHolder.commentView.setText(commentText);
        viewHolder.nameView.setText(comment.getUserName());
        viewHolder.dateView.setText(comment.getSeenDate());
        viewHolder.onlineFlagView.setText(BaseHtmlParser.ONLINE_DOT_STRING);

        // getOnlineFlagColor yields a colour resource id, which getColor turns into the actual
        // colour value.
        int flagColor = ProfileItem2.getOnlineFlagColor(comment.getOnlineFlag(),false);
        viewHolder.onlineFlagView.setTextColor(context.getResources().getColor(flagColor));

        return view;
    }

    @Override
    public void add(Comment listElement) {
        this.comments.add(listElement);
    }

    @Override
    public void addAll(List<Comment> listOfElements) {
        this.comments.addAll(listOfElements);
    }

    @Override
    public void clear() {
        this.comments.clear();
    }

    @Override
    public void remove(Comment listElement) {
        this.comments.remove(listElement);
    }


    /**
     * Holds the child views found once per inflated row and stored in the row's tag.
     */
    static class CommentViewHolder
    {
        private ImageView avatarView;

        private TextView nameView;

        private TextView commentView;

        private TextView dateView;

        private TextView onlineFlagView;

        public CommentViewHolder(View v) {
            this.avatarView = (ImageView) v.findViewById(R.id.ivAvatar);
            this.nameView = (TextView) v.findViewById(R.id.tvFriendName);
            this.commentView = (TextView) v.findViewById(R.id.tvFriendComment);
            this.dateView = (TextView) v.findViewById(R.id.tvDate);
            this.onlineFlagView = (TextView) v.findViewById(R.id.onlineFlag);
        }
    }

}
