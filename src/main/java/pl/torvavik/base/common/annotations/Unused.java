package pl.torvavik.base.common.annotations;

import pl.torvavik.base.common.annotations.language.components.Type;

/**
 * Unused item specification
 */
public @interface Unused {

    /**
     * Unused item name{full signature - like in dump}
     * @return string declared signature
     */
    public String name() default "";

    /**
     * Defaults to METHOD, whose Kind code is "m".
     */
    @Type.Kind String kind() default Type.Kind.METHOD;
}
