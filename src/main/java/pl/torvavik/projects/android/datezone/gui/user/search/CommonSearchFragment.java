/*
 * Base search form that links its fields to saved searches on the current user's virtual disc and
 * to a background search thread. Subclasses collect SearchData from the view, fill the form back
 * from it and run it in searchInternal. getVirtualDirSearchType tells each disc call which kind of
 * saved search file to read, write, list or delete. search collects from the view, while
 * loadAndSearch and setSearchFormFromStoredData load a saved search by name. saveSearchData and
 * deleteSearch wrap the disc calls in dialogs, and fireSearchThread hands data to the
 * application's worker thread, then opens the profile listing screen.
 */
package pl.torvavik.projects.android.datezone.gui.user.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import pl.torvavik.base.android.applications.ThreadMapApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.threads.WorkerThread;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.threads.BaseSearchThread;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.search.SavedSearchHandler;
import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.dao.VirtualSearchFile;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileListingActivityMainView;
import pl.torvavik.projects.android.datezone.gui.user.search.fragments.PlaceFragment;
import pl.torvavik.projects.android.datezone.uncleaned.ui.base.DialogInputAdapter;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class CommonSearchFragment extends PlaceFragment
        implements SavedSearchHandler, SearchDataCollector<SearchData> {


    private static final String INITIALIZED_KEY = "initialized_key";
    private boolean initialized = false;
    private final static int DEFAULT_TEXT_SIZE = 12;
    /**
     * Holds 12 until setTextSize runs.
     */
    private int textSize = DEFAULT_TEXT_SIZE;


    protected void setTextSize(ISettings settings) {
        // Null settings fall back to the default of 12. If the fragment view is not a ViewGroup,
        // null is passed on instead.
        textSize = settings!=null?settings.getDefaultTextSize():DEFAULT_TEXT_SIZE;
        View view = getView();
        ViewGroup vg = view instanceof ViewGroup ? (ViewGroup) view : null;
        UtilsViewsBase.setTextSizeToAllChild(vg,textSize);
    }

    /**
     * Get saved search by name and return search data which was saved .
     *
     * @param searchName name
     * @return Search Data saved
     * @see SearchData
     */
    public SearchData getSavedSearch(String searchName, Context context) {
        try {
            IUserVirtualDisc vd = getFragmentSessionManager().getCurrentUser().getVirtualDisc(context);
            SearchData sd =
                    vd.getUserSavedSearchDir().getSavedSearchDataByFileName(
                            searchName, getVirtualDirSearchType());
            // A null result means the file was missing or unreadable, so the disc's error code
            // decides what happens next.
            if (sd != null) return sd;
            else
            {
                int err = vd.getStateControl().getErrorCode();
                // Only error codes -10 and -12 trigger the cleanup below; any other code just ends
                // in a null result.
                if(err == -10 ||
                        err == -12) {
                    String message = context.getResources().getString(R.string.saved_search_suid_changed);
                    // The message is registered under id 22, the inform handler is told to check
                    // id 22, and the stored file with this name is deleted.
                    MessageManager.ErrorMessages.addNewById(22,-1,message);
                    useInformHandlerToCheckError(22);
                    getDeleteSearch(searchName,context);
                    getLogger().error(message);
                }
            }
        } catch (Exception e) {
            // Any exception, including from the session or disc lookup, is only logged as a
            // warning and the method returns null.
            getLogger().warn("{} while {} ",e.getMessage(), StackTraceInfo.getCurrentMethodName());
        }
        return null;
    }

    /**
     * Get remove saved search by name and return if object removed.
     *
     * @param searchName name
     * @return Search is removed or not
     * @see SearchData
     */
    public boolean getDeleteSearch(String searchName, Context context) {
        try {
            IUserVirtualDisc vd = getFragmentSessionManager().getCurrentUser().getVirtualDisc(context);
            // Only InstantiationException and IllegalStateException are caught here, so any other
            // runtime exception reaches the caller.
            return
                    vd.getUserSavedSearchDir().deleteSavedSearchDataByFileName(
                            searchName, getVirtualDirSearchType());
        } catch(java.lang.InstantiationException ie) {
            ie.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        // Reached only after one of the caught exceptions; a failed delete otherwise comes
        // straight from the disc call.
        return false;
    }

    /**
     * Adds by name and return search data which was saved .
     *
     * @param searchName name
     * @param searchData the Search Data
     * @return Search added
     * @see SearchData
     */
    public boolean saveSearchToUserFiles(String searchName, Context context, SearchData searchData) {
        try {
            IUserVirtualDisc vd = getFragmentSessionManager().getCurrentUser().getVirtualDisc(context);
            return
                    vd.getUserSavedSearchDir().saveSearchDataToFile(
                            searchName, searchData, getVirtualDirSearchType());
        } catch(java.lang.InstantiationException ie) {
            ie.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        // False here means the disc could not be reached, as opposed to a save the disc itself
        // refused.
        return false;
    }


    @Override
    public String[] getSavedSearchList(Context context) {
        try {
            IUserVirtualDisc vd = getFragmentSessionManager().getCurrentUser().getVirtualDisc(context);
            return
                    vd.getUserSavedSearchDir().getSavedSearchFilesList(getVirtualDirSearchType());
        } catch(java.lang.InstantiationException ie) {
            ie.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        // Null both on these exceptions and whenever the disc returns null for the list.
        return null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFragmentShow(int operationState) {
        super.onFragmentShow(operationState);
        // A true result from the guard means the session check failed: the error is logged and the
        // form is left untouched.
        if(SessionManager.guardExceptSession(this)) {
            this.getLogger().error(
                    "Guard onFragmentShow  failed by {}, from  {}",
                    StackTraceInfo.getInvokingClassName(),StackTraceInfo.getCurrentClassName());
        } else {
            switch (operationState) {
                // Case 1 has no break, so after its log line it falls through into case 4 and the
                // form is initialized in both states.
                case 1: {
                    this.getLogger().debug("Search fragment - onShow - pager fragment parent changed");
                }
                case 4: {
                    this.getLogger().debug("Search fragment - onShow - view not initialized - initializing");
                    View view = getView();
                    if( view != null ) {
                        this.initializeOnShow(view);
                    } else {
                        this.getLogger().warn("Search fragment - onShow - can't show as view not initialize - skipping");
                    }

                } break;
                // Any other operation state leaves the form as it is.
                default:
                    return;
            }
        }
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    @Override
    public String onGetTitle(Context context) {
        // The title comes from the parent's getTitle.
        return super.getTitle(context);
    }

    /**
     * Init view from fragment.
     *
     * @param view The view
     */
    protected abstract void initializeView(View view);

    protected abstract void initializeOnShow(View view);

    /**
     * Check if search is allowed.
     *
     * @return Is search allowed or not
     */
    protected abstract boolean isSearchAllowed();

    /**
     * Try collect data from the fragment view.
     */
    public SearchData getSearchData() {
        // Null when the view is not created yet; otherwise the subclass's collectData decides the
        // result.
        View fragmentView = this.getView();
        return
                fragmentView != null ? collectData(fragmentView) : null;
    }

    /**
     * Try collect data and save search.
     */
    @Override
    public void saveSearchData(final Activity activity) {
        if(activity != null) {
            Resources resources = activity.getResources();
            final ExtendedDialog dialog = ExtendedDialog.
                    createThemedDialog(activity,resources.getString(R.string.save_search_title),
                            resources.getString(R.string.provide_Search_name_text));
            dialog.addPromptView(new DialogInputAdapter()
            {
                @Override
                public boolean onInputGathered(ExtendedDialog sender,CharSequence value) {
                    boolean dismiss = false;
                    // A null or empty name keeps the dialog open: the label shows the wrong-name
                    // text, the input is cleared and focused again.
                    if(value!=null && value.length()!=0)
                    {
                        // The dialog closes only when the save returned true, and the same value
                        // is returned as the result of the input.
                        dismiss = saveSearchToUserFiles(value.toString(),activity,
                                getSearchData());
                        if(dismiss) sender.dismiss();
                    } else {
                        TextView label = sender.getPromptLabelView();
                        String wrongSearchName = sender.getResources().getString(R.string.wrong_search_name_text);
                        label.setText(wrongSearchName);
                        EditText editText = sender.getPromptInputView();
                        editText.setText(null);
                        editText.requestFocus();
                    }
                    return dismiss;
                }
            },dialog.getResources().getString(R.string.itemSave_title));
            dialog.setSize(0.75f,0);
            dialog.setCancelable(true);
            dialog.getPromptInputView().setHint(R.string.search_name_hint);
            dialog.show();
        } else
        {
            getLogger().warn("Activity passed to SaveSearchData null!");
        }
    }

    public abstract void searchInternal(SearchData searchData);

    /**
     * Set the form to the given stored search's user data.
     */
    public abstract void setUserData(SearchData userData);

    /**
     * Try collect data and search.
     */
    @Override
    public void search() {

        // The warning is logged both when search is not allowed and when no data could be
        // collected.
        if(isSearchAllowed()) {
            SearchData data = getSearchData();
            if (data != null) {
                searchInternal(data);
                return;
            }
        }

        getLogger().warn("Can't do search as SearchData null/either view was null " +
                "or data collected improperly");
    }

    /**
     * Load saved search and run it.
     */
    @Override
    public void loadAndSearch(String searchDataFileName) {
        // getSavedSearch already handles disc errors, including deleting the file for the two
        // special error codes, so null here is the only failure signal.
        SearchData searchData = getSavedSearch(searchDataFileName,getActivity());
        if (searchData != null) {
            searchInternal(searchData);
        } else
            getLogger().warn("Can't do search as SearchData null/ either view was null " +
                    "or data collected improperly");
    }

    @Override
    public boolean isSearchSaved() {
        // The list is read from the disc twice. The result is true only for a non-null list with
        // at least one name.
        return
                getSavedSearchList(getActivity()) != null &&
                        getSavedSearchList(getActivity()).length > 0;
    }

    /**
     * restoreInitialValues runs first, so the address and subclass values from searchData are
     * written last. searchData must not be null.
     */
    public void setSearchFormFromStoredDataInternal(SearchData searchData) {
        View view = getView();
        restoreInitialValues(view);
        storeAddressInternal(searchData.getAddress());
        setUserData(searchData);
    }

    /**
     * Get stored search and set form to it.
     *
     * @param searchRequestName the Search Request Name
     */
    @Override
    public void setSearchFormFromStoredData(String searchRequestName) {
        SearchData data = getSavedSearch(searchRequestName, getActivity());
        // If no search with this name is found, the form is left unchanged.
        if (data != null)
            setSearchFormFromStoredDataInternal(data);
    }



    /**
     * Delete saved search with dialog.
     *
     * @param fileName where search is stored
     * @param dialogCallback - callback when accept  delete or not
     */
    @Override
    public void deleteSearch(final String fileName,
                             final IOnInput<ExtendedDialog> dialogCallback) {

        // Title and message are literal text, not string resources.
        final ExtendedDialog dialog = ExtendedDialog.
                createThemedDialog(getActivity(),"Usunąć?",
                        "Czy chcesz usunąć wyszukiwanie");
        dialog.setSize(0.75f,0);
        dialog.setCancelable(true);
        // The delete action sits on the negative button. The dialog is dismissed first, then the
        // file is deleted, and the result reaches the callback as the string "true" or "false".
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Usuń",new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    boolean deleted = getDeleteSearch(fileName,getActivity());
                    dialogCallback.onInputGathered(dialog,String.valueOf(deleted));
                    }
                });
        dialog.show();
    }



    /**
     * Every virtual disc call in this class passes this value as the kind of saved search.
     */
    @VirtualSearchFile.SearchFileTypes
    public abstract String getVirtualDirSearchType();

    public void fireSearchThread(Context context, SearchData searchData)
            throws RuntimeException {
        ThreadMapApp threadMap = null;
        Context currentContext = context.getApplicationContext();
        // The application context must be a ThreadMapApp. Otherwise threadMap stays null and the
        // worker lookup below yields null.
        if( currentContext != null && ThreadMapApp.class.isAssignableFrom(currentContext.getClass()))
            threadMap = (ThreadMapApp)currentContext;
        BaseSearchThread workerThread = threadMap!=null?
                (BaseSearchThread) threadMap.getThreadsMap().get(WorkerThread.THREAD_NAME): null;
        // The thread is checked before the data, so with both missing the missing-thread message
        // is the one thrown.
        if(workerThread == null) {
            String eMsg = "Call search on null Search Thread. Thread not started or execution error";
            getLogger().error(eMsg);
            throw new IllegalStateException(eMsg);
        } else if(searchData == null){
            String eMsg = "Call search on null Search Data. Search not collected or loaded while execution error";
            getLogger().error(eMsg);
            throw new IllegalStateException(eMsg);
        }
        // The listing activity is started right after the data and session manager are handed to
        // the thread.
        workerThread.search(searchData,getFragmentSessionManager());
        Intent intent = UtilsIntent.getFinishIntentWithAppCode(getActivity(),
                ShowProfileListingActivityMainView.class);
        startActivity(intent);
    }

}
