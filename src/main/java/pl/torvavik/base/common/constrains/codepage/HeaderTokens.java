package pl.torvavik.base.common.constrains.codepage;

/**
 * Interface{@link HeaderTokens} tokens inside http header values
 */
@SuppressWarnings({"unused","SpellCheckingInspection"})
public interface HeaderTokens {
    /**
     * quality value of an Accept-* entry, e.g. "pl;q=0.8" (the ";" is put before it)
     */
    String QUALITY = "q=";
}
