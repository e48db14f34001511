package pl.torvavik.projects.android.common.parsers;

/**
 * Parses an input into a result.
 *
 * @param <T> the result type
 * @param <I> the input type
 */
public interface IParser<T, I> {

    /**
     * @param input the input to parse
     * @return the result
     * @throws Exception when the input can't be parsed
     */
    T parse(I input) throws Exception;
}
