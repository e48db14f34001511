/*
 * Holds one permission name constant, prefixed with the application id, in a nested holder.
 */
package pl.torvavik.projects.android.software.devcode.smsfree;

public final class Permissions {

    public static final class C2dPermissions {

        public static final String C2D_MESSAGE = "software.devcode.smsfree.v1.permission.C2D_MESSAGE";
    }
}
