// Stand-in for the Play services API failure: carries only a status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(int statusCode) {
        // The real ApiException is built from a Status; this stub takes only the code.
        super(statusCode + ": ");
    }
}
