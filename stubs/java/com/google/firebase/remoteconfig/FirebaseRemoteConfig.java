// Stand-in for Firebase Remote Config, which can't be had here: fetchAndActivate reads key/values from the
// java.util.Properties file that the system property "remoteconfig.file" names (none named: no values) and
// completes its Task on the main looper. Getters give false, 0L and "" for keys without a value.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private Properties active = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads the values now and makes them active when the task completes, posted on the main looper. */
    public Task<Boolean> fetchAndActivate() {
        final LocalTask task = new LocalTask();
        final Properties fetched = new Properties();
        String path = System.getProperty("remoteconfig.file");
        boolean ok = true;
        if (path != null && !path.isEmpty()) {
            try (InputStream in = new FileInputStream(path)) {
                fetched.load(in);
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + path + ": " + e);
                ok = false;
            }
        }
        final boolean success = ok;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    active = fetched;
                }
                task.complete(success);
            }
        });
        return task;
    }

    /**
     * Only "true" or "1" count as true here; Firebase also takes t, yes, y and on.
     */
    public boolean getBoolean(String key) {
        String value = active.getProperty(key);
        return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
    }

    /**
     * A value that is not a whole number throws NumberFormatException here; Firebase logs it and
     * returns 0.
     */
    public long getLong(String key) {
        String value = active.getProperty(key);
        return value == null ? 0L : Long.parseLong(value.trim());
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }

    /** A Task completed once on the main looper; a listener added after that is called at once (posted). */
    private static class LocalTask extends Task<Boolean> {
        private final List<OnCompleteListener<Boolean>> listeners = new ArrayList<>();
        private boolean complete;
        private boolean successful;

        void complete(boolean successful) {
            this.successful = successful;
            complete = true;
            for (OnCompleteListener<Boolean> listener : listeners) {
                listener.onComplete(this);
            }
            listeners.clear();
        }

        @Override
        public boolean isSuccessful() {
            return successful;
        }

        @Override
        public Task<Boolean> addOnCompleteListener(final OnCompleteListener<Boolean> listener) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(LocalTask.this);
                }
            });
            return this;
        }
    }
}
