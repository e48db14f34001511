package pl.torvavik.base.common.constrains.codepage;

/**
 * Interface{@link TextConstants} text constants of the html parsers
 */
@SuppressWarnings({"unused","SpellCheckingInspection"})
public interface TextConstants {
}
