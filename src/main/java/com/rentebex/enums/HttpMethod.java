/*
 * Plain set of four HTTP request method constants with no attached data.
 */
package com.rentebex.enums;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
