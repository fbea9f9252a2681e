/*
 * Builds the app's storage paths and creates their folders. getRootPath picks external storage
 * when it is mounted and writable, and the app cache folder otherwise. The static path fields are
 * computed once, when the class loads, from that root and the folder names that XApp gives. XApp's
 * instance must therefore exist before this class is first used. Init then creates each folder,
 * and the getters add fixed file names under ACACHE_CACHE_PATH or CACHE_PATH. getSdcardFreeSize
 * reports the free bytes for any path through StatFs.
 */
package com.milevia;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.app.base.utils.FileHelper;
import com.milevia.ui.XApp;

public class PathUtil {
    public static final String DIR_NAME = "read.dir";
    public static final String ERROR_CODE_SUCCESS = "0";

    public static final String VV_ASSETPATH = "vvui";

    /**
     * The external root is used only when the state is MEDIA_MOUNTED and the folder can be
     * written; in any other case it returns the internal cache folder, so a path is always
     * returned.
     */
    public static String getRootPath() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite()) ? Environment
                .getExternalStorageDirectory().getPath()
                : XApp.getInstance().getCacheDir().getPath();
    }

    /**
     * Fixed at class load, so a card mounted or removed later does not move these paths for the
     * rest of the process.
     */
    public final static String CACHE_PATH = getRootPath() + "/" + XApp.getInstance().getRootDirName();

    /**
     * 下载信息缓存目录跟路径
     */
    public final static String DOWNLOAD_INFO_PATH = getRootPath() + "/" + XApp.getInstance().getHideRootDirName();

    /**
     * Lives under DOWNLOAD_INFO_PATH and shares its root.
     */
    public final static String USER_INFO_CACHE_PATH = DOWNLOAD_INFO_PATH + "/uic";
    public final static String PIC_CACHE_ROOT = CACHE_PATH + "/pic";
    public final static String ACACHE_CACHE_PATH = CACHE_PATH + "/.hdata";
    /**
     * Unlike the other paths, this one always sits under the internal cache folder, whatever the
     * external storage state.
     */
    public final static String VV_CACHE_PATH = XApp.getInstance().getCacheDir().getPath() + "/" + XApp.getInstance().getHideRootDirName() + "/.vv_cache";

    /**
     * All calls share one try block, so if one creatDirs throws, the folders after it are not
     * created and the error is only printed.
     */
    public final static void Init() {
        try {
            FileHelper.creatDirs(USER_INFO_CACHE_PATH);
            FileHelper.creatDirs(DOWNLOAD_INFO_PATH);
            FileHelper.creatDirs(PIC_CACHE_ROOT);
            FileHelper.creatDirs(ACACHE_CACHE_PATH);
            FileHelper.creatDirs(VV_CACHE_PATH);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 取sd卡剩余空间
     */
    public static long getSdcardFreeSize(String path) {
        // Stays 0 if StatFs throws, so a result of 0 can mean a full volume or a failed query.
        long size = 0;
        long blockSize = 0;
        long sizeBlok = 0;

        try {
            StatFs statFs = new StatFs(path);
            // From API 18 the long getters are used, and older versions use the int getters. Both
            // results are held as long before multiplying, so 4096-byte blocks × 1,000,000 free
            // blocks gives 4,096,000,000 without overflow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSizeLong();
                sizeBlok = statFs.getAvailableBlocksLong();
            } else {
                blockSize = statFs.getBlockSize();
                sizeBlok = statFs.getAvailableBlocks();
            }

            size = sizeBlok * blockSize;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return size;
    }

    /**
     * The folder that holds one book's downloaded chapters and dir.info. An empty id gives "",
     * which the callers read as "no cache folder".
     */
    public static String getBookCachePath(String dbId) {
        if (TextUtils.isEmpty(dbId)) {
            return "";
        }
        return CACHE_PATH + "/" + dbId;
    }

    public static String getHomeDataV2Path() {
        return ACACHE_CACHE_PATH + "/homedatav2.json";
    }

    /**
     * One cache file per list path; the path is flattened into a file name.
     */
    public static String getListCachePath(String fullPath) {
        // fullPath must not be null, because formatStringForPath calls replaceAll on it. For
        // example, "a/b.c" gives ".../list_a-b-c.json".
        return ACACHE_CACHE_PATH + "/list_" + formatStringForPath(fullPath) + ".json";
    }

    public static String getSkuConfigCachePath() {
        return ACACHE_CACHE_PATH + "/skuconfig.json";
    }

    /**
     * Checked at call time, so it can differ from the root that CACHE_PATH fixed at class load.
     */
    public static boolean sdcardIsOk() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite());
    }

    /**
     * fix some character all convert '-'
     */
    public static String formatStringForPath(String key) {
        // Each of & / + * . ? ^ : becomes '-', so "x/y:z" gives "x-y-z". Keys that differ only in
        // these characters map to the same name.
        return key.replaceAll("[\\&\\/\\+\\*\\.\\?\\^\\:]", "-");
    }
}
