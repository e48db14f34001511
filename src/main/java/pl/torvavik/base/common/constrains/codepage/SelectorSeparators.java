package pl.torvavik.base.common.constrains.codepage;

/**
 * Interface{@link SelectorSeparators} separators of css selectors (jsoup select)
 */
@SuppressWarnings({"unused","SpellCheckingInspection"})
public interface SelectorSeparators {
    /**
     * tag.class
     */
    String CLASS_SEPARATOR = ".";
}
