/*
 * Replacement for the remote config service, which cannot be had here. fetch() reads the values
 * from the JSON object in the file named by the system property "agconnect.config" (a run or test
 * provides it) and fails when there is none; apply, loadLastFetched and getMergedAll keep and merge
 * them as the service does.
 */
package com.huawei.agconnect.remoteconfig;

import java.util.Collections;
import java.util.Map;

public class ConfigValues {
    private final Map<String, Object> values;

    ConfigValues(Map<String, Object> values) {
        this.values = values;
    }

    Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }
}
