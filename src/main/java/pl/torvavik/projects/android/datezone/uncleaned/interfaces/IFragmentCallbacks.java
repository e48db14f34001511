package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

/**
 * Callbacks a fragment offers its Liner and its message handlers: the liner's text and click, and
 * the error messages sent to it.
 */
public interface IFragmentCallbacks extends LinerListener {
}
