/*
 * Abstract paged loader looked up by LoadDataHelper.loadPageData: an implementation keeps its
 * cursor and results in the jstorage object across calls and returns whether another page may
 * follow.
 */
package braletro.dataloader;

import braletro.exception.DataLoadParamsInValildedException;
import braletro.exception.VVDataLoadUnSupportedException;

import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;

import org.json.JSONObject;

public abstract class LoadPageDataAction {
    public abstract boolean loadPageData(String action_key, int count, JSONObject jRequst, JSONObject jstorage) throws NetErrorResourceNotFoundException, NetErrorTimeoutException, VVDataLoadUnSupportedException, DataLoadParamsInValildedException;
}
