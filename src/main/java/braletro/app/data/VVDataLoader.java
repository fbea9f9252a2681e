/*
 * Loads and caches the UI config, page definitions and view binaries, keeping local copies under
 * PathUtil.VV_CACHE_PATH. A page is read from its cache file or a bundled asset and fetched again
 * from S3 when the version record in the app database is newer. View files are checked against
 * their MD5 and downloaded when missing or mismatched. checkAndUpdateVVConfig and
 * checkVVPageUpdate refresh the config file and the page version records, and
 * loadVVConfigFromCache then resolves the config and preloads the bytes of each valid view. State
 * is shared only through the cache files, the database and the config held by XApp.
 */
package braletro.app.data;

import android.text.TextUtils;

import com.aws.dao.VVPageConfigDao;
import com.aws.ddb.v1.DDBUtil;
import com.aws.s3.S3Helper;
import com.fenrivex.reader.XApp;
import com.google.gson.Gson;

import braletro.app.VVConfig;
import braletro.exception.VVPageDataLoadException;
import braletro.exception.VVViewDataLoadException;
import braletro.ui.VVBaseUI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.milevia.PathUtil;
import lib.common.bean.VVPageConfigItem;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.utils.FileHelper;

public class VVDataLoader {

    /**
     * Downloads "<pathId>.json" under "s3_vvpage/1000" and parses it; an empty download or a
     * failed parse gives null, while timeout and not-found errors reach the caller.
     */
    public static VVPageData loadPageDataFromS3(String pathId) throws NetErrorTimeoutException, NetErrorResourceNotFoundException {
        S3Helper s3Helper = S3Helper.Instance();
        String pageJson;
        pageJson = s3Helper.downloadStringFromS3("s3_vvpage/1000", pathId+".json");
        if (!TextUtils.isEmpty(pageJson)) {
            try {
                return VVPageData.loadFromJsonString(pageJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Keeps the local page when it is current and otherwise downloads it again. Example: cached
     * ver 3 with record ver 5 clears the cache and downloads; cached ver 5 or 6 is returned as is;
     * a negative version on either side turns off the comparison, so the local copy wins. A null
     * pagePath gives null.
     */
    public static VVPageData loadVVPageData(VV_PagePath pagePath) throws VVPageDataLoadException, NetErrorTimeoutException, NetErrorResourceNotFoundException {
        if (pagePath == null)
            return null;

        VVPageData data = loadCachePageData(pagePath.getPathId());

        // Version record written by checkVVPageUpdate; with no record, any local copy is returned
        // without a version check.
        VVPageConfigItem item = AppDBHelper.getHelper(XApp.getInstance()).getVVPageConfigItemById(pagePath.pathId);

        if (item == null && data != null) {
            return data;
        }

        if (item != null && data != null) {
            if (data.getVer() >= item.getVer() || data.getVer() < 0 || item.getVer() < 0)
                return data;
        }

        // Deletes the cache file named after the record's vvname before downloading; the fresh
        // page is saved under pathId further down.
        if (item != null)
            clearVVPageCache(item.getVvname());

        data = loadPageDataFromS3(pagePath.pathId);

        // the downloaded page must exist and must not be older than the configured version
        if (data == null || item != null && data.getVer() < item.getVer() && data.getVer() >= 0 && item.getVer() >= 0) {
            throw new VVPageDataLoadException();
        }

        // Only a page that passed the check is written back, replacing the cache file named after
        // pathId.
        savePageDataCache(pagePath, data);

        return data;
    }


    /**
     * Parses the cached vvconfig.json with Gson; a missing or unreadable file gives null.
     */
    public static VVConfig loadVVConfigJSONFromCache() {
        try {
            String configCotent = FileHelper.readFiletoString(PathUtil.VV_CACHE_PATH + "/vvconfig.json","utf-8");
                return new Gson().fromJson(configCotent, VVConfig.class);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveVVConfigToCache(VVConfig config) {
        if (config == null)
            return;

        // The old file is removed before writing, and write errors are only printed, not reported
        // to the caller.
        FileHelper.deleteFile(PathUtil.VV_CACHE_PATH + "/vvconfig.json");

        try {

            FileHelper.writeFromBuffer(PathUtil.VV_CACHE_PATH + "/vvconfig.json", new Gson().toJson(config).getBytes("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A view counts as cached when "<pathId>.out" exists and its MD5 matches md5Val; with an empty
     * md5Val, the file existing is enough.
     */
    public static boolean checkVViewDataCache(S3_VVView s3_vvView) {
        String viewpath = PathUtil.VV_CACHE_PATH + "/" + s3_vvView.getPathId() + ".out";
        return FileHelper.isFileExist(viewpath) && checkFileMd5Valided(viewpath, s3_vvView.getMd5Val());
    }

    /**
     * Does nothing for null or for a view whose cache is already valid; otherwise downloads from
     * "s3_ui/1000" straight onto the cache path. A not-found error is swallowed here and then
     * becomes VVViewDataLoadException through the re-check below, while timeouts propagate.
     */
    public static void downloadVViewData(S3_VVView s3_vvView) throws VVViewDataLoadException, NetErrorTimeoutException {
        if (s3_vvView == null)
            return;
        String viewpath = PathUtil.VV_CACHE_PATH + "/" + s3_vvView.getPathId() + ".out";
        if (checkVViewDataCache(s3_vvView))
            return;

        try {
            S3Helper.Instance().downloadS3File("s3_ui/1000", s3_vvView.getPathId() + ".out", new File(viewpath));
        } catch (NetErrorResourceNotFoundException e) {
            e.printStackTrace();
        }

        if (!checkVViewDataCache(s3_vvView))
            throw new VVViewDataLoadException();
    }

    /**
     * Returns the bytes only after the MD5 check; with an empty md5Val the check passes without
     * opening the file, so a missing file shows up as an IOException and a null result.
     */
    public static byte[] loadCacheVVViewData(S3_VVView s3_vvView) {
        String viewpath = PathUtil.VV_CACHE_PATH + "/" + s3_vvView.getPathId() + ".out";
        if (checkFileMd5Valided(viewpath, s3_vvView.getMd5Val())) {
            try {
                return FileHelper.readData(new File(viewpath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The bundled "vvui/<pathId>.json" asset is read only when reading the cache file throws
     * IOException; a cache file that exists but does not parse gives null without trying the
     * asset.
     */
    private static VVPageData loadCachePageData(String pathId) {
        try {
            return VVPageData.loadFromJsonString(FileHelper.readFiletoString(PathUtil.VV_CACHE_PATH + "/" + pathId + ".json","utf-8"));
        } catch (IOException e) {
            e.printStackTrace();

            try {
                String jsonString = FileHelper.readAssetsJsonFile(XApp.getInstance(), "vvui/"+pathId+".json");
                return VVPageData.loadFromJsonString(jsonString);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    private static void clearVVPageCache(String vvname) {
        FileHelper.deleteFileSafely(new File(PathUtil.VV_CACHE_PATH + "/" + vvname + ".json"));
    }


    /**
     * Written with VVPageData.toJson so that loadCachePageData can parse it back; a null page
     * writes nothing.
     */
    private static void savePageDataCache(VV_PagePath pagePath, VVPageData data) {
        if (data != null) {
            try {
                String json = VVPageData.toJson(data);
                FileHelper.writeFromBuffer(PathUtil.VV_CACHE_PATH + "/" + pagePath.getPathId() + ".json", json.getBytes("utf-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the cached config when the remote version is higher than the held or cached one, or
     * when there is no local config. Example: remote ver 7 against local 6 updates, while 7
     * against 7 does nothing. If the remote record cannot be fetched, nothing changes.
     */
    public static void checkAndUpdateVVConfig() {
        VVPageConfigDao configItemNew = null;
        try {
            configItemNew = DDBUtil.getInstance().getVVConfigFromS3();
        } catch (NetErrorResourceNotFoundException e) {
            e.printStackTrace();
        } catch (NetErrorTimeoutException e) {
            e.printStackTrace();
        }
        if (configItemNew != null) {
            VVConfig vvConfig = XApp.getInstance().getVvConfig();
            if (vvConfig == null) {
                vvConfig = loadVVConfigJSONFromCache();
            }
            boolean needUpdate = false;
            if (vvConfig != null && configItemNew.getVer() > vvConfig.getVer()) {
                needUpdate = true;
            } else if (vvConfig == null) {
                needUpdate = true;
            }
            if (needUpdate) {
                /**
                 * download to a temp file first, then rename it to the cache file
                 */
                try {
                    // The millisecond suffix gives each attempt its own temp name, and the rename
                    // runs only when the download left a file behind.
                    String tempUrl = PathUtil.VV_CACHE_PATH + "/vvconfig.json" + System.currentTimeMillis() + "_t";
                    S3Helper.Instance().downloadS3File("s3_ui/1000", "vvconfig.json", new File(tempUrl));
                    if(FileHelper.isFileExist(tempUrl)){
                        FileHelper.renameFile(tempUrl, PathUtil.VV_CACHE_PATH + "/vvconfig.json");
                    }

                    // Drop the held config so the reload reads the downloaded file.
                    VVConfig heldVVConfig = XApp.getInstance().getVvConfig();
                    XApp.getInstance().setVvConfig(null);
                    VVConfig curVVConfig = loadVVConfigFromCache();
                    // If the reload gives null, the previously held config is put back, so XApp is
                    // not left without one.
                    if (curVVConfig != null) {
                        XApp.getInstance().setVvConfig(curVVConfig);
                    } else {
                        XApp.getInstance().setVvConfig(heldVVConfig);
                    }

                    // The config's version record is stored only when the download did not throw,
                    // so after a failure the old version stays in the database and the next call
                    // tries again.
                    AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateVVPageConfigItem(VVPageConfigDao.toVVPageConfig(configItemNew));
                } catch (NetErrorTimeoutException e) {
                    e.printStackTrace();
                } catch (NetErrorResourceNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Merges the remote page version records into the database. If the fetch fails, the remote
     * list stays empty and no record is added or changed.
     */
    public static void checkVVPageUpdate() {
        List<VVPageConfigItem> pageConfigItems = new ArrayList<>();
        try {
            List<VVPageConfigDao> pagelist = DDBUtil.getInstance().getAllVVPages();
            for (VVPageConfigDao item : pagelist) {
                pageConfigItems.add(VVPageConfigDao.toVVPageConfig(item));
            }
        } catch (NetErrorResourceNotFoundException e) {
            e.printStackTrace();
        } catch (NetErrorTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<VVPageConfigItem> vvPageConfigItems = new ArrayList<>();
        // Matching with contains and indexOf below relies on VVPageConfigItem's equals.
        vvPageConfigItems.addAll(AppDBHelper.getHelper(XApp.getInstance()).loadAllPageConfigItems());

        List<VVPageConfigItem> needSaveItems = new ArrayList<>();
        for (VVPageConfigItem item : pageConfigItems) {
            // The config file's own record is handled by checkAndUpdateVVConfig, so it is skipped
            // here.
            if (item.getVvname().equals("vvconfig.json"))
                continue;

            if (vvPageConfigItems.contains(item)) {
                VVPageConfigItem item1 = vvPageConfigItems.get(vvPageConfigItems.indexOf(item));
                // An existing record is replaced when the remote ver is equal or higher, unless
                // the remote record ignores versions; records not yet stored are always saved.
                // Example: local 4 with remote 4 or 5 saves, local 5 with remote 4 skips.
                if (item.isIgnoreVersion() || item1.getVer() > item.getVer())
                    continue;

                needSaveItems.add(item);
            } else {

                needSaveItems.add(item);
            }
        }
        AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateVVPageConfigItem(needSaveItems);

    }


    /**
     * Takes the config from XApp, or else from the cache file, and prepares its extra views:
     * built-in views are dropped, missing or mismatched ones are downloaded, and the bytes of each
     * valid view are gathered in a map keyed by pathId. Views still invalid after the download
     * attempt are removed from the list. The config is returned but not stored in XApp here.
     */
    public static VVConfig loadVVConfigFromCache() {
        VVConfig config = XApp.getInstance().getVvConfig();
        if (config == null) {
            config = loadVVConfigJSONFromCache();
        }
        if (config != null) {

            // Built fresh on each call, so views removed from the list also drop out of the byte
            // map.
            Map<String, byte[]> vvViewCacheDatas = new HashMap<>();

            List<S3_VVView> deleteList = new ArrayList<>();

            List<S3_VVView> views = config.getExtralViewsList();

            // Removals are gathered and applied after the loop, since a for-each over a standard
            // Java list fails on structural change.
            for (S3_VVView viewPath : views) {

                if (VVBaseUI.isBuiltInView(viewPath)) {
                    deleteList.add(viewPath);
                    continue;
                }

                if (!checkVViewDataCache(viewPath)) {
                    try {
                        downloadVViewData(viewPath);
                    } catch (VVViewDataLoadException e) {
                        e.printStackTrace();
                    } catch (NetErrorTimeoutException e) {
                        e.printStackTrace();
                    }
                }

                // Checked again after the download attempt, because errors from downloadVViewData
                // are only printed above.
                if (checkVViewDataCache(viewPath)) {
                    byte[] viewCacheData = loadCacheVVViewData(viewPath);
                    // A view that passes the check but reads back as null stays in the list
                    // without an entry in the map.
                    if (viewCacheData != null)
                        vvViewCacheDatas.put(viewPath.getPathId(), viewCacheData);
                } else {
                    deleteList.add(viewPath);
                }
            }

            // views is the config's own list, changed in place and then set back on the config.
            if (!deleteList.isEmpty())
                views.removeAll(deleteList);

            config.setExtralViewsList(views);
            config.setVvViewCacheData(vvViewCacheDatas);
        }

        return config;
    }


    /**
     * An empty expected hash counts as a match without opening the file. Otherwise the file is
     * hashed in 8 KB chunks and the lowercase hex result is compared with the trimmed expected
     * value, ignoring case; any I/O or digest failure, such as a missing file, gives false.
     */
    private static boolean checkFileMd5Valided(String url, String md5Val) {
        // 计算Md5
        if (TextUtils.isEmpty(md5Val))
            return true;
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(url);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff maps a negative byte to 0-255 before formatting, so -1 becomes
                // "ff" and 10 becomes "0a", always two digits per byte.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().equalsIgnoreCase(md5Val.trim());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
