// Stand-in for ctrip.android.http.ResponseStatus of Ctrip's HTTP framework (not published):
// the status block of a service response; the check server sends none.
package ctrip.android.http;

public class ResponseStatus {
}
