/*
 * Hosts a camera scanner screen. It builds a full-screen container in code and adds the scanner
 * fragment to it once the camera permission is held. Without the permission it shows a dialog
 * whose button requests the permission and then reruns init, so the fragment is added only after a
 * grant. Cancelling the dialog while the permission is still missing finishes the activity.
 */
package pl.torvavik.projects.android.software.devcode.smsfree.gui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import pl.torvavik.base.android.activities.IOnRequestPermissions;
import pl.torvavik.base.android.activities.ResultCallbackActivity;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.projects.android.software.devcode.smsfree.R;
import pl.torvavik.projects.android.software.devcode.smsfree.gui.scanner.ScannerFragment;

public class ScannerActivity extends ResultCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is made in code and given R.id.content, the id that init adds the fragment
        // to and looks it up by.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.content);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);

        // Must run after setContentView, because the fragment transaction needs the R.id.content
        // container to exist.
        init(this,savedInstanceState);
    }

    @Keep
    private void init(Activity activity,Bundle savedInstanceState) {
        // Only when no scanner fragment exists yet. After recreation the fragment manager restores
        // the fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null || getFragmentManager().findFragmentById(R.id.content) == null) {
            // The fragment is added only with camera access. commitAllowingStateLoss also lets the
            // add go through when init reruns from a permission callback after state may have been
            // saved.
            if (UtilsPermissions.checkHasPermission(activity,Manifest.permission.CAMERA)) {
                getFragmentManager().beginTransaction()
                        .add(R.id.content, ScannerFragment.newInstance()).commitAllowingStateLoss();
            } else {
                // Without the permission, the user is offered a way to grant it instead of being
                // shown an empty scanner.
                ExtendedDialog.createThemedDialog(activity,R.string.no_camera_permission)
                        .setButton(24,R.string.grant_access, new DialogInterface.OnClickListener() {
                            @Keep
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                IOnRequestPermissions permissionsHandler = UtilsObjects.aS(activity, IOnRequestPermissions.class);
                                // The permission request is made only when permissionsHandler is
                                // non-null; otherwise tapping the button does nothing further.
                                if (UtilsObjects.nonNull(permissionsHandler)) {
                                    UtilsPermissions.askPermission(permissionsHandler, Manifest.permission.CAMERA, new IOnRequestPermissions.IOnRequestPermissionsCallback() {
                                        @Keep
                                        @Override
                                        public void onRequestPermissionsResult(String[] askedPermissions, String[] deniedList) {
                                            // The dialog is dismissed first, so that a second
                                            // denial shows a fresh dialog rather than stacking one
                                            // on top of the old one.
                                            ExtendedDialog.dismissDialog(dialog);
                                            // Runs init again with the original saved state; no
                                            // fragment exists yet on this path. A grant then adds
                                            // the fragment, and a denial shows the dialog again.
                                            ScannerActivity.this.init(activity, savedInstanceState);
                                        }
                                    });
                                }
                            }
                        })
                        .setOnCancelListenerOnce(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // A scanner cannot work without the camera, so the activity
                                // closes. It only calls finish when the permission is still
                                // missing and the activity is alive and not already finishing.
                                if (!UtilsPermissions.checkHasPermission(activity, Manifest.permission.CAMERA)
                                        && UtilsActivitiesBase.isAliveNotFinishing(activity)) {
                                    activity.finish();
                                }
                            }
                        })
                        .setCancelableOnTouchOutside(true)
                        .show();
            }
        }
    }
}
