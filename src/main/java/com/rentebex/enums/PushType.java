/*
 * Plain set of three push kind constants that carry no attached data.
 */
package com.rentebex.enums;

public enum PushType  {
    INQUIRY,
    MOVIE,
    TRANSACTION
}
