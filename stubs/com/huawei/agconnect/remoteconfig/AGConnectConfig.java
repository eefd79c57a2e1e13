/*
 * Replacement for the remote config service, which cannot be had here. fetch() reads the values
 * from the JSON object in the file named by the system property "agconnect.config" (a run or test
 * provides it) and fails when there is none; apply, loadLastFetched and getMergedAll keep
 * them as the service does.
 */
package com.huawei.agconnect.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AGConnectConfig {
    public static final String SOURCE_PROPERTY = "agconnect.config";
    private static AGConnectConfig instance;
    private final Map<String, Object> applied = new HashMap<>();
    private ConfigValues lastFetched = new ConfigValues(new HashMap<String, Object>());

    public static synchronized AGConnectConfig getInstance() {
        if (instance == null) {
            instance = new AGConnectConfig();
        }
        return instance;
    }

    /** The service's data collection switch; nothing is collected here. */
    public void setEnableCollectUserPrivacy(boolean enable) {
    }

    /** Labels the service uses to pick values per audience; one audience here. */
    public void setCustomAttributes(Map<String, String> attributes) {
    }

    public void apply(ConfigValues values) {
        applied.clear();
        applied.putAll(values.getValues());
    }

    public ConfigValues loadLastFetched() {
        return lastFetched;
    }

    public Map<String, Object> getMergedAll() {
        return new HashMap<>(applied);
    }

    /** Fetches the values; the interval is kept for the real service's cache and not used here. */
    public Task<ConfigValues> fetch(long intervalSeconds) {
        final Task<ConfigValues> task = new Task<>();
        ConfigValues values = null;
        Exception error = null;
        String source = System.getProperty(SOURCE_PROPERTY);
        try {
            if (source == null || !new File(source).isFile()) {
                throw new IllegalStateException("no remote config source");
            }
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(source).toPath()), StandardCharsets.UTF_8));
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            values = new ConfigValues(map);
            lastFetched = values;
        } catch (Exception e) {
            error = e;
        }
        final ConfigValues result = values;
        final Exception failure = error;
        // The service answers on the main thread after the call returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.complete(result, failure);
            }
        });
        return task;
    }
}
