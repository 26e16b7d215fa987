// Stand-in for com.facebook.HttpMethod (Facebook SDK).
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
