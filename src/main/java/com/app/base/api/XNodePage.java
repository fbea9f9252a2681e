/*
 * Binds ListMsg's item type to XDataNode and adds no members.
 */
package com.app.base.api;

import com.app.base.vo.ListMsg;

public class XNodePage extends ListMsg<XDataNode> {
}
