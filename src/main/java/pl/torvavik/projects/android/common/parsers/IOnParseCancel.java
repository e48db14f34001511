package pl.torvavik.projects.android.common.parsers;

import java.util.List;

/**
 * Asked between pages whether a multi-page parse should stop.
 *
 * @param <T> the type of the pages gathered so far
 */
public interface IOnParseCancel<T> {

    /**
     * @param generatedDocumentList the pages gathered so far
     * @return true to stop the parse
     * @throws InstantiationException when the check can't be made
     */
    boolean isCanceled(List<T> generatedDocumentList) throws InstantiationException;
}
