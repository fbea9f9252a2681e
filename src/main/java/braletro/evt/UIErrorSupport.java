/*
 * Tangram error support whose onError only delegates to the inherited handler and adds nothing.
 */
package braletro.evt;

import com.tmall.wireless.tangram.support.InternalErrorSupport;

import java.util.Map;

public class UIErrorSupport  extends InternalErrorSupport {
    @Override
    public void onError(int errorCode, String errorMessage, Map<String, Object> extras) {
        super.onError(errorCode, errorMessage, extras);
    }
}
