package pl.torvavik.base.common.constrains.codepage;

/**
 * Interface{@link AsciiStrings} line ends besides the symbols of {@link AsciiSymbols}. Every name is
 * declared once, so classes implementing both this and AsciiSymbols (through MimeTypes) see no
 * ambiguous field.
 */
@SuppressWarnings({"unused","SpellCheckingInspection"})
public interface AsciiStrings extends AsciiSymbols {
    String STRING_LF = "\n";
    String STRING_CRLF = "\r\n";
}
