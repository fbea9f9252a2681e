/*
 * Constant ad unit id strings, one per ad format: interstitial, interstitial video, banner,
 * rewarded, native advanced and native advanced video. They can be passed as the adId the v2 ad
 * classes take.
 */
package org.mx.ad;

/**
 * 广告测试id
 */
public final class AdMobTest {
    /**
     * 插屏广告
     */
    public static final String insert="ca-app-pub-3940256099942544/1033173712";
    public static final String insert_video="ca-app-pub-3940256099942544/8691691433";
    /**
     * 横幅广告
     */
    public static final String banner="ca-app-pub-3940256099942544/6300978111";
    /**
     * 奖励广告
     */
    public static final String reward="ca-app-pub-3940256099942544/5224354917";
    /**
     * 原生广告
     */
    public static final String native_advanced="ca-app-pub-3940256099942544/2247696110";
    public static final String native_advanced_video="ca-app-pub-3940256099942544/1044960115";
}
