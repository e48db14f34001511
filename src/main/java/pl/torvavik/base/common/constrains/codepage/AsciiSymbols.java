package pl.torvavik.base.common.constrains.codepage;

/**
 * Interface{@link AsciiSymbols} single ASCII symbols as strings, and the empty string
 */
@SuppressWarnings({"unused","SpellCheckingInspection"})
public interface AsciiSymbols {
    String STRING_EMPTY = "";
    String STRING_SPACE = " ";
    String STRING_SLASH = "/";
    String STRING_BACKSLASH = "\\";
    String STRING_PERIOD = ".";
    String STRING_COMMA = ",";
    String STRING_COLON = ":";
    String STRING_SEMICOLON = ";";
    String STRING_EQUAL = "=";
    String STRING_AMPERSAND = "&";
    String STRING_QUESTION_MARK = "?";
    String STRING_AT = "@";
    String STRING_HASH = "#";
    String STRING_DOLAR = "$";
    /**
     * hyphen (minus)
     */
    String STRING_HYP = "-";
    String STRING_UNDERSCORE = "_";
    /**
     * caret
     */
    String STRING_CAP = "^";
    String STRING_QUOTE = "'";
    String STRING_DOUBLE_QUOTES = "\"";
    /**
     * open / close parenthesis
     */
    String STRING_OP = "(";
    String STRING_CP = ")";
    /**
     * open / close square bracket
     */
    String STRING_OSB = "[";
    String STRING_CSB = "]";
    /**
     * open / close brace (curly bracket)
     */
    String STRING_OSBRS = "{";
    String STRING_CSBRS = "}";
}
