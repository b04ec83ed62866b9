// Stand-in for the UC (Gism) ad-conversion SDK's event and its builder a_2 (obfuscated names
// kept as util.UcUtil writes them).
package com.gism.sdk.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class b {
    final String type;
    final Map<String, Object> values = new LinkedHashMap<>();

    b(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type + " " + values;
    }

    public static class a_2 {
        private final b event;

        public a_2(String type) {
            event = new b(type);
        }

        public a_2 a(String name) {
            event.values.put("name", name);
            return this;
        }

        public a_2 a(String key, String value) {
            event.values.put(key, value);
            return this;
        }

        public a_2 a(boolean success) {
            event.values.put("success", success);
            return this;
        }

        public a_2 a(float amount) {
            event.values.put("amount", amount);
            return this;
        }

        public b b() {
            return event;
        }
    }
}
