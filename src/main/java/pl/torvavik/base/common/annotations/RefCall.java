package pl.torvavik.base.common.annotations;

/**
 * Annotation to provide not explicit set info about
 * reference string to call.
 *
 */
public @interface RefCall {
    /**
     * All four members are required. callType takes CallType values and callOn takes CallOn
     * values.
     */
    @CallType int callType();
    @CallOn int callOn();
    Class<?> safeCast();
    String[] resultTypes();
}
