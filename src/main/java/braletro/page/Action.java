/*
 * Abstract action run against a TangramEngine with page and model IDs.
 */
package braletro.page;

import com.tmall.wireless.tangram.TangramEngine;

public abstract class Action {

    public abstract boolean doAction(TangramEngine tangramEngine, String vPageID, String modelID);

}
