/*
 * Abstract loader found by LoadDataHelper.loadMetaData under an action key; it turns the extra
 * JSON into a metadata JSONObject, or null when nothing is found.
 */
package braletro.dataloader;

import braletro.exception.VVDataLoadUnSupportedException;

import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;

import org.json.JSONObject;

public abstract class MetaDataLoadAction {
    public abstract JSONObject loadMetaData(String action_key, JSONObject jExtra) throws NetErrorTimeoutException, NetErrorResourceNotFoundException, VVDataLoadUnSupportedException, Exception;
}
