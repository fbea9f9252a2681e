/*
 * Callback for paged loads that receives each page with a finished flag, or an error.
 */
package com.aws.ddb;

import java.util.List;

public interface IPageQuery {
    <T> void onPageDataLoaded(List<T> dataList, boolean isFinished);
    void onPageDataLoadedFailed(String errorMsg);
}
