/*
 * Four HTTP verb constants with no data or behaviour attached.
 */
package com.selrino.selrino.enumerations;

public enum Method {
    GET,
    POST,
    PUT,
    DELETE
}
