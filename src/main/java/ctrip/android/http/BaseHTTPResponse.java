/*
 * Base response exposing a public ResponseStatus field.
 */
package ctrip.android.http;

public class BaseHTTPResponse {

    public ResponseStatus ResponseStatus;

}
