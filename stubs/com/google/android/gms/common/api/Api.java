// Stand-in for Play services base: names an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

/**
 * Built from a name alone; Play services' Api also needs a client builder and key.
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
