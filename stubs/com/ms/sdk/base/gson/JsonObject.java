/* Stand-in for the publisher SDK's bundled Gson object; hands on to Gson's JsonObject. */
package com.ms.sdk.base.gson;

public class JsonObject {
    final com.google.gson.JsonObject json = new com.google.gson.JsonObject();

    public void addProperty(String property, String value) {
        json.addProperty(property, value);
    }

    public void addProperty(String property, Number value) {
        json.addProperty(property, value);
    }

    public void addProperty(String property, Boolean value) {
        json.addProperty(property, value);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
