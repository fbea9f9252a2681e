/*
 * Turns image URLs tagged with custom scheme prefixes into Glide load models and request options,
 * and caches remote images on disk for views that need a file path. oriURL strips a banner, tale
 * or book prefix, or maps a res_id key to a drawable ID. glideData picks options by the same
 * prefixes, so both must get the raw tagged URL. loadImageAysncly serves a cached file at once, or
 * downloads it on the app's executor and reports back through IImageView.
 */
package braletro.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.bumptech.glide.request.RequestOptions;
import com.fenrivex.glide.GlideUtils;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import com.milevia.PathUtil;
import lib.common.client.IDUtil;
import lib.common.net.NetWorkUtil;
import lib.common.utils.FileHelper;

public class VVGlideHelper {

    public final static String RES_TYPE_FILE = "file://";
    public final static String RES_TYPE_RES_ID = "res_id://";
    public final static String RES_TYPE_BANNER = "banner://";
    public final static String RES_TYPE_TALE = "tale://";
    public final static String RES_TYPE_BOOK = "book://";

    static Map<String,Integer> resIdMap = new HashMap<String,Integer>();

    static {
        resIdMap.put("res_id://ui_rank_nav_icon_1", R.drawable.ui_rank_nav_icon_1);
        resIdMap.put("res_id://ui_rank_nav_icon_2", R.drawable.ui_rank_nav_icon_2);
        resIdMap.put("res_id://ui_rank_nav_icon_3", R.drawable.ui_rank_nav_icon_3);
        resIdMap.put("res_id://ui_rank_nav_icon_4", R.drawable.ui_rank_nav_icon_4);
        resIdMap.put("res_id://ui_rank_nav_icon_5", R.drawable.ui_rank_nav_icon_5);
        resIdMap.put("res_id://ui_rank_nav_icon_6", R.drawable.ui_rank_nav_icon_6);
        resIdMap.put("res_id://ui_rank_nav_icon_7", R.drawable.ui_rank_nav_icon_7);
        resIdMap.put("res_id://ui_rank_nav_icon_8", R.drawable.ui_rank_nav_icon_8);
        resIdMap.put("res_id://ui_rank_nav_icon_9", R.drawable.ui_rank_nav_icon_9);
        resIdMap.put("res_id://ss_ic_read_fav_0", R.drawable.ss_ic_read_fav_0);
        resIdMap.put("res_id://ss_ic_read_fav_1", R.drawable.ss_ic_read_fav_1);
    }

    public static Object oriURL(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return "";
        }
        if (imgUrl.startsWith(RES_TYPE_BANNER)) {
            imgUrl = imgUrl.substring(RES_TYPE_BANNER.length());
        } else if (imgUrl.startsWith(RES_TYPE_TALE)) {
            imgUrl = imgUrl.substring(RES_TYPE_TALE.length());
        } else if (imgUrl.startsWith(RES_TYPE_BOOK)) {
            // 书籍封面
            imgUrl = imgUrl.substring(RES_TYPE_BOOK.length());
        } else if (imgUrl.startsWith(RES_TYPE_RES_ID)) {
            // 资源ID
            Integer resId = resIdMap.get(imgUrl);
            if (resId != null) {
                return resId;
            } else {
                return -1;
            }
        } else {
            // 其他本地文件或者URL
        }
        return imgUrl;
    }

    /**
     * There is no empty check here, so imgUrl must be non-null. Anything without a banner, tale or
     * book prefix, res_id URLs included, gets the default colour options.
     */
    public static RequestOptions glideData(String imgUrl) {
        if (imgUrl.startsWith(RES_TYPE_BANNER)) {
            return GlideUtils.bannerCoverOptions();
        } else if (imgUrl.startsWith(RES_TYPE_TALE)) {
            return GlideUtils.taleCoverOptions();
        } else if (imgUrl.startsWith(RES_TYPE_BOOK)) {
            // 书籍封面
            return GlideUtils.bookCoverOptions();
        } else {
            return GlideUtils.defaultColorOptions();
        }
    }

    public static Drawable defaultDrawable() {
        return XApp.getInstance().
                getResources().getDrawable(R.drawable.ss_default_cover);
    }

    public static void loadImageAysncly(final Context activity,final String url,final IImageView itemImage) {
        if (TextUtils.isEmpty(url) || itemImage == null) {
            return ;
        }

        // 本地没有缓存时先下载文件到本地后使用加载
        final String picPath = PathUtil.PIC_CACHE_ROOT + "/vv_" + IDUtil.shortID(url);
        if (FileHelper.isFileExist(picPath)) {
            itemImage.setImage(url, picPath);
        } else {
            XApp activity1 = XApp.getInstance();
            activity1.getReadAniationExecutor().async(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Removes whatever sits at the path first, so the download writes to a fresh
                    // file.
                    FileHelper.deleteFileSafely(new File(picPath));
                    NetWorkUtil.downloadFile(url, picPath);
                    return true;
                }
            }, new AsyncCallback<Boolean>() {
                @Override
                public void onStart(String taskName) {

                }

                @Override
                public void onSuccess(Boolean result) {
                    // Task success alone is not trusted: the file is checked again, and a missing
                    // file is reported as a failure.
                    if (FileHelper.isFileExist(picPath)) {
                        itemImage.setImage(url, picPath);
                    } else {
                        itemImage.onImageLoadedFail(url);
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    itemImage.onImageLoadedFail(url);
                }
            });
        }
    }

    /**
     * Receives either the local path of the cached image or a failure for the URL.
     */
    public interface IImageView {
        void setImage(String url,String fullPath);
        void onImageLoadedFail(String url);
    }
}
