/*
 * Manages the user's own albums on one pager page. It downloads the album list page as HTML,
 * parses it into Album objects and shows them in a swipeable list; opening an album downloads its
 * edit page and shows the parsed items in a second list with a floating add button. Every request
 * carries an integer request code, and each reply returns through onRawResponseSerializable or
 * onError, where onDocument routes the parsed jsoup Document by that code. Creating and deleting
 * albums, uploading items and deleting items all post form data and send their reply pages through
 * the same dispatcher, which rebuilds the album list and, after uploads and item deletes, fetches
 * the open album again. currentAlbum is the shared state: it is set when an album is opened, and
 * the content view, the add button, the picker result and the upload all read it.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.InstanceCreationException;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.base.common.utils.streams.UtilsStreams;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.adapters.AlbumItemListAdapter;
import pl.torvavik.projects.android.datezone.adapters.AlbumListAdapter;
import pl.torvavik.projects.android.datezone.adapters.CommentListAdapter;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.Album;
import pl.torvavik.projects.android.datezone.dao.AlbumItem;
import pl.torvavik.projects.android.datezone.dao.Comment;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.ui.base.DialogInputAdapter;

public abstract class MyAlbumFragment extends PagerFragment implements GetRawSerializableResponse.RawSerializableProcessor,AlbumItemSelectListener {
    /**
     * Tag set on the inflated album content layout in setAlbumContent.
     */
    private static final String footerTagName = "footerTag";

    /**
     * Holds the same value as albumListRequestCode, so the list request sent by onUpdateFragment
     * is routed by onDocument to the album list case.
     */
    private final int defaultAlbumListCode =100;
    private final int defaultAlbumContentCode =101;
    private final int defaultAlbumDeleteCode =102;
    /**
     * Request codes are passed to GetRawSerializableResponse and returned in
     * onRawResponseSerializable or onError, where onDocument switches on them. showPictureItemCode
     * and albumItemDeleteRequestCode also serve as popup menu item ids in onAlbumItemSelected.
     */
    private static final int albumListRequestCode = 100;
    private static final int albumContentRequestCode = 101;
    private static final int albumItemDeleteRequestCode = 102;
    private static final int albumItemEditRequestCode = 103;
    private static final int showPictureItemCode = 104;
    private static final int albumDeleteRequestCode = 105;
    private static final int albumAddRequestCode = 106;
    private static final int albumItemAddedRequestCode =107;
    private static final int albumItemCommentsRequestCode=108;

    /**
     * Created from the first album list, then cleared and refilled in place on later reloads.
     */
    private AlbumListAdapter albumAdapter;
    /**
     * Albums parsed from the latest album list page; replaced each time onDocument handles
     * albumListRequestCode.
     */
    private ArrayList<Album> albums;

    /**
     * Album opened by editAlbum. setAlbumContent, the add-button dialog, onActivityResult and
     * onAlbumItemAdded all read it, so an album must have been opened before any of them runs.
     */
    private Album currentAlbum;

    /**
     * The mode string is appended to the album list URL and passed to the Album parser and action
     * URLs. addAlbumItem also matches it: "albumy_zdjec" starts an image pick and "albumy_filmy"
     * starts a film pick.
     */
    protected abstract String getAlbumMode();
    /**
     * The item mode is appended to the gallery upload URL and selects the table selector used to
     * find album item rows.
     */
    protected abstract String getAlbumItemMode();
    /**
     * String resources for the add-button dialog: the text from getResIdTitleFAB goes to
     * createThemedDialog, and the text from getResIdSelectFAB goes to addPromptView.
     */
    protected abstract int getResIdSelectFAB();
    protected abstract int getResIdTitleFAB();

    /**
     * Kept so onFragmentHide can hide the add item again when this page leaves.
     */
    private MenuItem addItemMenu;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // The menu may be null; the add item is made visible each time this page's menu is built.
        addItemMenu = menu != null ? menu.findItem(R.id.itemAdd) : null;
        if (addItemMenu != null)
            addItemMenu.setVisible(true);

    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.my_profile_photos_fragment, container ,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View sender, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(sender, savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onUpdateFragment(boolean force, int reason) {
        super.onUpdateFragment(force,reason);

        // Shows the loading text before the list request starts; onUpdateFragmentDone or onError
        // hides it again.
        getMainViewActivity().getMainView().postSetProgress(getMainViewActivity().getResources().getString(R.string.loading_albums_pleas_wait_text));
        // Example: with mode "albumy_filmy" the request goes to MY_ALBUMS_LIST_PAGE followed
        // directly by that string, with no separator added.
        String url = URLS.DatezoneUrls.MY_ALBUMS_LIST_PAGE+getAlbumMode();
        // No serializable is attached; the reply comes back through onRawResponseSerializable with
        // code 100.
        GetRawSerializableResponse rawHtmlGetPageComs = new GetRawSerializableResponse<>(this, null, url, defaultAlbumListCode);
        submitTaskOnBaseActivityExecutor(rawHtmlGetPageComs, 5);
    }

    @Override
    public void onFragmentShow(int reason) {
        super.onFragmentShow(reason);
    }

    /**
     * Handles an upload reply, and is also reached after an item delete. The document first takes
     * the album add path (error check and album list rebuild). Then the open album's edit page is
     * fetched again so its item list shows the change. currentAlbum must be non-null here.
     */
    private void onAlbumItemAdded(Document doc) {
        onDocument(doc,albumAddRequestCode);
        getAlbumContent(currentAlbum.getAlbumEditHref());
    }

    /**
     * Handles an album creation reply, and is also reached from the album delete and upload paths.
     * Any message in the page is reported before the album list is rebuilt from the same document.
     */
    private void onAlbumAdd(Document doc) {
        checkDocument(doc); // get errors
        onDocument(doc, albumListRequestCode); // reload album list
    }

    /**
     * The album delete reply is routed like an album add reply, so errors are reported and the
     * list is rebuilt from the returned page.
     */
    private void onAlbumDeleted(Document doc) {
        onDocument(doc,albumAddRequestCode); // reload album list
    }

    private void onAlbumItemEdit(Document doc) {
    }

    /**
     * Parses the comments from the item's edit page using the selector key "comments.class.base"
     * and shows them as a list in a cancelable dialog. Emoji display follows the current user's
     * setting. The progress started by getAlbumItemComments is hidden just before the dialog
     * opens.
     */
    private void onAlbumItemGetComment(Document doc, ISessionManager sm, ISettings st) {
            ArrayList<Comment> comments = Comment.getComments(getActivity(), doc, "comments.class.base");
            ExtendedDialog comment_dialog = ExtendedDialog.createThemedDialog(getActivity(), getActivity().getResources().getString(R.string.comments_to_picture), null);
            ListView comment_list_view = new ListView(getActivity());
            CommentListAdapter com_adapter = new CommentListAdapter(getActivity(), sm, st, comments, getFragmentSessionManager().getCurrentUser().isEmoji(st));
            comment_list_view.setAdapter(com_adapter);
            comment_dialog.addAdapterView(comment_list_view);
            comment_dialog.setCancelable(true);
            getMainViewActivity().getMainView().postHideProgress();
            comment_dialog.show();
    }

    /**
     * Item delete replies are passed on to onAlbumItemAdded, which rebuilds the album list and
     * fetches the open album's items again.
     */
    private void onAlbumItemDeleted(Document doc) {
        onDocument(doc,albumItemAddedRequestCode);
    }

    /**
     * Reports a message found in the page under key 20, the same key checkException uses, then
     * asks the inform handler to show it. When tryGetMessageOrThrow throws, the exception is only
     * logged at debug level and nothing is shown.
     */
    private void checkDocument(Document doc)
    {
        try {
            MessageManager.TextMessage _html_message = MessageManager.ErrorMessages.tryGetMessageOrThrow(doc);
            MessageManager.ErrorMessages.addNew(20, _html_message);
            useInformHandlerToCheckError(20);
        } catch (Exception e) {
            getLogger().debug(e.getMessage());
        }
    }

    /**
     * Builds the open-album panel from the album edit page. The panel container is emptied, the
     * content layout is inflated into it, titled with currentAlbum's description, filled with the
     * parsed items and given a new add button. Nothing happens when the fragment is detached or
     * has no view.
     */
    private void setAlbumContent(final Document doc, final ISettings st)
    {
        if(this.isAttached())
        {
            View view = getView();
            if(view != null) {
                ViewGroup fl = (ViewGroup) view.findViewById(R.id.flSelectedAlbumItem);
                // Clearing first means reopening or refreshing an album leaves exactly one content
                // layout and one add button in the panel.
                fl.removeAllViews();
                View root = LayoutInflater.from(getActivity()).inflate(R.layout.edit_my_album_fragmnet_layout, fl, true);
                TextView tv_album_description = (TextView) root.findViewById(R.id.tvAlbumTitle);
                if (tv_album_description != null) {
                    tv_album_description.setText(view.getContext().getResources().getString(R.string.album_content) + currentAlbum.getAlbumDescription());
                }
                root.setTag(footerTagName);
                parseAlbumDocumentContent(doc, root, st);
                addFAB(fl, getAlbumMode());
                getMainViewActivity().getMainView().postHideProgress();
            }

        }
    }

    /**
     * Adds a floating camera button at the bottom end of the panel, with 40-pixel right and bottom
     * margins. Tapping it opens a prompt for an optional description; the text is stored on
     * currentAlbum and then the picker for the mode is started. The upload itself begins later, in
     * onActivityResult.
     */
    private void addFAB(final ViewGroup fl,final String mode)
    {

        final FloatingActionButton fab = new FloatingActionButton(getActivity());
        FrameLayout.LayoutParams fab_lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fab_lp.gravity= Gravity.END|Gravity.BOTTOM;
        fab_lp.rightMargin= 40;
        fab_lp.bottomMargin= 40;
        fab.setLayoutParams(fab_lp);
        fab.setImageResource(R.drawable.camera_draw_48);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            final Resources r =v.getContext().getResources();
            ExtendedDialog ed = ExtendedDialog.createThemedDialog(v.getContext(),r.getString(getResIdTitleFAB()),null);

            ed.addPromptView(new DialogInputAdapter() {
                                        @Override
                                        public boolean onInputGathered(ExtendedDialog dialog, CharSequence input) {
                                            // The description stays on the album until addFile
                                            // posts it together with the picked file.
                                            MyAlbumFragment.this.currentAlbum.setNewItemDescription(input.toString());
                                            addAlbumItem(fl, mode);
                                            // Returning true lets the dialog close.
                                            return true;
                                        }
                                    },r.getString(getResIdSelectFAB())
            );
            ed.getPromptLabelView().setText(r.getString(R.string.add_description_optional));
            ed.getPromptInputView().setHint(r.getString(R.string.add_description_optional_hint));
            ed.show();
            }
        });
        fl.addView(fab);
    }

    /**
     * Starts the picker that matches the mode. Any mode other than the two listed starts nothing,
     * so no file is added.
     */
    private void addAlbumItem(final ViewGroup fl,final String mode) {
        IActivity ia = UtilsActivities.unwrapAs(getActivity(),IActivity.class);
        switch (mode) {
            case "albumy_zdjec": {
                UtilsGraphics.getImageFromCard(ia);
            } break;
            case "albumy_filmy": {
                UtilsGraphics.getFilmFromCard(ia);
            } break;
        }
    }

    /**
     * Uploads the album's pending file on the executor, so the multipart POST runs off the calling
     * thread. Both the reply document and any failure are handed back on the UI thread. If the
     * activity is gone by then, the result is dropped. Nothing is submitted while detached.
     */
    private void addFile(final Album a)
    {
        if(this.isAttached()) {
            getMainViewActivity().getMainView().postSetProgress(R.string.adding_picture_pleas_wait_text);
            Runnable addAlbumRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Document d = addFileAlbum(a);
                        Activity act = getActivity();
                        if (act != null) act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Routed as an upload reply: the album list is rebuilt, then the
                                // open album is fetched again.
                                onDocument(d, albumItemAddedRequestCode);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Activity act = getActivity();
                        if (act != null) act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onError hides the progress and shows the exception message.
                                onError(albumItemAddedRequestCode, a, e);
                            }
                        });
                    }
                }
            };
            submitTaskOnBaseActivityExecutor(addAlbumRunnable, 5);
        }
    }

    /**
     * Builds the gallery upload URL from the item mode and delegates to addFile; it throws
     * whatever the HTTP client throws.
     */
    public Document addFileAlbum(final Album album) throws Exception
    {
        return addFile(   URLS.DatezoneUrls.ALBUM_MODE_GALLERY_PAGE + getAlbumItemMode(), album);
    }

    /**
     * Blocking multipart POST through the retry/timeout client with the session cookies. The parts
     * come from the album with the save subaction and the mode, so this must not run on the UI
     * thread.
     */
    private Document addFile(String url, Album album) throws Exception
    {
        HttpClient client = HttpClient.getDefaultRetryTimeoutClient(getCookies(),getSettings());
        HttpRawResponse raw_resp = client.postMultipart(url,album.getMultiParts(getAlbumMode(), Album.SUBACTION_SAVE));
        return raw_resp.getAsDocumentForUTF8();
    }

    /**
     * Only an HTTP 200 reply whose body parses into a UTF-8 jsoup Document reaches onDocument. Any
     * other status, or a null document, goes to onError with an InstanceCreationException for the
     * same request code and serializable.
     */
    @Override
    public void onRawResponseSerializable(int i, HttpRawResponse httpRawResponse, Serializable serializable) {
        if(httpRawResponse.getStatusCode()==200) {
            Document doc = httpRawResponse.getAsDocumentForUTF8();
            if(doc != null) {
                onDocument(doc,i);
                return;
            }
        }
        String msg="Document in on raw response null / or http raw response status code != OK!!";
        onError(i,serializable,new InstanceCreationException(msg));
    }

    /**
     * Central dispatcher: the request code decides how the returned page is used. Codes with no
     * case are ignored, and a null document is only logged as a warning.
     */
    private void onDocument(Document doc,int requestCode)
    {
        if(doc != null) {
            switch (requestCode) {
                case albumListRequestCode: {
                    // Parses the album list out of the page and displays it through
                    // onUpdateFragmentDone.
                    albums = new Album(doc, getAlbumMode()).getAlbumList();
                    onUpdateFragmentDone(false, 2);
                } break;
                case albumContentRequestCode: {
                    setAlbumContent(doc,getSettings());
                }break;
                case albumItemDeleteRequestCode: {
                    onAlbumItemDeleted(doc);
                }break;
                case albumItemCommentsRequestCode: {
                    onAlbumItemGetComment(doc, getFragmentSessionManager(), getSettings());
                }break;
                case albumDeleteRequestCode: {
                    onAlbumDeleted(doc);
                }break;
                case albumAddRequestCode: {
                    onAlbumAdd(doc);
                }break;
                case albumItemAddedRequestCode: {
                    onAlbumItemAdded(doc);
                }break;
            }

        }
        else getLogger().warn("Document in onDocument method null!!");
    }

    /**
     * The progress is hidden and the message shown only while attached, but the warning is logged
     * in every case.
     */
    @Override
    public void onError(int i, Serializable serializable, Exception e) {
        if(isAttached()) {
            getMainViewActivity().getMainView().postHideProgress();
            checkException(e);
        }
        getLogger().warn(e.getMessage());
    }

    @Override
    public Context getRRContext() {
        // getActivity returns null once the fragment is detached, so callers of this context must
        // handle null.
        return getActivity();
    }

    /**
     * Cookie string for the current user's web session, chosen for the user content language or
     * the default supported one. It needs a current user in the session manager.
     */
    @Override
    public String getCookies() {
        ISessionManager sm = getFragmentSessionManager();
        return sm.getCurrentUser().getUserWebPart().getCookieStringForLang(sm.getSettings().getUserContentLangOrDefaultSupported());
    }

    /**
     * Selects item rows using the selector for the item mode. A null document or no matching rows
     * leaves the item list untouched.
     */
    private void parseAlbumDocumentContent(final Document doc, final View footer, final ISettings st) {

        Elements elements  = (doc != null) ? doc.select(Album.getItemSelectEditTable(getAlbumItemMode())) : null;

        if(elements != null && !elements.isEmpty())
        {
            ArrayList<AlbumItem> aitems = getAlbumContentItems(elements);
            loadList(aitems, footer, st);
        }
    }

    /**
     * Fills the item list inside the content layout. If the list has no adapter yet, a new one is
     * created and a swipe/tap listener attached; otherwise the existing adapter is cleared and
     * refilled in place.
     */
    private void loadList(ArrayList<AlbumItem> aitems, final View footer, final ISettings st) {
        if(isAttached())
        {
            ListView lvAlbumItemsList = (ListView)footer.findViewById(R.id.lvMyProfileAlbumsItems);
            AlbumItemListAdapter displayAdapter = getAlbumItemAdapter(lvAlbumItemsList);
            if(displayAdapter == null) {
                displayAdapter = new AlbumItemListAdapter(aitems, st);
                lvAlbumItemsList.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

                    @Override
                    public void onChildViewSwipe(AbsListView parent, View child, int direction) {
                        AlbumItem item = getAlbumItem(parent, child);
                        switch (direction) {
                            case 4: { // delete album item
                                deleteAlbumItem(item);
                            } break;
                        }
                    }

                    @Nullable
                    private AlbumItem getAlbumItem(AbsListView parent, View child) {
                        AlbumItem item;
                        try {
                            AlbumItemListAdapter adapter = getAlbumItemAdapter(parent);
                            int position = parent.getPositionForView(child);
                            item = adapter.getItem(position);
                        } catch (IndexOutOfBoundsException ioob) {
                            item = null;
                            BaseFragment.getLogger().debug("No album item index exceed");
                        }
                        return item;
                    }

                    @Override
                    public void onChildViewClick(AbsListView parent, View child) {
                        AlbumItem item = getAlbumItem(parent, child);
                        // A tap on a row with a resolvable item opens that item's popup menu.
                        if(item != null) onAlbumItemSelected(item);
                    }
                }.setAllowIntercept(false));
                lvAlbumItemsList.setAdapter(displayAdapter);
                displayAdapter.notifyDataSetChanged();
            }
            else {
                displayAdapter.clear();
                displayAdapter.addAll(aitems);
                displayAdapter.notifyDataSetChanged();
            }
        }
    }



    /**
     * Returns the AlbumItemListAdapter behind a list. ListView wraps its adapter in a
     * HeaderViewListAdapter when headers or footers are present, so that wrapper is unwrapped
     * first. Returns null when there is no list or no adapter; an adapter of another type throws
     * ClassCastException.
     */
    private AlbumItemListAdapter getAlbumItemAdapter(AdapterView parent) {
        AlbumItemListAdapter adapter;
        if(parent != null && parent.getAdapter() != null) {
            Class<?> cls = parent.getAdapter().getClass();
            adapter = (!HeaderViewListAdapter.class.isAssignableFrom(cls)) ?
                        (AlbumItemListAdapter)parent.getAdapter() :
                        (AlbumItemListAdapter)((HeaderViewListAdapter)parent.getAdapter()).getWrappedAdapter();
            return adapter;
        } else return null;
    }

    /**
     * Fetches the item's edit page, which carries its comments. The reply comes back with code 108
     * and the item as serializable, and ends in onAlbumItemGetComment.
     */
    private void getAlbumItemComments(final AlbumItem aitem)
    {
        MainViewActivity act = getMainViewActivity();
        act.getMainView().postSetProgress(R.string.please_wait_processing_comments);
        GetRawSerializableResponse rawHtmlGetPageComs = new GetRawSerializableResponse<AlbumItem>(this, aitem,aitem.getAlbumItemEditHref(), albumItemCommentsRequestCode);
        submitTaskOnBaseActivityExecutor(rawHtmlGetPageComs, 5);
    }

    /**
     * Asks for typed confirmation before deleting one item. Returning false keeps the dialog open
     * with an error. Text that, once trimmed, equals the yes string ignoring case posts the delete
     * form to the item's album edit page with code 102.
     */
    private void deleteAlbumItem(final AlbumItem aitem) {
        final Resources r = getActivity().getResources();
        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(getActivity(), getActivity().getResources().getString(R.string.delete_picture), null);
        dialog.addPromptView(new DialogInputAdapter() {
            @Override
            public boolean onInputGathered(ExtendedDialog dialog, CharSequence input) {
                boolean validated = true;
                String yes = dialog.getContext().getResources().getString(R.string.yes);
                if (input != null && input.toString().trim().equalsIgnoreCase(yes) == false) // do not dismiss
                {
                    validated = false;
                    dialog.getPromptInputView().setError(r.getString(R.string.type_yes));
                } else // do dismiss
                    {
                        try {
                            getMainViewActivity().getMainView().postSetProgress(R.string.deleting_picture);
                            // Example: an item name "img[12]" becomes
                            // "img%5B12%5D=on&subaction=usun_zaznaczone", because URLEncoder
                            // escapes the brackets.
                            String form_args = URLEncoder.encode(aitem.getItemName(), "UTF-8") + "=on&subaction=usun_zaznaczone";
                            GetRawSerializableResponse rawHtmlGet = new GetRawSerializableResponse<>(MyAlbumFragment.this, aitem,aitem.getEditAlbumHref(), form_args, albumItemDeleteRequestCode);
                            submitTaskOnBaseActivityExecutor(rawHtmlGet, 5);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    validated = true;
                }
                return validated;
            }
        }, r.getString(R.string.remove_text), r.getString(R.string.cancel_text));
        dialog.getPromptInputView().setHint(r.getString(R.string.type_yes));
        dialog.getPromptLabelView().setText(r.getString(R.string.to_delete_picture_type) + " " + r.getString(R.string.yes) + " " + r.getString(R.string.confirm_delete));
        dialog.show();
    }

    /**
     * Turns each matched table row into an AlbumItem. The first cell gives the image source and
     * the image edit link, and the second gives the album edit link. The paragraphs of the third
     * cell become the text array, and the last cell's input name becomes the form key used for
     * deletion. A row with fewer than three cells makes get throw IndexOutOfBoundsException; a
     * missing img, a or input element yields an empty string from attr.
     */
    private ArrayList<AlbumItem> getAlbumContentItems(Elements elements)
    {
        ArrayList<AlbumItem> album_items = new ArrayList<>();
        for (Element element : elements)
        {
            Elements trs = element.select("td");
            String img_src = trs.get(0).select("img").attr("src");
            String image_edit_href = trs.get(0).select("a").attr("href");
            String album_edit_href = trs.get(1).select("a").attr("href");

            Elements firs_td_ps = trs.get(2).select("p");
            String[] _db_ps = new String[firs_td_ps.size()];
            int index = 0;
            for (Element p : firs_td_ps) {
                _db_ps[index++] = p.text();
            }
            String selected_checkboxes_form_args = trs.last().select("input").attr("name");

            album_items.add(new AlbumItem(selected_checkboxes_form_args, img_src, _db_ps, image_edit_href, album_edit_href));
        }
        return album_items;
    }

    /**
     * Shows the album list parsed by onDocument. The adapter is made once and later cleared and
     * refilled. It is bound, the listener set and the progress hidden only while the fragment is
     * attached with a view, but the base class is notified in every case.
     */
    @Override
    public void onUpdateFragmentDone(boolean forceUpdate, int fragmentUpdateFrom) {
        if(albumAdapter==null)
        {
            albumAdapter = new AlbumListAdapter(albums,getSettings());
        }
        else {
            albumAdapter.clear();
            albumAdapter.addAll(albums);
        }
        if(this.isAttached())
        {
            View view = getView();
            if(view != null) {
                ListView lvAlbumList = (ListView)view.findViewById(R.id.lvMyProfileAlbums);
                lvAlbumList.setAdapter(albumAdapter);
                // Swipes and taps map to albums the same way as for items: direction 6 changes the
                // type, 4 removes the album, and a tap opens it.
                lvAlbumList.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

                    @Override
                    public void onChildViewSwipe(AbsListView parent, View child, int direction) {
                        super.onChildViewSwipe(parent, child, direction);
                        Album address = getAlbum(parent, child);
                        if(address != null) {
                            switch (direction) {
                                case 6: { // change album type
                                    changeAlbumType(address);
                                }
                                break;
                                case 4: { // delete album
                                    removeAlbum(address);
                                }
                                break;
                            }
                        }
                    }

                    @Nullable
                    private Album getAlbum(AbsListView parent, View child) {
                        Album address;
                        try {
                            AlbumListAdapter adapter = getAlbumAdapter(parent);
                            int position = parent.getPositionForView(child);
                            address = adapter.getItem(position);
                        } catch (IndexOutOfBoundsException ioob) {
                            address = null;
                            BaseFragment.getLogger().debug("No album index exceed");
                        }
                        return address;
                    }

                    @Override
                    public void onChildViewClick(AbsListView parent, View child) {
                        Album address = getAlbum(parent, child);
                        if (address != null) editAlbum(address);
                    }
                }.setAllowIntercept(false));
                getMainViewActivity().getMainView().postHideProgress();
                albumAdapter.notifyDataSetChanged();
            }
        }
        super.onUpdateFragmentDone(forceUpdate,fragmentUpdateFrom);
    }

    /**
     * Same unwrapping as getAlbumItemAdapter, typed for albums.
     */
    private AlbumListAdapter getAlbumAdapter(AbsListView parent) {
        AlbumListAdapter adapter;
        if(parent != null && parent.getAdapter() != null) {
            Class<? extends ListAdapter> cls = parent.getAdapter().getClass();
            adapter = (!HeaderViewListAdapter.class.isAssignableFrom(cls)) ?
                    (AlbumListAdapter)parent.getAdapter() :
                    (AlbumListAdapter)((HeaderViewListAdapter)parent.getAdapter()).getWrappedAdapter();
            return adapter;
        } else return null;
    }

    /**
     * Opens an album while attached: shows progress, requests its edit page, and stores it as
     * currentAlbum for the reply handler and the add button.
     */
    private void editAlbum(@NonNull final Album a)
    {

        if(isAttached()) {
            getMainViewActivity().getMainView().postSetProgress(R.string.loading_albums_pleas_wait_text);
            getAlbumContent(a.getAlbumEditHref()); // load selected album content
            currentAlbum = a;
        }
    }

    /**
     * Fetches an album edit page; setAlbumContent handles the reply under code 101.
     */
    private void getAlbumContent(String album_edit_href )
    {
        GetRawSerializableResponse FOLLOWED_COMMENTS_CONTENT_ = new GetRawSerializableResponse<>(this,null, album_edit_href, albumContentRequestCode);
        submitTaskOnBaseActivityExecutor(FOLLOWED_COMMENTS_CONTENT_,5);
    }

    /**
     * Deletes a whole album after the same typed-yes confirmation used for items. The form key
     * wraps the album name in albumy[...]: for name "7" the body is "albumy%5B7%5D=on", posted to
     * the remove action URL with code 105.
     */
    private void removeAlbum(final Album a)
    {
        final Resources r =getActivity().getResources();

        ExtendedDialog ed = ExtendedDialog.createThemedDialog(getActivity(),r.getString(R.string.delete_album),null);
        ed.addPromptView(new DialogInputAdapter() {
            @Override
            public boolean onInputGathered(ExtendedDialog dialog, CharSequence input) {
                boolean validated = true;
                String yes = dialog.getContext().getResources().getString(R.string.yes);
                if(input!=null && input.toString().trim().equalsIgnoreCase(yes)==false) // do not dismiss
                {
                    validated=false;
                    dialog.getPromptInputView().setError(r.getString(R.string.type_yes));
                }
                else { // do dismiss
                    try {
                        String args= URLEncoder.encode("albumy["+a.getAlbumName()+"]", "UTF-8")+"=on";
                        GetRawSerializableResponse rawHtmlGet = new GetRawSerializableResponse<>(MyAlbumFragment.this,null, a.getActionURL(getAlbumMode(), Album.SUBACTION_REMOVE), args, albumDeleteRequestCode);
                        submitTaskOnBaseActivityExecutor(rawHtmlGet,5);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return validated;
            }
        },r.getString(R.string.delete), r.getString(R.string.cancel_text));
        ed.getPromptInputView().setHint(r.getString(R.string.type_yes));
        ed.getPromptLabelView().setText(r.getString(R.string.to_delete_all_pictures_type)+" "+a.getAlbumDescription()+AsciiStrings.STRING_SPACE+r.getString(R.string.type_yes)+" "+r.getString(R.string.confirm_delete));
        ed.show();
    }

    /**
     * Handles the picker result. Only request codes 11 and 12, together with Activity.RESULT_OK
     * (-1) and a non-null data URI, start an upload. Failures while opening or copying the stream
     * are reported through onError under the upload code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        InputStream is;
        if ((requestCode == 11||requestCode==12) && resultCode == -1) {
            if (data != null) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    try {
                        is = this.getActivity().getContentResolver().openInputStream(selectedImageUri);
                        // The picked content is copied to a file in the cache dir and attached
                        // to currentAlbum; the FAB that starts the pick exists only inside an
                        // opened album's panel, where currentAlbum has been set.
                        currentAlbum.setFileToTempItem( UtilsStreams.getFileFromStream(getActivity(),is, UtilsFiles.getFileName(getActivity(),selectedImageUri), getActivity().getCacheDir()));
                        // Starts the background upload of the copied file.
                        addFile(currentAlbum);
                    } catch (IOException e) {
                        e.printStackTrace();
                        onError(albumItemAddedRequestCode, currentAlbum, e);
                    }


                }
            }
        }
    }

    @Override
    public boolean onLinerClick(Liner l) {
        return true;
    }

    @Override
    public String onLinerShow(Liner l) {
        return "OK";
    }


    private void changeAlbumType(Album album)
    {
    }

    /**
     * Asks for a new album name, with a private-album checkbox added to the prompt. An empty name
     * keeps the dialog open with an error; otherwise addAlbum runs and the dialog closes.
     */
    private void createAlbum()
    {
        final Resources r =getActivity().getResources();

        final ExtendedDialog ad = ExtendedDialog.createThemedDialog(getActivity(),r.getString(R.string.add_album),null);
        final CheckBox check_private = new CheckBox(getActivity());
        RelativeLayout.LayoutParams cb_lp =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        cb_lp.setMargins(0,0,0,20);
        check_private.setLayoutParams(cb_lp);
        check_private.setText(r.getString(R.string.add_as_private_album));
        DialogInputAdapter da = new DialogInputAdapter() {
            @Override
            public boolean onInputGathered(ExtendedDialog dialog, CharSequence input) {
                boolean validated;
                if(input==null || input.length()==0) {
                    dialog.getPromptInputView().setError(r.getString(R.string.name_cant_be_empty));
                    validated = false;
                } else {
                    addAlbum(input.toString(),check_private.isChecked());
                    validated = true;
                }
                return validated;
            }
        };
        ad.addPromptView(da,r.getString(R.string.itemAdd_title));
        ad.addToPromptView(check_private,2);
        ad.getPromptInputView().setHint(r.getString(R.string.enter_album_name));
        ad.setCancelableAll(true);
        ad.show();
    }

    /**
     * Builds the album from the trimmed name with a private or public type, then posts its query
     * to the add action URL. The reply returns with code 106 and rebuilds the album list.
     */
    private void addAlbum(String album_name,boolean private_album)
    {
        getMainViewActivity().getMainView().postSetProgress(R.string.adding_album_pleas_wait_text);
        Album a = new Album(album_name.trim(),private_album);
        if(private_album) a.setType(Album.PRIV);
        else a.setType(Album.PUBLIC);
        GetRawSerializableResponse rawHtmlAddAddress = new GetRawSerializableResponse<>(this,null, a.getActionURL(getAlbumMode(),Album.SUBACTION_ADD),a.getQuery(), albumAddRequestCode);
        submitTaskOnBaseActivityExecutor(rawHtmlAddAddress,5);
    }

    /**
     * Shows an exception's message as a negative message under key 20 through the inform handler.
     * If the message cannot be created, the failure is only logged.
     */
    private void checkException(Exception em)
    {
        try {
            MessageManager.TextMessage _html_message = MessageManager.ErrorMessages.createNewNegativeMessage(em.getMessage());
            MessageManager.ErrorMessages.addNew(20, _html_message);
            useInformHandlerToCheckError(20);
        } catch (java.lang.InstantiationException e) {
            getLogger().error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Hides the add item that onCreateOptionsMenu showed, so it does not stay visible on other
     * pages.
     */
    @Override
    public void onFragmentHide(int hide_reason_) {
        super.onFragmentHide(hide_reason_);

        if(addItemMenu != null) {
            if (addItemMenu.isVisible()) {
                addItemMenu.setVisible(false);
            }
        }

    }

    /**
     * itemAdd is consumed here to start album creation; any other item falls through to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        switch (item.getItemId())
        {
            case R.id.itemAdd:
            {
                createAlbum();
                b=true;
            }break;
        }
        return b ? b : super.onOptionsItemSelected(item);
    }

    /**
     * Popup menu bound to a single album item. Each click is forwarded, together with that item,
     * to the listener; without a listener the click returns false.
     */
    private class AlbumItemPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {
            private AlbumItemSelectListener albumItemListener;
            public void setAlbumItemListener(AlbumItemSelectListener albumItemListener) {
                this.albumItemListener = albumItemListener;
            }

            private AlbumItem albumItem;
            public AlbumItem getAlbumItem() {
                return albumItem;
            }

            public AlbumItemPopupMenu(Context context, View v,AlbumItem ai) {
                super(context, v);
                albumItem = ai;
                setOnMenuItemClickListener(this);
            }

            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return albumItemListener !=null ? albumItemListener.onAlbumItemSelected(item,getAlbumItem()) : false;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // onMenuItemSelected does not use the menu, so null is passed.
                return onMenuItemSelected(null,item);
            }
        }

    /**
     * Handles popup entries by menu item id: 104 shows the picture, 100 loads comments and 102
     * asks to delete. Any other id returns false and stays unhandled. These are menu ids, separate
     * from the request-code routing in onDocument even where the numbers match.
     */
    @Override
    public boolean onAlbumItemSelected(MenuItem item,AlbumItem ai) {
        boolean b = true;
        switch (item.getItemId())
        {
            case showPictureItemCode: {
                showAlbumItem(getActivity(),ai);
            } break;
            case 100: { // show comments
                getAlbumItemComments(ai);
            } break;
            case albumItemDeleteRequestCode: {
                deleteAlbumItem(ai);
            } break;
            default: {
                b = false;
            }
        }
        return b;
    }

    /**
     * Builds the popup anchored on the item list found in the activity, with the three entries
     * that onAlbumItemSelected(MenuItem, AlbumItem) matches. Nothing happens when detached.
     */
    private void onAlbumItemSelected(final AlbumItem ai) {
        if (this.isAttached()) {
            View v = getActivity().findViewById(R.id.lvMyProfileAlbumsItems);
            AlbumItemPopupMenu pop_up_menu = new AlbumItemPopupMenu(getActivity(), v, ai);
            pop_up_menu.getMenu().add(Menu.NONE,showPictureItemCode, Menu.NONE, R.string.show_picture_text);
            pop_up_menu.getMenu().add(Menu.NONE,100, Menu.NONE, R.string.show_comments_text);
            pop_up_menu.getMenu().add(Menu.NONE,albumItemDeleteRequestCode, Menu.NONE, R.string.delete_album_item);
            pop_up_menu.setAlbumItemListener(this);
            pop_up_menu.show();
        }
    }

    /**
     * Opens the media gallery activity for the item's image. The intent carries a bundle from
     * GalleryItemHolder, built from the current user's login and the image source, plus the
     * profile_action_key extra.
     */
    private void showAlbumItem(Context context, AlbumItem ai)
    {
                Intent showMediaIntent = UtilsIntent.getFinishIntentWithAppCode(context,ShowMediaGalleryActivity.class);
                String imageSrc=ai.getImageSrc();
                Bundle albumItemBundle = (GalleryItemHolder.urlFrom(getFragmentSessionManager().getCurrentUser().getBaseData().getLogin(),imageSrc,2)).holderIntoBundle();
                showMediaIntent.putExtras(albumItemBundle);
                showMediaIntent.putExtra("profile_action_key",2);
                context.startActivity(showMediaIntent);
        }
}
