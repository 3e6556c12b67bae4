/*
 * Keeps one logger per name in a static table. The first request for a name creates the logger,
 * caches it and logs the creation at verbose level; later requests return the cached instance.
 */
package elink.mobile.im.log;

import android.util.Log;

import elink.mobile.im.util.DateUtil;

import java.util.Hashtable;

public class TaggedLogger {
    /**
     * Computed once from DateUtil when the class loads, so every creation message uses the same
     * tag.
     */
    private final static String TAG = DateUtil.getCurrentDateTime();
    private String name;
    private static Hashtable loggers = new Hashtable();

    public static TaggedLogger getLogger(String name) {
        TaggedLogger taggedLogger = (TaggedLogger) loggers.get(name);
        if (taggedLogger == null) {
            Log.v(TAG, "[MyLogger:] Create logger [" + name + "] ");
            taggedLogger = new TaggedLogger(name);
            loggers.put(name, taggedLogger);
        }
        return taggedLogger;
    }

    private TaggedLogger(String name) {
        this.name = name;
    }
}
