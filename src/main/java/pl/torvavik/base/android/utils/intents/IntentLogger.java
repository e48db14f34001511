/*
 * Logs the contents of Android Intents and Bundles (action, categories, data, component, flags and
 * extras) through DLogger's root logback logger, with matching info-level and error-level
 * variants. Flag names come from reflection over Intent's own int fields whose names contain
 * "FLAG_". The static initializer fills FLAGS once at class load, and dumpFlags decodes a flags
 * word by testing each known value against it. When strict debug is on at load time, a fixed name
 * list is also compared with the reflected names. Extras are read one key at a time inside a try,
 * so an unreadable value does not end the dump.
 */
package pl.torvavik.base.android.utils.intents;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;

@Keep
public class IntentLogger {


    /**
     * Maps each flag value to its Intent field name. Fields that share a value collapse into one
     * key, and the name put last wins.
     */
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, String> FLAGS = new HashMap<>();
    /**
     * Stays null unless strict debug was enabled when the class loaded, and printNotAdded23 then
     * does nothing.
     */
    private static String[] FLAGS_API_23;

    static {
        // Must run before the strict-debug block, because printNotAdded23 compares against the
        // names already in FLAGS.
        FLAGS.putAll(getAllFlags());
        if(isStrictDebugEnabled()){
            // The expected flag names, including FLAG_RECEIVER ones, checked once against the
            // reflected map.
            FLAGS_API_23 = new String[]{
                    "FLAG_GRANT_READ_URI_PERMISSION",
                    "FLAG_GRANT_WRITE_URI_PERMISSION",
                    "FLAG_FROM_BACKGROUND",
                    "FLAG_DEBUG_LOG_RESOLUTION",
                    "FLAG_EXCLUDE_STOPPED_PACKAGES",
                    "FLAG_INCLUDE_STOPPED_PACKAGES",
                    "FLAG_GRANT_PERSISTABLE_URI_PERMISSION",
                    "FLAG_GRANT_PREFIX_URI_PERMISSION",
                    "FLAG_DEBUG_TRIAGED_MISSING",
                    "FLAG_IGNORE_EPHEMERAL",
                    "FLAG_ACTIVITY_NO_HISTORY",
                    "FLAG_ACTIVITY_SINGLE_TOP",
                    "FLAG_ACTIVITY_NEW_TASK",
                    "FLAG_ACTIVITY_MULTIPLE_TASK",
                    "FLAG_ACTIVITY_CLEAR_TOP",
                    "FLAG_ACTIVITY_FORWARD_RESULT",
                    "FLAG_ACTIVITY_PREVIOUS_IS_TOP",
                    "FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS",
                    "FLAG_ACTIVITY_BROUGHT_TO_FRONT",
                    "FLAG_ACTIVITY_RESET_TASK_IF_NEEDED",
                    "FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY",
                    "FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET",
                    "FLAG_ACTIVITY_NEW_DOCUMENT",
                    "FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET",
                    "FLAG_ACTIVITY_NO_USER_ACTION",
                    "FLAG_ACTIVITY_REORDER_TO_FRONT",
                    "FLAG_ACTIVITY_NO_ANIMATION",
                    "FLAG_ACTIVITY_CLEAR_TASK",
                    "FLAG_ACTIVITY_TASK_ON_HOME",
                    "FLAG_ACTIVITY_RETAIN_IN_RECENTS",
                    "FLAG_ACTIVITY_LAUNCH_ADJACENT",
                    "FLAG_RECEIVER_REGISTERED_ONLY",
                    "FLAG_RECEIVER_REPLACE_PENDING",
                    "FLAG_RECEIVER_FOREGROUND",
                    "FLAG_RECEIVER_NO_ABORT",
                    "FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT",
                    "FLAG_RECEIVER_BOOT_UPGRADE",
                    "FLAG_RECEIVER_INCLUDE_BACKGROUND",
                    "FLAG_RECEIVER_EXCLUDE_BACKGROUND",
                    "FLAG_RECEIVER_FROM_SHELL",
                    "FLAG_RECEIVER_VISIBLE_TO_INSTANT_APPS",
                    "FLAG_FROM_BACKGROUND",
                    "FLAG_DEBUG_LOG_RESOLUTION",
                    "FLAG_EXCLUDE_STOPPED_PACKAGES",
                    "FLAG_INCLUDE_STOPPED_PACKAGES",
                    "FLAG_DEBUG_TRIAGED_MISSING",
                    "FLAG_IGNORE_EPHEMERAL",
                    "FLAG_ACTIVITY_NO_HISTORY",
                    "FLAG_ACTIVITY_SINGLE_TOP",
                    "FLAG_ACTIVITY_NEW_TASK",
                    "FLAG_ACTIVITY_MULTIPLE_TASK",
                    "FLAG_ACTIVITY_CLEAR_TOP",
                    "FLAG_ACTIVITY_FORWARD_RESULT",
                    "FLAG_ACTIVITY_PREVIOUS_IS_TOP",
                    "FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS",
                    "FLAG_ACTIVITY_BROUGHT_TO_FRONT",
                    "FLAG_ACTIVITY_RESET_TASK_IF_NEEDED",
                    "FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY",
                    "FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET",
                    "FLAG_ACTIVITY_NEW_DOCUMENT",
                    "FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET",
                    "FLAG_ACTIVITY_NO_USER_ACTION",
                    "FLAG_ACTIVITY_REORDER_TO_FRONT",
                    "FLAG_ACTIVITY_NO_ANIMATION",
                    "FLAG_ACTIVITY_CLEAR_TASK",
                    "FLAG_ACTIVITY_TASK_ON_HOME",
                    "FLAG_ACTIVITY_RETAIN_IN_RECENTS",
                    "FLAG_ACTIVITY_LAUNCH_ADJACENT",
                    "FLAG_RECEIVER_REGISTERED_ONLY",
                    "FLAG_RECEIVER_REPLACE_PENDING",
                    "FLAG_RECEIVER_FOREGROUND",
                    "FLAG_RECEIVER_NO_ABORT",
                    "FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT",
                    "FLAG_RECEIVER_BOOT_UPGRADE",
                    "FLAG_RECEIVER_INCLUDE_BACKGROUND",
                    "FLAG_RECEIVER_EXCLUDE_BACKGROUND",
                    "FLAG_RECEIVER_FROM_SHELL",
                    "FLAG_RECEIVER_VISIBLE_TO_INSTANT_APPS"
            };
            // Runs only here in the initializer and only in strict debug, after both FLAGS and
            // FLAGS_API_23 have been filled.
            printNotAdded23();
        }
    }

    /**
     * Every log line in this class goes to this root logger, including the unreadable-value
     * warnings of the slf4j dumpExtras overload.
     */
    private static Logger getLogger(){
        return DLogger.get().getRootLogger();
    }

    /**
     * Read during static initialization, so whether FLAGS_API_23 is built is decided once, at
     * class load.
     */
    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    @Keep
    public static void printNotAdded23(){
        // With FLAGS_API_23 unset this method logs nothing.
        if(FLAGS != null && FLAGS_API_23 != null){
            Set<Integer> integers = FLAGS.keySet();
            int count = integers.size();
            // The names are copied into an array sized to the key count so they can be passed to
            // ArraysManipulation.contains. getAllFlags() drops FLAG_RECEIVER fields, so every
            // FLAG_RECEIVER entry in the list is reported.
            String[]defined = new String[count];
            int index = 0;
            for (Integer k : integers) {
                String name = FLAGS.get(k);
                defined[index++] = name;
            }
            // Each listed name not among the reflected names is logged at info level, once for
            // every time it appears in the list.
            for (String flag : FLAGS_API_23) {
                if(!ArraysManipulation.contains(defined,flag)){
                    getLogger().info(flag);
                }
            }
        }
    }

    /**
     * Only the static members are used; the class cannot be instantiated.
     */
    private IntentLogger() {
    }

    @Keep
    public static void dump(Intent intent) {
        getLogger().info("######################### DUMP #########################");
        if (intent != null) {
            // The extras are fetched once and reused, so hasExtras and dumpExtras see the same
            // Bundle.
            final Bundle extras = intent.getExtras();
            getLogger().info("Intent[@" + Integer.toHexString(intent.hashCode()) + "] content:");
            getLogger().info("Action   : " + intent.getAction());
            getLogger().info("Category : " + intent.getCategories());
            getLogger().info("Data     : " + intent.getDataString());
            dumpComponentName(intent.getComponent());
            dumpFlags(intent.getFlags());
            getLogger().info("HasExtras: " + hasExtras(extras));
            dumpExtras(extras);
        } else {
            // A null intent gives one error line with the caller's trace from StackTraceInfo,
            // still between both banners.
            getLogger().error("no intent found - null from: {}", StackTraceInfo.getLogTrace8());
        }
        getLogger().info("####################### END DUMP #######################");
    }

    /**
     * Mirrors dump at error level. Only the warnings for extras that cannot be unparcelled stay at
     * warn.
     */
    @Keep
    public static void dumpAsError(Intent intent) {
        getLogger().error("######################### DUMP #########################");
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            getLogger().error("Intent[@" + Integer.toHexString(intent.hashCode()) + "] content:");
            getLogger().error("Action   : " + intent.getAction());
            getLogger().error("Category : " + intent.getCategories());
            getLogger().error("Data     : " + intent.getDataString());
            dumpComponentNameError(intent.getComponent());
            dumpFlagsError(intent.getFlags());
            getLogger().error("HasExtras: " + hasExtras(extras));
            dumpExtrasError(extras);
        } else {
            getLogger().error("no intent found - null from: {}"
                    , StackTraceInfo.getLogTrace8());
        }
        getLogger().error("####################### END DUMP #######################");
    }

    /**
     * A null intent is skipped silently, unlike the ComponentName overload, which logs "Component:
     * null".
     */
    @Keep
    public static void dumpComponentName(Intent intent) {
        if (intent != null) {
            dumpComponentName(intent.getComponent());
        }
    }

    @Keep
    public static void dumpComponentName(ComponentName componentName) {
        if (componentName != null) {
            getLogger().info("Component: " + componentName.getPackageName() + "/" + componentName.getClassName());
        } else {
            getLogger().info("Component: null");
        }
    }

    @Keep
    public static void dumpComponentNameError(ComponentName componentName) {
        if (componentName != null) {
            getLogger().error("Component: " + componentName.getPackageName() + "/" + componentName.getClassName());
        } else {
            getLogger().error("Component: null");
        }
    }

    @Keep
    public static void dumpFlags(Intent intent) {
        if (intent != null) {
            dumpFlags(intent.getFlags());
        }
    }

    /**
     * Logs the raw word in binary, then the name of each known value that shares a bit with it.
     */
    @Keep
    public static void dumpFlags(int flags) {
        getLogger().info("Flags    : " + Integer.toBinaryString(flags));
        for (final int flag : FLAGS.keySet()) {
            // Any overlap counts. For flags 1010b, keys 2 and 8 match, and so would a multi-bit
            // key 3, because 3 & 10 = 2.
            if ((flag & flags) != 0) {
                getLogger().info("Flag     : " + FLAGS.get(flag));
            }
        }
    }

    @Keep
    public static void dumpFlagsError(int flags) {
        getLogger().error("Flags    : " + Integer.toBinaryString(flags));
        for (final int flag : FLAGS.keySet()) {
            if ((flag & flags) != 0) {
                getLogger().error("Flag     : " + FLAGS.get(flag));
            }
        }
    }

    /**
     * A null intent logs nothing.
     */
    @Keep
    public static void dumpExtras(Intent intent) {
        if (intent != null) {
            dumpExtras(intent.getExtras());
        }
    }

    @Keep
    public static void dumpExtras(Bundle extras) {
        if (extras != null) {
            // A null bundle logs nothing. Each key is read separately, so a BadParcelableException
            // skips only that key.
            for (final String key : extras.keySet()) {
                try {
                    getLogger().info("Extra[" + key + "] :" + extras.get(key));
                } catch (BadParcelableException bpx) {
                    getLogger().warn("Extra contains unknown class instance for [" + key + "]: {}", bpx);
                }
            }
        }
    }

    @Keep
    public static void dumpExtrasError(Bundle extras) {
        if (extras != null) {
            for (final String key : extras.keySet()) {
                try {
                    getLogger().error("Extra[" + key + "] :" + extras.get(key));
                } catch (BadParcelableException bpx) {
                    getLogger().warn("Extra contains unknown class instance for [" + key + "]: {}", bpx);
                }
            }
        }
    }

    /**
     * The intent must be non-null: it is dereferenced before the Bundle overload's null check.
     */
    @Keep
    public static boolean hasExtras(Intent intent) {
        return hasExtras(intent.getExtras());
    }

    @Keep
    public static boolean hasExtras(Bundle extras) {
        try {
            // isEmpty may unparcel the bundle and throw. In that case the bundle holds data that
            // cannot be read, so the method answers true.
            return extras != null && !extras.isEmpty();
        } catch (BadParcelableException bpx) {
            getLogger().warn("IntentLogger - Extra contains unknown class instance: {}", bpx);
            return true;
        }
    }

    @Keep
    public static Map<Integer, String> getAllFlags() {
        // A fresh Intent serves as the instance for the field reads, and false excludes
        // FLAG_RECEIVER fields. This is the map the static initializer loads into FLAGS.
        return getAllFlags(new Intent(), false);
    }

    @SuppressLint("UseSparseArrays")
    @Keep
    public static Map<Integer, String> getAllFlags(Intent intent, boolean receivers) {
        Map<Integer, String> flagsMap = new HashMap<>();
        Field[] declaredFields = Intent.class.getDeclaredFields();
        // Guards the loop against a null array so the result is simply an empty map.
        if (declaredFields == null) {
            declaredFields = new Field[0];
        }

        for (Field df : declaredFields) {
            // A field qualifies only if it is a primitive int whose name contains "FLAG_" and has
            // "FLAG_RECEIVER" exactly when receivers is true. FLAG_RECEIVER_FOREGROUND is taken
            // only with true, and FLAG_ACTIVITY_NEW_TASK only with false.
            if (df != null && df.getName().contains("FLAG_")
                    && df.getName().contains("FLAG_RECEIVER") == receivers
                    && int.class.isAssignableFrom(df.getType())) {
                // Fields that are not public must be made accessible before get can read them.
                UtilsAccessible.setAccessible(df, true);
                try {
                    // Static fields ignore the instance passed. A field that fails to read is
                    // skipped, and a repeated value replaces the earlier name.
                    flagsMap.put((Integer) df.get(intent), df.getName());
                } catch (Exception e) {
                    //no-op
                }
            }
        }
        return flagsMap;
    }

    /**
     * Dumps a bundle at debug level through the given slf4j logger. A null logger logs nothing.
     */
    public static void dumpExtras(org.slf4j.Logger l, Bundle bundle) {
        if (l != null) {
            // A null bundle leaves the iterator null, so only the start and end lines are written.
            Set<String> keys = bundle != null ? bundle.keySet() : null;
            Iterator<String> it = keys != null ? keys.iterator() : null;
            l.debug("Dumping bundle {} start", bundle);
            while (it != null && it.hasNext()) {
                String key = it.next();
                try {
                    l.debug("[{}={}]", key, bundle.get(key));
                } catch (BadParcelableException bpx) {
                    // Unreadable values are reported through the root logger, not through l.
                    getLogger().warn(
                            "Dumping bundle {} contains unknown class instance for [{}]: {}",
                            bundle, key, bpx);
                }
            }
            l.debug("Dumping bundle {} end", bundle);
        }
    }

}
