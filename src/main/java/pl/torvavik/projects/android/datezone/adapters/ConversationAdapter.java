/*
 * Backs a chat list view with its own message list and picks one of two row layouts for each
 * message, based on whether it isFrom the session user's login. refresh(list, true) on a non-empty
 * list first downloads the other party's avatar through Ion, using the first message's link, and
 * calls loadNew only in the download callback; every other call goes straight to loadNew. loadNew
 * rebuilds the current user's avatar drawable and runs the base-class refresh, on the UI thread
 * when the context leads to an Activity. getView fills recycled rows through MessageViewHolder,
 * reading the cached bitmap, the avatar drawable and the colours held in fields.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.async.future.FutureCallback;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.html.AttachmentConstants;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.ion.Ion;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.performance.PerformanceMeasurement;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ShowProfileListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogUtils;

/**
 * Adapter który obsługuje widok listy wiadomości z wiadomościami prywatnymi
 */
public class ConversationAdapter extends BaseListAdapter<IMessage> {
    // VIEW_TAG_KEY - klucz tagu widoku przechowującego tekst i czas wiadomości
    private static final int TYPE_FROM_ROW=0,TYPE_TO_ROW=1,TYPE_COUNT=2,VIEW_TAG_KEY = R.id.conversation_row_tag_key;

    private final Context context;
    private final LayoutInflater inflater;
    private final String userLogin;
    private final String userDisplayName;
    /**
     * The colours are read once from the session settings in the constructor and applied in
     * MessageViewHolder, so a later settings change only affects a newly created adapter.
     */
    protected final int backgroundColor,textColor,dateColor;

    /**
     * Backing list for getCount and getItem; loadNew also uses it as the lock object.
     */
    private final List<IMessage> messages;
    /**
     * Avatar of the other party, set only in the Ion callback of requestBitmapForUserTo and shown
     * on TYPE_TO_ROW rows; it stays null until that download finishes.
     */
    private Bitmap toUserBitmap;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    @NonNull
    private final ISessionManager sessionManager;

    private final boolean emojiEnabled;
    /**
     * Recomputed by loadNew before each refresh and shown on TYPE_FROM_ROW rows; it is null before
     * the first load.
     */
    private Drawable userAvatarDrawable;

    private ISUser getUser() {
        return sessionManager.getCurrentUser();
    }

    /**
     * zwraca rysowalny objekt
     * @param context kontekst
     * @return obiekt Drawable
     */

    private Drawable getUserAvatarDrawable(Context context,boolean refresh) {
        // Builds a new drawable on every call from the current session user's avatar and base
        // data, passing "128".
        return  getUser()
                .getAvatar()
                .getAvatarGenDrawable(context, getUser()
                        .getBaseData(),"128");
    }

    public Drawable peekUserAvatarDrawable() {
        return this.userAvatarDrawable;
    }

    /**
     * Login, display name, emoji flag and colours are all taken here, so the session must already
     * have a current user. Null settings or a missing primary or secondary colour fall back to 0,
     * DEF_COLOR_1 and Color.GRAY.
     */
    public ConversationAdapter(@NonNull Context context,ISessionManager sessionManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.sessionManager = sessionManager;
        userLogin = getUser().getBaseData()
                .getLogin();
        userDisplayName =
                getUser().getBaseData()
                .toString();
        ISettings settings= sessionManager.getSettings();
        emojiEnabled = getUser().isEmoji(settings);
        backgroundColor =   (settings != null && settings.getPrimColor()!= null)
                ?settings.getPrimColor().getColorOfDrawable():0;
        textColor =  (settings != null && settings.getSecColor() != null)
                ?settings.getSecColor().getBoundedColor(): IExtDrawable.DEF_COLOR_1;;
        dateColor =  (settings != null && settings.getPrimColor() != null)
                ?settings.getPrimColor().getBoundedColor():Color.GRAY;;

        messages = new ArrayList<>();
    }

    /**
     * Pobiera awatar rozmówcy, a następnie ładuje wiadomości
     * @param messages wiadomości do załadowania
     */
    private void requestBitmapForUserTo(final List<IMessage> messages) {
        String tag = "Requested TO image in CV...";
        PerformanceMeasurement.startMeasure(tag);
        getLogger().debug(tag);
        // For a list whose first message yields link L, Ion loads L; the callback then stores the
        // bitmap and continues with loadNew, so the rows appear only after the download has ended.
        String url = determineWithBitmap(messages,userLogin);
        Ion.with(context)
                .load(url)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        PerformanceMeasurement.stopMeasure();
                        getLogger().debug("Received TO image in CV...");
                        // This runs whether or not e is set, so a failed download still loads the
                        // messages and whatever result Ion delivered becomes the avatar.
                        toUserBitmap = result;
                        loadNew(messages);
                    }
                });
    }

    /**
     * @param messages wiadomości do załadowania
     */
    private void loadNew(final List<IMessage> messages) {
        PerformanceMeasurement.startMeasure("Loading new set of messages");
        // The lock covers recomputing the avatar drawable and scheduling the refresh; a refresh
        // posted to the UI thread can run after the lock is released.
        synchronized (this.messages) {
            this.userAvatarDrawable = this.getUserAvatarDrawable(context, true);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ConversationAdapter.this.refresh(messages);
                    PerformanceMeasurement.stopMeasure();
                }
            };
            // When the context does not lead to an Activity, the refresh runs directly on the
            // calling thread.
            Activity activity = UtilsActivities.getActivityOnContext(context);
            if(activity != null) activity.runOnUiThread(runnable);
            else runnable.run();
        }
    }

    /**
     * Metoda sprawdza czy żądanie zdjęcia ma zostać wystawione
     * @param messages lista wiadomości
     * @param useName nazwa usera
     * @return link do awataru lub empty string
     */
    private String determineWithBitmap(List<IMessage> messages, String useName) {
        // Only the first message is asked for the avatar link of the participant who is not
        // useName, so one avatar serves every TYPE_TO_ROW row.
        if (messages != null && !messages.isEmpty()) {
            return messages.get(0)
                    .getNotFromUserAvatarLink(useName);
        }
        // A null or empty list gives an empty string, which is still passed to Ion as the URL.
        return AsciiStrings.STRING_EMPTY; //blank url for ion
    }



    @Override
    public int getItemViewType(int position) {
        IMessage msg = getItem(position);
        if(msg==null) return -1;
        // Messages for which isFrom(userLogin) is true get TYPE_TO_ROW (message_to_row, the
        // sender's login, the downloaded avatar, a profile click). All others get TYPE_FROM_ROW
        // (message_from_row, the own display name, the own avatar, no click).
        return msg.isFrom(this.userLogin) ? TYPE_TO_ROW : TYPE_FROM_ROW;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public IMessage getItem(int position) {
        // A position at or past the end returns Message.EMPTY instead of throwing; with 3
        // messages, position 3 gives EMPTY.
        return this.isInRange(position) ? this.messages.get(position) : Message.EMPTY;
    }

    private boolean isInRange(int pos) {
        return this.messages.size() > pos;
    }

    @Override
    public List<IMessage> getList(boolean asCopy) {
        // Returns the backing list object itself, so changes made through it reach the adapter
        // directly.
        return this.messages;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holder pattern implementation - much faster than just inflate view every time
        final IMessage message = getItem(position);
        final CharSequence messageText = message.getText();
        final String timestampAsString = message.getTimestampAsString();
        // The tag identifies the row content: text "Hi" with timestamp "10:05" gives "Hi10:05". A
        // recycled view carrying the same tag keeps its text, date and attachment, and only its
        // avatar and listeners are bound again.
        final String newTag = messageText + timestampAsString;
        View rowView=convertView;
        MessageViewHolder viewHolder;
        // A recycled view has the same view type as this position, so its holder matches the
        // layout; when the tag differs, the holder is kept and the row is refilled below.
        if(rowView!=null) {
            viewHolder = (MessageViewHolder)rowView.getTag();
            String viewHolderTag = (String)rowView.getTag(VIEW_TAG_KEY);
            if(viewHolderTag.equals(newTag)) {
                getLogger().trace("... will update only avatar image!");
                this.updateOnlyAvatarsAndListeners(viewHolder,position,message);
                getLogger().trace("Returning reused view!");
                return rowView;
            }

        } else {
            getLogger().trace("Creating new view...");
            // The name label is set only here, when a row is inflated: the own display name for
            // TYPE_FROM_ROW rows and the sender's login for TYPE_TO_ROW rows.
            switch (this.getItemViewType(position)) {
                case TYPE_FROM_ROW:
                    rowView = inflater.inflate(R.layout.message_from_row, parent, false);
                    viewHolder=new MessageViewHolder(rowView);
                    viewHolder.userNameView.setText(this.userDisplayName);
                break;
                case TYPE_TO_ROW:
                    rowView = inflater.inflate(R.layout.message_to_row, parent, false);
                    viewHolder = new MessageViewHolder(rowView);
                    viewHolder.userNameView.setText(message.getFromLogin());
                    break;
                    default:
                        throw new NullPointerException("Convert view" +
                                " layout inflation null - while determine item list type");
            }
        }
        // saving holder
        rowView.setTag(viewHolder);
        // Both tags are stored on every fill, so each view returned from here carries the holder
        // and a String content tag for the reuse check above.
        rowView.setTag(VIEW_TAG_KEY,newTag);

        getLogger().trace("Filling view...");
        this.updateOnlyAvatarsAndListeners(viewHolder,position,message);
        viewHolder.dateView.setText(timestampAsString);
        // IHtmlParts turns the raw text into display text; the emoji flag and the message view's
        // line height are passed so emoticons are sized to match the text.
        CharSequence text = IHtmlParts.getReplacedText(
                this.context,
                this.isEmoji(), // czy pokazać emotikony
                messageText, // surowy tekst
                viewHolder.messageView.getLineHeight(), // dla emotikon
                null); // nie ma potrzeby pokazywać pajacyków
        viewHolder.messageView.setText(text);

        // A new listener is attached on each fill, and it looks up the clipboard manager once when
        // it is created.
        viewHolder.messageView.setOnLongClickListener(new View.OnLongClickListener() {
          final String[] mimeTypes = {"text/plain"};
          final ClipboardManager clipboardManager =
                  (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

          @Override
          public boolean onLongClick(View v) {
              // Copies the text currently shown, which is the IHtmlParts output, as a plain-text
              // clip with no label, then shows a short toast.
              ClipData.Item item = new ClipData.Item(((TextView) v).getText());
              ClipData clipData = new ClipData(null,mimeTypes,item);
              clipboardManager.setPrimaryClip(clipData);
              DialogUtils.threadShortToast(v.getContext(), R.string.text_copied_to_clipboard);
              return true;
          }
      });

        if (message.getAttachment() != null) {
            viewHolder.attachmentView.setVisibility(View.VISIBLE);
            // The thumbnail URL joins getAttachmentContentBeforeSmall(), SMALL_PREFIX and
            // getAttachmentContentAfterSmall(); bigUrl below joins the same two parts without the
            // prefix. For parts "x/12" and ".jpg" this gives "x/12"+SMALL_PREFIX+".jpg" for the
            // thumbnail and "x/12.jpg" for the full image.
            String attachmentUrl =
                    "http://imgcdn.datezone.com/attachments/" +
                            message.getAttachment().getAttachmentContentBeforeSmall() +
                            AttachmentConstants.SMALL_PREFIX +
                            message.getAttachment().getAttachmentContentAfterSmall();
            Ion.with(this.context)
                    .load(attachmentUrl)
                    .withBitmap()
                    .intoImageView(viewHolder.attachmentView);
            String bigUrl = "http://imgcdn.datezone.com/attachments/" +
                    message.getAttachment().getAttachmentContentBeforeSmall() +
                    message.getAttachment().getAttachmentContentAfterSmall();
            String messageFrom =   message.getFromLogin();
            // Tapping the thumbnail opens the full-size image in the gallery activity, together
            // with the sender's login.
            viewHolder.attachmentView.setOnClickListener(new AttachmentClickListener(this.context,messageFrom,bigUrl));
            getLogger().trace("Attachment: {}", bigUrl);

        } else {
            // A recycled row may have shown an attachment, so the image and the click listener are
            // cleared; INVISIBLE keeps the space in the layout.
            viewHolder.attachmentView.setImageBitmap(null);
            viewHolder.attachmentView.setVisibility(View.INVISIBLE);
            viewHolder.attachmentView.setOnClickListener(null);
        }
        return rowView;
    }

    /**
     * Called on every bind, including reused views whose tag matched, because toUserBitmap and the
     * own avatar drawable can change after a row was filled.
     */
    private void updateOnlyAvatarsAndListeners(MessageViewHolder viewHolder, int position, final IMessage message) {
        switch (this.getItemViewType(position)) {
            case TYPE_TO_ROW:
                viewHolder.avatarView.setImageBitmap(this.toUserBitmap);
                viewHolder.avatarView.setOnClickListener(new ShowProfileListener(this.context,message.getFromLogin()));
                break;
            case TYPE_FROM_ROW:
            default:
                viewHolder.avatarView.setOnClickListener(null); // don't allow self opening
                viewHolder.avatarView.setImageDrawable( this
                        .peekUserAvatarDrawable());
                break;
        }
    }

    /**
     * With a non-empty list and withImageLoadDelay set, the rows appear only after the avatar
     * download. Otherwise the current toUserBitmap is reused and the list loads at once; an empty
     * list always takes this immediate path.
     */
    public void refresh(List<IMessage> newMessages,boolean withImageLoadDelay) {
        if (!newMessages.isEmpty() && withImageLoadDelay) {
            this.requestBitmapForUserTo(newMessages);
        } else {
            this.loadNew(newMessages);
        }
    }

    /**
     * Czy z emotkonkami
     */
    public boolean isEmoji() {
        return this.emojiEnabled;
    }

    /**
     * Metody do modyfikowania listy - proxy
     */
    @Override
    public void add(IMessage listElement) {
        // These mutators change messages directly, with no locking and no notification of the
        // view.
        this.messages.add(listElement);
    }

    @Override
    public void addAll(List<IMessage> listOfElements) {
        this.messages.addAll(listOfElements);
    }

    @Override
    public void clear() {
        this.messages.clear();
    }

    @Override
    public void remove(IMessage listElement) {
        this.messages.remove(listElement);
    }

    @Override
    public final void refresh(List<IMessage> element) {
        super.refresh(element);
    }

    /**
     * Captures the sender login and the full-size URL at the time the row was filled; each fill
     * sets a new instance, so a recycled row drops the old one.
     */
    private class AttachmentClickListener implements View.OnClickListener {
        private final Context context;
        private final String fromLogin;
        private final String imageUrl;

        public AttachmentClickListener(Context context, String messageFrom, String bigUrl) {
            this.context = context;
            this.fromLogin = messageFrom;
            this.imageUrl = bigUrl;
        }

        @Override
        public void onClick(View v) {
            // Builds the intent through UtilsIntent with the clicked view's context, packs a
            // GalleryItemHolder for the single URL into the extras, adds "profile_action_key" and
            // starts the activity from the adapter's context.
            Intent intent =
                    UtilsIntent.getFinishIntentWithAppCode(v.getContext(), ShowMediaGalleryActivity.class);
            GalleryItemHolder galleryItemsHolder =
                    GalleryItemHolder.urlFrom(
                            fromLogin,
                            imageUrl,
                            2);
            intent.putExtras(galleryItemsHolder.holderIntoBundle()); // putting extras into intent
            intent.putExtra("profile_action_key",
                    2);
            context.startActivity(intent); // start it

        }
    }

    /**
     * Created only for newly inflated rows, so colours, text sizes and the background are applied
     * once per view and survive recycling.
     */
    private class MessageViewHolder {
        public int flags;
        final TextView dateView, userNameView, messageView;
        final ImageView avatarView, attachmentView;

        private MessageViewHolder(View row) {
            this.dateView =  (TextView) row.findViewById(R.id.tvDate);
            this.userNameView = (TextView) row.findViewById(R.id.tvUserName);
            this.avatarView = (ImageView) row.findViewById(R.id.ivImage);
            this.messageView = (TextView) row.findViewById(R.id.tvMessage);
            this.attachmentView = (ImageView) row.findViewById(R.id.ivAttachment);

            // ustawiamy kolory
            row.setBackgroundColor(backgroundColor);
            // getBackground returns the colour drawable just set by setBackgroundColor; alpha 128
            // out of 255 makes it roughly half transparent.
            row.getBackground().setAlpha(128);
            this.dateView.setTextColor(dateColor);
            this.dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10f);
            this.userNameView.setTextColor(textColor);
            this.userNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12f);
            this.userNameView.setTypeface(null, Typeface.BOLD);
            this.messageView.setTextColor(textColor);
        }

    }
}
