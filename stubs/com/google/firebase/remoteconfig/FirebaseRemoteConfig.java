// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): values by key with defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.d.be;
import com.google.android.gms.internal.d.m;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * There is no config server: a fetch completes successfully with no server values, so once they
 * are activated the reads return the defaults set for the namespace.
 */
public final class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    public final Metadata c_3;
    public final Context d;
    public final ReentrantReadWriteLock e = new ReentrantReadWriteLock();
    private final Map<String, Map<String, String>> defaults = new HashMap<>();
    private final Map<String, Map<String, String>> active = new HashMap<>();
    private Map<String, Map<String, String>> fetched;

    private FirebaseRemoteConfig(Context context) {
        this.d = context;
        this.c_3 = new Metadata();
        try {
            c_3.b = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.w(TAG, "Package version unknown", e);
        }
    }

    /** The instance for the running application. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application to read the config for", e);
        }
        if (application == null) {
            throw new IllegalStateException("No application to read the config for");
        }
        if (instance == null || instance.d != application) {
            instance = new FirebaseRemoteConfig(application);
        }
        return instance;
    }

    /** Drops fetched values that were not activated, after the settings changed. */
    public void c() {
        e.writeLock().lock();
        try {
            fetched = null;
        } finally {
            e.writeLock().unlock();
        }
    }

    /** Sets the defaults of a namespace. */
    public void a(Map<String, Object> values, String namespace) {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            strings.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        e.writeLock().lock();
        try {
            defaults.put(namespace, strings);
        } finally {
            e.writeLock().unlock();
        }
    }

    /** Fetches the server values; with no server there are none. */
    public Task<Void> a(be request) {
        e.writeLock().lock();
        try {
            fetched = new HashMap<>();
        } finally {
            e.writeLock().unlock();
        }
        return Tasks.forResult(null);
    }

    /** Activates the fetched values; false when there were none to activate. */
    public boolean b() {
        e.writeLock().lock();
        try {
            if (fetched == null) {
                return false;
            }
            active.clear();
            active.putAll(fetched);
            fetched = null;
            return true;
        } finally {
            e.writeLock().unlock();
        }
    }

    /** The value of key as a string, "" when neither an active value nor a default exists. */
    public String a(String key, String namespace) {
        String value = value(key, namespace);
        return value == null ? "" : value;
    }

    /** The value of key as a boolean, false when neither an active value nor a default exists. */
    public boolean b(String key, String namespace) {
        String value = value(key, namespace);
        return value != null && value.trim().matches("(?i)1|true|t|yes|y|on");
    }

    private String value(String key, String namespace) {
        e.readLock().lock();
        try {
            Map<String, String> values = active.get(namespace);
            if (values != null && values.containsKey(key)) {
                return values.get(key);
            }
            values = defaults.get(namespace);
            return values == null ? null : values.get(key);
        } finally {
            e.readLock().unlock();
        }
    }

    public static final class Metadata {
        /** The app version the metadata belongs to. */
        public long b;
        /** The defaults resources applied, by namespace. */
        public final Map<String, m> c = new HashMap<>();
        /** Developer mode. */
        public boolean d;
    }
}
