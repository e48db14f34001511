package pl.torvavik.base.common.annotations.code;

/**
 * Annotation used to mark code as unfinished
 */
public @interface Unfinished {
}
