/*
 * Counts chapter turns and reading time to decide when reading ads are due. Both next and previous
 * turns raise chaptersSinceAd, but only next raises totalChapters. reset clears the counter and
 * restarts the timer. showInterAd resets the counter and timer before displaying the ad.
 */
package org.mx.ad;

import com.fenrivex.reader.XApp;
import com.fenrivex.ui.AppFrameActivity;

public class ReadAdHelper {
    int chaptersSinceAd;//两次广告之间总共看了几章
    int totalChapters;//总共看了几章
    public long startReadTime=System.currentTimeMillis();


    public void nextChapter() {
        chaptersSinceAd++;
        totalChapters++;
    }

    public void preChapter() {
        chaptersSinceAd++;
    }

    public void reset() {
        chaptersSinceAd=0;
        startReadTime=System.currentTimeMillis();
    }


    public boolean isShowInterAd() {
        // Both conditions must hold. For example, with a skip count of 3, three turns after 25
        // seconds return true, but the same three turns after 15 seconds return false.
        if((System.currentTimeMillis()-startReadTime)>=20000&&chaptersSinceAd>=XApp.getInstance().getAppConfig().getReadInterSkipChapterCount()){
            return true;
        }else {
            return false;
        }
    }

    public boolean isShowRewardAd() {
        if(chaptersSinceAd>=XApp.getInstance().getAppConfig().getReadRewardSkipChapterCount()){
            return true;
        }else {
            return false;
        }
    }

    public boolean  showInterAd() {
        reset();
        chaptersSinceAd=0;
        startReadTime=System.currentTimeMillis();
        AppFrameActivity.showInterAD();
        return true;
    }
}
