package pl.torvavik.base.common.constrains.codepage;

/**
 * Interface{@link HtmlTextCodes} html character references that the parsers and the client meet
 */
@SuppressWarnings({"unused","SpellCheckingInspection"})
public interface HtmlTextCodes {
}
