// Stand-in for ctrip.android.http.ParamsIgnore of Ctrip's HTTP framework (not published):
// marks the BaseHTTPRequest fields that are not sent as request params.
package ctrip.android.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParamsIgnore {
}
