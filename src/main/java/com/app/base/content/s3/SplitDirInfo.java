/*
 * Typed list response carrying Chapter items for one directory split.
 */
package com.app.base.content.s3;

import com.app.base.content.Chapter;
import com.app.base.vo.ListMsg;

public class SplitDirInfo extends ListMsg<Chapter> {
}
