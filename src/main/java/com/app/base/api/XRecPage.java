/*
 * Binds ListMsg's item type to XRecData and adds no members.
 */
package com.app.base.api;

import com.app.base.vo.ListMsg;

public class XRecPage extends ListMsg<XRecData> {
}
