/*
 * Marker whose to and actions elements default to single-element arrays holding the NONE
 * constants. Those constants come from the nested To and Action holders.
 */
package pl.torvavik.base.common.annotations;

/**
 * Annotation for methods that requires some fix or implementation
 *
 */
public @interface Requires {

    /**
     * Action values are readable sentences, unlike the identifier-style strings in To.
     */
    public @interface Action {
        String NONE = "no action required";
        String IMPLEMENT = "implementation required";
        String FIX = "fix required";
        String TEST = "test required";
        String CALL_METHOD = "call another method before invoke it";
    }

    /**
     * Items to update
     */
    public @interface To {
        String SERIALIZE_SUBCLASS = "forSerializeSubclass";
        String NONE = "none";
    }

    String what() default "";

    String[] to() default {To.NONE};

    String[] actions() default {Action.NONE};
}
