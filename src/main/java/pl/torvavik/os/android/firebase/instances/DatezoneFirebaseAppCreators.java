/*
 * Keeps three process-wide FirebaseAppCreator slots, default, common and common user, in static
 * fields. Each initializer fills its slot on a background thread, and the Firebase app behind the
 * slot is set later on the main looper. The getAppFrom methods, the polling download and the keyed
 * get lookup all read these shared fields. downloadMonthlyFiles depends on
 * initializeCommonUserCreator having been called, because it waits for the common-user app before
 * it signs in and fetches the invitations file.
 */
package pl.torvavik.os.android.firebase.instances;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FileDownloadTask;

import java.io.File;

import pl.torvavik.os.android.ads.cepheus.anads.AnBaseDelegate;
import pl.torvavik.os.android.firebase.FirebaseAuth;
import pl.torvavik.os.android.firebase.FirebaseStorage;
import pl.torvavik.os.android.firebase.IFirebaseApp;
import pl.torvavik.os.android.firebase.IFirebaseAppCreator;
import pl.torvavik.os.android.firebase.IFirebaseAuth;
import pl.torvavik.os.android.firebase.utils.FirebaseAppCreator;
import pl.torvavik.os.users.UserUidProvider;

/**
 * DZ Firebase App Container.
 */
public class DatezoneFirebaseAppCreators implements IFirebaseApp {

    /**
     * Set either through the setters or lazily by the matching initializer. No locking is used, so
     * writes happen from whichever thread calls.
     */
    private static FirebaseAppCreator _commonInstance;
    private static FirebaseAppCreator _commonUserInstance;
    private static FirebaseAppCreator _defaultInstance;

    /**
     * This is protected and non-final. The download and getInvitationContestDataFileName both read
     * its current value.
     */
    protected static String INVITATIONS_FILE_NAME = "invitations.json";

    public static String getInvitationContestDataFileName(){
        return INVITATIONS_FILE_NAME;
    }

    public static FirebaseAppCreator peekCommon() {
        return _commonInstance;
    }

    public static FirebaseAppCreator peekCommonUser() {
        return _commonUserInstance;
    }

    protected static FirebaseAppCreator peekDefault() {
        return _defaultInstance;
    }


    public static void setCommon(FirebaseAppCreator firebaseApp) {
        _commonInstance = firebaseApp;
    }

    public static void setCommonUser(FirebaseAppCreator firebaseApp) {
        _commonUserInstance = firebaseApp;
    }

    public static void setDefault(FirebaseAppCreator firebaseApp) {
        _defaultInstance = firebaseApp;
    }

    /**
     * Returns null only when no creator is stored. A stored creator whose posted initialization
     * has not run yet, or has failed, yields whatever its getFirebaseApp returns.
     */
    public static FirebaseApp getAppFromCommon() {
        return peekCommon() != null ? peekCommon().getFirebaseApp() : null;
    }

    public static FirebaseApp getAppFromCommonUser() {
        return peekCommonUser() != null ? peekCommonUser().getFirebaseApp() : null;
    }

    public static FirebaseApp getAppFromDefault() {
        return peekDefault() != null ? peekDefault().getFirebaseApp() : null;
    }

    /**
     * Returns at once; the work runs on a named thread. That thread first initializes the delegate
     * if it is not initialized yet. It then creates a creator only when the slot is empty. The
     * creator is stored before initializeFirebaseApp posts its work, so peekDefault can be
     * non-null while getAppFromDefault is still waiting.
     */
    public static void initializeDefaultCreator(final Context context, final AnBaseDelegate anAdsDelegate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(anAdsDelegate!=null && !anAdsDelegate.isInitialized()) {
                    anAdsDelegate.initialize(context);
                }
                if (peekDefault() == null) {
                    _defaultInstance = new FirebaseAppCreator();
                    _defaultInstance.initializeFirebaseApp(context, anAdsDelegate);
                }
            }
        },"INIT_DEFAULT_CREATOR_THREAD").start();
    }


    public static void initializeCommonCreator(final Context context, final AnBaseDelegate anAdsDelegate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(anAdsDelegate!=null && !anAdsDelegate.isInitialized()) {
                    anAdsDelegate.initialize(context);
                }
                if (peekCommon() == null) {
                    _commonInstance = new FirebaseAppCreator();
                    _commonInstance.initializeFirebaseApp(context, anAdsDelegate);
                }
            }
        },"INIT_COMMON_CREATOR_THREAD").start();
    }

    /**
     * Unlike the other two initializers, this one initializes the delegate only when no
     * common-user creator exists yet.
     */
    public static void initializeCommonUserCreator(final Context context, final AnBaseDelegate anAdsDelegate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (peekCommonUser() == null) {
                    if(anAdsDelegate!=null && !anAdsDelegate.isInitialized()) {
                        anAdsDelegate.initialize(context);
                    }
                    _commonUserInstance = new FirebaseAppCreator();
                    _commonUserInstance.initializeFirebaseApp(context, anAdsDelegate);
                }
            }
        },"INIT_COMMON_USER_CREATOR_THREAD").start();
    }

    /**
     * Starts a thread that polls until the common-user Firebase app exists. It then signs in as
     * the common user, and the auth callback downloads the invitations file into the cache
     * directory. If that app never appears, the thread keeps polling.
     */
    public static void downloadMonthlyFiles(final Context context, final AnBaseDelegate anBaseDelegate) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean done = false;
                // poll until the common user app becomes available
                while(!done){
                    // Once done is set, the loop ends after the first app is found, so only one
                    // sign-in is started.
                    if(getAppFromCommonUser()!=null) {
                        done = true;
                        final FirebaseApp appFromCommonUser = getAppFromCommonUser();

                        IFirebaseAuth.IBaseAuthProvider.IOnFirebaseAuth onFirebaseAuth =
                                new IFirebaseAuth.IBaseAuthProvider.IOnFirebaseAuth() {
                                    @Override
                                    public void onAuth(IFirebaseAuth.IBaseAuthProvider authProvider,
                                                       UserUidProvider firebaseUser, boolean lastAuthTaskState) {


                                        // With a null context, or a null cache directory, filePath
                                        // stays null and is still passed to downloadMonthlyFile.
                                        File cacheDir  = null;
                                        FirebaseStorage firebaseStorage = FirebaseStorage.get(appFromCommonUser);
                                        if(context!=null) {
                                            cacheDir = context.getCacheDir();
                                        }
                                        File filePath = null;
                                        if(cacheDir!=null) {
                                            filePath = new File(cacheDir, INVITATIONS_FILE_NAME);
                                        }
                                        firebaseStorage.downloadMonthlyFile(17,5,
                                                filePath, new FirebaseStorage.DownloadTaskListener() {
                                                    @Override
                                                    public void onComplete(Task<FileDownloadTask.TaskSnapshot> task) {
                                                        super.onComplete(task);
                                                    }
                                                });
                                    }
                                };


                        // The provider is built with the download callback attached and then
                        // passed to the common-user sign-in, so the download starts from that
                        // callback and not from this thread.
                        IFirebaseAuth.IBaseAuthProvider authProvider =
                                FirebaseAuth.get(appFromCommonUser).getAuthProvider(onFirebaseAuth);
                        FirebaseAuth.get(appFromCommonUser).signInFirebaseAuthCommonUser(anBaseDelegate
                        , authProvider);
                    } else {
                        // Waits 2000 ms between checks. An interrupt is printed and polling
                        // continues.
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        },"DOWNLOAD_COMMON_USER_FILES_THREAD").start();
    }

    /**
     * Maps "default", "common" and "user" to their static slots. Any other key, including null,
     * throws IllegalStateException.
     */
    @Override
    public IFirebaseAppCreator get(String key) {
        FirebaseAppCreator creator = null;
        // Switching on a null String throws NullPointerException. Mapping null to the text null
        // makes it fall through to the default case and its clearer exception.
        switch (key!=null ? key : "null"){
            case "default":
                creator = _defaultInstance;
                break;
            case "common":
                creator = _commonInstance;
                break;
            case "user":
                creator = _commonUserInstance;
                break;
            default:
                throw new IllegalStateException("This creator container has no such instance of " +
                        "FirebaseAppCreator:"+key);
        }
        // This can be null when the matching slot was never set or initialized.
        return creator;
    }
}
