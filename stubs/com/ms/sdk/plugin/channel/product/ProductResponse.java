/* Stand-in for the publisher SDK's product answer: the first product of a JSON product list. */
package com.ms.sdk.plugin.channel.product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductResponse {
    private final String channelProductId;

    private ProductResponse(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    /** Throws when the text is not a JSON list whose first product has a channelProductId. */
    public static ProductResponse createFromString(String json) throws JSONException {
        JSONObject product = new JSONArray(json).getJSONObject(0);
        return new ProductResponse(product.getString("channelProductId"));
    }

    public String getChannelProductId() {
        return channelProductId;
    }
}
