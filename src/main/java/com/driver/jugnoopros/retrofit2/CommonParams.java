package com.driver.jugnoopros.retrofit2;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of a form request. Each value is sent as its text; a null value is left out, since
 * Retrofit refuses nulls in a field map.
 */
public class CommonParams {
    private final Map<String, String> map;

    private CommonParams(Builder builder) {
        map = builder.map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public static class Builder {
        private final Map<String, String> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, String.valueOf(value));
            }
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
