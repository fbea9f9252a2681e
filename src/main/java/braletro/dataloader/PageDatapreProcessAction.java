/*
 * Abstract step that rewrites a VVPageData in place from a metadata object and extra settings.
 */
package braletro.dataloader;

import braletro.app.data.VVPageData;

import org.json.JSONObject;

public abstract class PageDatapreProcessAction {
    public abstract boolean doProcessPageData ( JSONObject meta_data, VVPageData vvPageData, JSONObject jextra);
}
