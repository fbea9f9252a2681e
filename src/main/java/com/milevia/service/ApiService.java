package com.milevia.service;

import com.app.base.vo.ListBook;
import com.app.base.vo.ListMsg;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * qk and pos are sent exactly as given, without URL encoding, so callers must encode them first.
 */
interface ApiService {
    /**
     * 搜索
     * @param qk 搜索关键词
     * @param p 分页index
     * @param pos 扩展字段
     * @return Observable<ListMsg<ListBook>>
     */
    @GET("/search")
    Observable<ListMsg<ListBook>> doSearch(@Query(value = "qk", encoded = true) String qk, @Query("p") int p, @Query(value = "pos", encoded = true) String pos);
}
