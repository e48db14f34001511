/*
 * Declares an empty class with no fields or methods.
 */
package pl.torvavik.base.common.maps.placeholder;

public class MapPlaceholder {}
