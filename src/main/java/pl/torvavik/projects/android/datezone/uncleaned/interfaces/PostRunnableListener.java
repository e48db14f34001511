/*
 * Hooks called before and after posting a Runnable, each returning a boolean.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

public interface PostRunnableListener {
    boolean beforePost(Runnable runnable);
    boolean afterPost(Runnable runnable);
}
