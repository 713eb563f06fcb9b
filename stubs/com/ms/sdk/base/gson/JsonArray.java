/* Stand-in for the publisher SDK's bundled Gson array; hands on to Gson's JsonArray. */
package com.ms.sdk.base.gson;

public class JsonArray {
    private final com.google.gson.JsonArray json = new com.google.gson.JsonArray();

    public void add(JsonObject element) {
        json.add(element.json);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
