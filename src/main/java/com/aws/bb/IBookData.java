/*
 * Declares one conversion from an implementing object to a BookData.
 */
package com.aws.bb;

import lib.common.bean.BookData;

public interface IBookData {
    BookData toBookData();
}
