/*
 * Factory for SharedPreferenceWrapper objects, one per file name; the single instance holds no
 * state.
 */
package com.prilaren.common.sp;

/**
 * Hands out SharedPreferenceWrappers over private shared-preference files.
 */
public class SharedPreferenceUtil {

    public static final SharedPreferenceUtil instance = new SharedPreferenceUtil();

    private SharedPreferenceUtil() {
    }

    /**
     * The file is opened on each access through UtilsInitiator's application context, so
     * UtilsInitiator.init must have run before the wrapper is used.
     */
    public SharedPreferenceWrapper registerSp(String name) {
        // Each call returns a new wrapper, but wrappers with the same name read and write the same
        // file.
        return new SharedPreferenceWrapper(name);
    }
}
