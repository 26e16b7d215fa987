// Stand-in for com.facebook.GraphResponse (Facebook SDK): the answer to a Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final GraphRequest request;
    private final JSONObject graphObject;
    private final String errorMessage;

    GraphResponse(GraphRequest request, JSONObject graphObject, String errorMessage) {
        this.request = request;
        this.graphObject = graphObject;
        this.errorMessage = errorMessage;
    }

    public JSONObject getJSONObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        // The code here is only ever 200 or -1, never an HTTP status from a server.
        return "{Response: responseCode: " + (errorMessage == null ? "200" : "-1") + ", graphObject: " + graphObject + ", error: " + errorMessage + "}";
    }
}
