package pl.torvavik.base.common.constrains.codepage;

/**
 * Interface{@link CodepageConstants} character sequences that separate parts of a text
 */
@SuppressWarnings({"unused","SpellCheckingInspection"})
public interface CodepageConstants {
    /**
     * close-open: between two JSON objects of an array, e.g. {"a":1},{"b":2}
     */
    String STRING_CO = AsciiSymbols.STRING_CSBRS + AsciiSymbols.STRING_COMMA + AsciiSymbols.STRING_OSBRS;
}
