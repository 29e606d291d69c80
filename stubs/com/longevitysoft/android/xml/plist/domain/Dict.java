/*
 * Replacement for the longevitysoft plist parser, which no registry serves: a plist dict whose
 * values are read by key and type. A missing key or another type throws.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.HashMap;

public class Dict extends HashMap<String, Object> {

    public Value<String> getConfiguration(String key) {
        return new Value<>((String) require(key));
    }

    public Value<Integer> getConfigurationInteger(String key) {
        return new Value<>((Integer) require(key));
    }

    public Array getConfigurationArray(String key) {
        return (Array) require(key);
    }

    public Object getConfigurationObject(String key) {
        return require(key);
    }

    private Object require(String key) {
        Object value = get(key);
        if (value == null) {
            throw new IllegalArgumentException("Missing plist key " + key);
        }
        return value;
    }

    public static class Value<T> {
        private final T value;

        Value(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }
}
