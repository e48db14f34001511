package pl.torvavik.projects.android.datezone.uncleaned.utils;

/**
 * Command run by a CaseCommandDispatcher for one case id.
 *
 * @param <R> type of the command's result
 */
public interface CaseCommand<R> {
    R execute();
}
