/*
 * Retrofit declarations for book content files, keyed by source id. Both return a Call, which
 * AppRepo runs with execute on the calling thread.
 */
package com.milevia.service;

import com.app.base.content.s3.S3BatchContent;
import com.app.base.content.s3.SplitDirInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

interface ResService {
    @GET("/book/{srcId}/{pid}.p")
    Call<S3BatchContent> batchChapterContent(@Path("srcId") String srcId, @Path("pid") String pid);

    @GET("/book/{srcId}/{splitPath}")
    Call<SplitDirInfo> splitDirInfo(@Path("srcId") String srcId, @Path("splitPath") String splitPath);
}
