/*
 * Serializable settings object for ads and reading, with field defaults for counts, prices and
 * show rates. newDefault() fills the ad ids: it reads three ids from string resources through XApp
 * and sets reward to empty. The isShow... and isFreeBook checks return fixed values and do not
 * read the rate fields. Two getters expose the chapter skip counts.
 */
package com.app;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MXRConfig implements Serializable{
    //AD
    public String appId;
    public String banner;
    public String inter;
    public String reward;

    public boolean detailFromWeb = false;//有作者文,从web加载

    int version =3;
    //只启动enterCnt ,第enterCnt次启动显示开屏广告
    public int enterCnt = 2;
    //vip价格
    public int vip1Price = 800;
    //普通书籍价格
    public int defaultPrice = 50;
    //标签缓存 0则不缓存
    public int maxStoreCnt  = 10;
    //免费书籍 类型范围:0-->tag; 1-->s3rec ; 2-->时段推荐
    public List<Integer> freeSrcType = new ArrayList<>();
    //有奖励视频广告时阅读到最后一章可以获得奖励书籍时，阅读到接近几张时，可以预加载
    public int minReward  = 20;
    //是否为快速跳转章节
    public boolean tFlag = false;
    public boolean fullCoverMode = true;
    //全局广告是否显示
    public boolean showADGlobalFlag = true;

    //阅读时,如果没有缓存这本书，阅读几章后插入一个奖励视频广告
    public int rewardSkipChaptCnt = 3;

    //阅读底部banner广告
    public int readBanShowRate = 100;

    //详情底部广告
    public int detailBanShowRate = 110;

    //搜索底部广告
    public int searchBanShowRate = 110;

    //首页底部广告
    public int frameBanShowRate = 30;

    //阅读穿插广告
    public int readInterRate = 110;

    public int rewardRate = 20;

    private int shelfBanRate = 50;

    //是否显示好评框
    public int showRateUsRate = 50;

    //阅读穿插广告跳过章节数
    public int readInterADSkipCnt = 2;

    public int taleInterADRate = 50;

    /**
     * With the defaults this returns 3, and getReadInterSkipChapterCount returns 2.
     */
    public int getReadRewardSkipChapterCount() {
        return rewardSkipChaptCnt;
    }

    public int getReadInterSkipChapterCount() {
        return readInterADSkipCnt;
    }

    public void load() {
    }

    /**
     * Needs XApp.getInstance() to be ready, since all three ids come from its resources; a plain
     * new MXRConfig() leaves appId, banner, inter and reward null.
     */
    private void loadDefault() {
        //AD
        appId = XApp.getInstance().getResources().getString(R.string.ss_ad_app_id);
        banner = XApp.getInstance().getResources().getString(R.string.ss_read_bannder_id);
        inter = XApp.getInstance().getResources().getString(R.string.ss_read_interad_id);
        reward = "";
    }
    public static MXRConfig newDefault() {
        MXRConfig cfg = new MXRConfig();
        cfg.loadDefault();
        return cfg;
    }

    /**
     * Each check of this kind returns a fixed result; rewardRate, readInterRate and the other rate
     * fields are not consulted by any of them.
     */
    public boolean isShowReward() {
        return false ;
    }

    public boolean isShowTaleInterAd() {
        return true;
    }


    public boolean isShowReadInterAd() {
        return false;
    }

    public boolean isShowReadBannerAd() {
        return true;
    }


    public boolean isShowDetilBannerAd() {
        return false;
    }


    public boolean isShowSearchBannerAd() {
        return false;
    }


    public boolean isShelfBannerAd() {
        return false;
    }


    public boolean isShowFrameTopBannerAd() {
        return false;
    }

    //免费书籍:true -->免费; false ->收费
    public boolean isFreeBook(int type) {
        return true;
    }

    public boolean isShowADGlobal() {
        return true;
    }
}
