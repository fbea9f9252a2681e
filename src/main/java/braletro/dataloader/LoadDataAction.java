/*
 * Abstract loader that LoadDataHelper looks up by action key: it takes the key and an extra JSON
 * object and returns the loaded result.
 */
package braletro.dataloader;

import braletro.exception.VVDataLoadUnSupportedException;

import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;

import org.json.JSONObject;

public abstract class LoadDataAction {
    public abstract Object loadData(String action_key, JSONObject jExtra) throws NetErrorResourceNotFoundException, NetErrorTimeoutException, VVDataLoadUnSupportedException;
}
