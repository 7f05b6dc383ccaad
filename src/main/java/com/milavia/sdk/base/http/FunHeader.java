/*
 * Holds HTTP header name/value pairs in one flat array, with a mutable Builder for assembling them
 * and of for importing a map. Lookups by name ignore case, and when a name repeats they return the
 * last value added. newBuilder copies the entries into a new Builder, so a changed copy can be
 * built while this one stays as it is.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FunHeader {
    /**
     * Alternating names and values: header i has its name at 2i and its value at 2i+1, which name,
     * value and size rely on.
     */
    private final String[] namesAndValues;

    private FunHeader(FunHeader.Builder builder) {
        namesAndValues = new String[builder.namesAndValues.size()];
        builder.namesAndValues.toArray(namesAndValues);
    }

    private FunHeader(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    private static String get(String[] namesAndValues, String name) {
        // Scans pairs from the end so the latest duplicate wins. For [Accept, a, accept, b], a
        // lookup of ACCEPT returns b.
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }

    public static FunHeader of(Map<String, String> headers) {
        FunChecker.checkNotNull(headers, "[FunHeader|of] headers is null");
        // Make a defensive copy and clean it up.
        String[] namesAndValues = new String[headers.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // The array is sized to the map, so every entry must fill a slot; a null key or value
            // throws before any header object is built.
            if (entry.getKey() == null ||
                    entry.getValue() == null) {
                throw new IllegalArgumentException("[FunHeader.of] Headers cannot be null");
            }

            // Names and values are trimmed, and a name left empty by trimming is rejected by
            // checkNotEmpty.
            String name = entry.getKey().trim();
            String value = entry.getValue().trim();

            FunChecker.checkNotEmpty(name, "[FunHeader.of] name is empty");

            namesAndValues[i] = name;
            namesAndValues[i + 1] = value;

            i += 2;
        }

        return new FunHeader(namesAndValues);
    }

    public String get(String name) {
        return get(namesAndValues, name);
    }

    /**
     * index counts headers, not array slots; an index at or past size throws
     * ArrayIndexOutOfBoundsException.
     */
    public String name(int index) {
        return namesAndValues[index * 2];
    }

    public FunHeader.Builder newBuilder() {
        FunHeader.Builder result = new FunHeader.Builder();
        Collections.addAll(result.namesAndValues, namesAndValues);
        return result;
    }

    public int size() {
        return namesAndValues.length / 2;
    }

    @Override
    public String toString() {
        if (namesAndValues.length / 2 == 0) {
            return "[]";
        }
        StringBuilder result = new StringBuilder();
        result.append("[\n ");
        for (int i = 0, size = namesAndValues.length; i < size; i += 2) {
            if (i > 0) {
                result.append(",\n ");
            }
            result.append(namesAndValues[i]).append(':').append(namesAndValues[i + 1]);
        }
        result.append("\n]");
        return result.toString();
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    public static final class Builder {
        final List<String> namesAndValues = new ArrayList<>();

        private String checkValue(String key, String value) {
            if (value == null) {
                FunLog.d("[FunHeader.Builder.checkValue] {0} is null, auto converts to empty", key);
                value = "";
            }
            return value;
        }

        /**
         * Appends without replacing, so repeated names coexist. Only the value is trimmed, and a
         * null value is stored as empty.
         */
        public FunHeader.Builder add(String name, String value) {
            FunChecker.checkNotEmpty(name, "[FunHeader.Builder.add] name is empty");
            value = checkValue(name, value);
            namesAndValues.add(name);
            namesAndValues.add(value.trim());
            return this;
        }

        public FunHeader build() {
            return new FunHeader(this);
        }

        public Builder removeAll(String name) {
            for (int i = 0; i < namesAndValues.size(); i += 2) {
                if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                    namesAndValues.remove(i); // name
                    namesAndValues.remove(i); // value
                    // Steps back after removing a pair so that the loop's i += 2 revisits the same
                    // index, which now holds the next pair. With [X, 1, x, 2], both pairs are
                    // removed.
                    i -= 2;
                }
            }
            return this;
        }

        public FunHeader.Builder set(String name, String value) {
            FunChecker.checkNotEmpty(name, "[FunHeader.Builder.set] name is empty");
            value = checkValue(name, value);
            // Drops every case-insensitive match first, so the new pair is the only one under that
            // name.
            removeAll(name);
            namesAndValues.add(name);
            namesAndValues.add(value.trim());
            return this;
        }
    }
}
