/*
 * Keeps the app's current user account in step across the in-memory cache, the local database, AWS
 * DynamoDB and Firebase sign-in. The static cachedUser holds either a signed-in account or the
 * default device user, and each assignment to it happens under the class lock. On login,
 * getServerUser looks up an existing server record, doRegisterUser creates a new one, and
 * doLoginSuccess merges the Firebase profile and pulls or pushes core data. It then swaps the
 * cache and posts an EventBus message so screens reload. doSyncAccount refreshes the signed-in or
 * visitor account from the server and falls back to doLoginOut, which restores the device user.
 * InitWithCache seeds the cache from disk at start, and the VIP and ad checks all read
 * getCurrentUser.
 */
package com.milevia.firebase;

import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.app.base.XMessage;
import com.app.base.content.ShelfDataHelper;
import com.app.base.exception.AWSClientException;
import com.app.base.exception.AWSInitException;
import com.app.base.exception.NetErrorResourceNotFoundException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.LogUtil;
import com.app.base.utils.TimeUtil;
import com.aws.dao.AppUserDao;
import com.aws.dao.ShelfBookDaoV2;
import com.aws.dao.UserCoreData;
import com.aws.ddb.DDBIDHelper;
import com.aws.ddb.DDBUtil;
import com.aws.lamda.v1.AWSLambda;
import com.aws.lamda.v1.LamdRespWithUserDataMessage;
import com.aws.lamda.v1.LamdaHelper;
import com.aws.lamda.v1.LamdaReqMessage;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.milevia.db.AppDBUser;
import com.milevia.db.FavBook;
import com.milevia.ui.XApp;
import com.milevia.um.UMEvt;
import com.milevia.um.UMProperty;
import com.milevia.xw.ui.util.AppSettings;

import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AccountSyncService {

    /**
     * Used by the asynchronous doSyncAccount overload. It gets onSyncSuccess when the blocking
     * sync returns true, and onSyncFailed when the sync returns false or the stream errors.
     */
    public interface AccountSyncCallback{
        void onSyncSuccess();
        void onSyncFailed();
    }

    /**
     * Volatile so that getCurrentUser's read after leaving the lock sees the latest assignment. It
     * stays null until InitWithCache, getCurrentUser, a login or a logout fills it.
     */
    protected static volatile AppUserDao cachedUser;

    /**
     * Copies every shelf book of the default device user onto account uid and uploads them in one
     * batch. Returns true only when the upload throws none of the four caught exceptions; any
     * other exception propagates to the caller. An empty shelf still calls batchUploadShelf with
     * an empty list.
     */
    static public boolean translateShelf(String uid){
        LogUtil.e("translateShelf start...:"+uid);
        // translate all favbook to servershelfbook
        // try upload in batch
        List<FavBook> favBooks = ShelfDataHelper.getAllShelfBooks(DDBIDHelper.defaultDeviceUserID());
        List<ShelfBookDaoV2> serverBooks = new ArrayList<>();
        for (FavBook book: favBooks){
            // The uid is set before conversion so the server copy carries the account ID. This
            // also changes the local FavBook objects themselves.
            book.setUid(uid);
            serverBooks.add(FavBook.toServerShelfBook(book));
        }
        try {
            DDBUtil.batchUploadShelf(serverBooks);
            return true;
        } catch (NetErrorResourceNotFoundException e) {
            e.printStackTrace();
        } catch (NetErrorTimeoutException e) {
            e.printStackTrace();
        } catch (AWSInitException e) {
            e.printStackTrace();
        } catch (AWSClientException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Asks the Lambda backend to attach the device user's core data to appUserDao's account. On
     * success it stores the returned user data on appUserDao. Returns false straight away when the
     * AWS client is not ready.
     */
    private static boolean bindDeviceUserCoreDataToUser(@NonNull AppUserDao appUserDao){
        LogUtil.e("bindDeviceUserCoreDataToUser start...");
        if (!XApp.getInstance().checkAWSClientState()){
            return false;
        }
        LamdRespWithUserDataMessage resp = null;

        try {
            AWSLambda helper =  LamdaHelper.createLamda(XApp.getInstance().getApplicationContext());
            LamdaReqMessage reqMessage = LamdaReqMessage.buildBindUserCoreData(DDBIDHelper.defaultDeviceUserID(), appUserDao.getUserID());
            resp = helper.bindUserCoreData(reqMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // resp stays null when creating the helper or the call threw, so one check covers both an
        // exception and a missing response.
        if (resp != null && resp.isSuccess()){
            LogUtil.e("bindDeviceUserCoreDataToUser success...");
            appUserDao.setCoreData(resp.userdata);
            return true;
        }else{
            LogUtil.e("bindDeviceUserCoreDataToUser failed:"+ (resp == null ? null : resp.code));
            return false;
        }

    }

    /**
     * Builds a new account whose ID comes from getFirebaseUserUID and fills it from the Firebase
     * profile. It writes the account to the local DB first, then to DynamoDB. DynamoDB failures
     * are only printed, so the local record, the cache and the event still happen, and the new
     * user is always returned.
     */
    public static AppUserDao doRegisterUser(@NonNull FirebaseUser firebaseUser, AuthUI.LoginMode mode){
        AppUserDao createRet = AppUserDao.user(getFirebaseUserUID(firebaseUser, mode), mode);

        doMergeUserInfo(firebaseUser, createRet, mode);

        // save user to local DB
        AppDBUser dbuser = AppDBUser.fromAppUserDao(createRet);
        dbuser.setLastSyncTime(TimeUtil.getTimeInSeconds());
        XApp.getInstance().getDBHelper().createOrUpdateDBUser(dbuser);

        // save user to AWS DDB
        try {
            DDBUtil.saveOrUpdateDDBUser(createRet);
        } catch (NetErrorTimeoutException e) {
            e.printStackTrace();
        } catch (AWSInitException e) {
            e.printStackTrace();
        } catch (NetErrorResourceNotFoundException e) {
            e.printStackTrace();
        } catch (AWSClientException e) {
            e.printStackTrace();
        }

        String orgUserID;
        // Reading the old ID and installing the new user inside one lock keeps another writer from
        // slipping in between.
        synchronized (AccountSyncService.class){
            orgUserID = cachedUser == null ? null : cachedUser.getUserID();

            cachedUser = createRet;
        }
        // as after a login: the screens showing the user reload it (1026: another user now)
        EventBus.getDefault().post(XMessage.obtain(createRet.getUserID().equals(orgUserID) ? 1025 : 1026));

        return createRet;
    }

    /**
     * Blocking sync. It returns false only when the AWS client is not ready or the visitor branch
     * hits an exception other than not-found. The signed-in path always returns true, even when it
     * ends by logging out.
     */
    public static boolean doSyncAccount(){
        if (!XApp.getInstance().checkAWSClientState()){
            return false;
        }

        // A visitor has no login account, so the current device user's core data is synced
        // directly by its own ID.
        if (isVisitor()){
            // 虚拟用户同步账号信息

            AppUserDao dao = getCurrentUser();
            try{
                UserCoreData userCoreData = DDBUtil.loadUserCoreData(dao.getUserID());
                if (userCoreData == null){
                    throw new NetErrorResourceNotFoundException();
                }
                // Local core data is merged into the remote copy so that local changes survive.
                // The remote object then becomes the one stored.
                userCoreData.merge(dao.getCoreData());
                dao.setCoreData(userCoreData);

                UMProperty.setUserVIPStatus(userCoreData);
                AppDBUser dbuser = AppDBUser.fromAppUserDao(dao);
                dbuser.setLastSyncTime(TimeUtil.getTimeInSeconds());
                XApp.getInstance().getDBHelper().createOrUpdateDBUser(dbuser);

                synchronized (AccountSyncService.class) {
                    cachedUser = dao;
                }

                LogUtil.e("doSyncAccount firebase user data success!");
                EventBus.getDefault().post(XMessage.obtain(1025));
                return true;
            }catch (NetErrorResourceNotFoundException e) {
                // 远端没有 保存
                UserCoreData userCoreData = dao.getCoreData();
                // Remote core data is missing, so the local copy is uploaded. Save failures are
                // only printed; the local DB and cache are still updated and true is returned, but
                // unlike the success path no EventBus message is posted.
                try {
                    DDBUtil.saveOrUpdateDDB(userCoreData);
                } catch (NetErrorTimeoutException e1) {
                    e1.printStackTrace();
                } catch (AWSInitException e1) {
                    e1.printStackTrace();
                } catch (NetErrorResourceNotFoundException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                dao.setCoreData(userCoreData);

                UMProperty.setUserVIPStatus(userCoreData);
                AppDBUser dbuser = AppDBUser.fromAppUserDao(dao);
                dbuser.setLastSyncTime(TimeUtil.getTimeInSeconds());
                XApp.getInstance().getDBHelper().createOrUpdateDBUser(dbuser);

                synchronized (AccountSyncService.class) {
                    cachedUser = dao;
                }

                return true;
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when an exception other than not-found escaped the visitor try block.
            // The cache and the DB are left untouched.
            return false;
        }

        LogUtil.e("doSyncAccount start...");

        String userId = AppSettings.getInstance().loginUID();
        // A blank stored login ID means no account is signed in, so the device user is restored
        // and the sync counts as done.
        if (TextUtils.isEmpty(userId)){
            doLoginOut();
            return true;
        }
        LogUtil.e("doSyncAccount start userId:"+ userId);

        AppUserDao cloudUser = null;
        try {
            cloudUser = DDBUtil.loadAppUser(userId);
            if (cloudUser == null){
                // A null lookup result is treated the same as a missing record.
                throw new NetErrorResourceNotFoundException();
            }

            String fcmtoken = XApp.getInstance().getCacheFcmToken();
            String cachFcmToken = cloudUser.getFcmToken();
            // The token is replaced only when a cached FCM token exists and differs. The new value
            // reaches the local DB through the fromAppUserDao write further down.
            if (fcmtoken != null && !fcmtoken.equals(cachFcmToken)){
                cloudUser.setFcmToken(fcmtoken);
            }

            // Action time here is in milliseconds.
            cloudUser.setActionTime(System.currentTimeMillis());
            AppDBUser dbUser = XApp.getInstance().getDBHelper().getAppUser(cloudUser.getUserID());

            // sync user shelf
            boolean downshelf = false;
            // The cloud shelf is downloaded only while the setting flag is set. The flag is
            // cleared only after a successful download, so a failed download is tried again on the
            // next sync.
            if (AppSettings.getInstance().isDownloadCloudShelfAfterLogin()){
                downshelf = ShelfDataHelper.downLoadShelfV2(cloudUser);
            }
            if (downshelf){
                AppSettings.getInstance().setDownloadCloudShelfAfterLogin(false);
            }
        } catch (NetErrorResourceNotFoundException e) {
        } catch (NetErrorTimeoutException e) {
            e.printStackTrace();
        } catch (AWSInitException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 用户在服务器上不存在 退出登录
        if (cloudUser == null){
            // cloudUser is null whenever the lookup failed for any reason, including timeout or
            // AWS init failure, not only for a missing record, and every such case signs out. An
            // exception thrown after the assignment, for example from the shelf download, leaves
            // cloudUser set and the sync continues.
            doLoginOut();
            return true;
        }

        // 用户在服务器上存在 同步用户数据状况
        if (cloudUser != null ){
            // For a signed-in user the remote core data replaces the local one whole, with no
            // merge as in the visitor branch.
            try{
                UserCoreData userCoreData = DDBUtil.loadUserCoreData(userId);
                if (userCoreData == null){
                    throw new NetErrorResourceNotFoundException();
                }

                cloudUser.setCoreData(userCoreData);
                UMProperty.setUserVIPStatus(userCoreData);
                AppDBUser dbuser = AppDBUser.fromAppUserDao(cloudUser);
                dbuser.setLastSyncTime(TimeUtil.getTimeInSeconds());
                XApp.getInstance().getDBHelper().createOrUpdateDBUser(dbuser);

                synchronized (AccountSyncService.class) {
                    cachedUser = cloudUser;
                }

                LogUtil.e("doSyncAccount firebase user data success!");
                EventBus.getDefault().post(XMessage.obtain(1025));
                return true;
            }catch (NetErrorResourceNotFoundException e) {
                // 远端没有 保存
                UserCoreData userCoreData = cloudUser.getCoreData();
                // The remote core data is missing, so cloudUser's own core data is uploaded. The
                // user is then persisted and cached, and true is returned without posting an
                // event.
                try {
                    DDBUtil.saveOrUpdateDDB(userCoreData);
                } catch (NetErrorTimeoutException e1) {
                    e1.printStackTrace();
                } catch (AWSInitException e1) {
                    e1.printStackTrace();
                } catch (NetErrorResourceNotFoundException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                cloudUser.setCoreData(userCoreData);

                UMProperty.setUserVIPStatus(userCoreData);
                AppDBUser dbuser = AppDBUser.fromAppUserDao(cloudUser);
                dbuser.setLastSyncTime(TimeUtil.getTimeInSeconds());
                XApp.getInstance().getDBHelper().createOrUpdateDBUser(dbuser);

                synchronized (AccountSyncService.class) {
                    cachedUser = cloudUser;
                }

                LogUtil.e("doSyncAccount firebase user data failed!");

                return true;
            }catch (NetErrorTimeoutException e) {
                e.printStackTrace();
            } catch (AWSInitException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 用户登录失败退出
        doLoginOut();


        // Reached when loading core data fails with anything other than not-found. The user is
        // signed out, yet the method still reports true.
        return true;
    }

    /**
     * Sets the cache only when it is still empty, so a user already installed by a login is not
     * overwritten. If Firebase has a signed-in user but no local record exists, the app logs out.
     * If neither exists, the device user is used.
     */
    public static void InitWithCache(){
        // 从磁盘缓存初始化用户登录状态
        String userid = AppSettings.getInstance().loginUID();
        AppDBUser dbuser = null;
        if (!TextUtils.isEmpty(userid)){
            dbuser = XApp.getInstance().getDBHelper().getAppUser(userid);
        }
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // 用户在firebase上有登录 但是没有本地用户缓存 退出登录
        if (dbuser == null && firebaseUser != null){
            doLoginOut();
            return;
        }

        // Covers both an empty login ID and a login ID with no local record, in each case while
        // Firebase has no current user.
        if (dbuser == null){
            dbuser = AppDBUser.defaultDeviceUser();
        }

        synchronized (AccountSyncService.class){
            if (cachedUser == null){
                cachedUser = AppDBUser.toAppUserDao(dbuser);
                UMProperty.setUserVIPStatus(cachedUser.getCoreData());
            }
        }
    }

    /**
     * Signs out of Firebase and restores the device user, taken from its local DB record or from a
     * fresh default. It then clears the stored login ID and posts 1027. The cache is replaced
     * before the login ID is cleared.
     */
    public static void doLoginOut(){
        // do sign out first
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
        }

        AppDBUser deviceUser = XApp.getInstance().getDBHelper().getAppUser(DDBIDHelper.defaultDeviceUserID());
        AppUserDao defaultUserDao = null;
        if (deviceUser != null){
            defaultUserDao = AppDBUser.toAppUserDao(deviceUser);
        }
        if (defaultUserDao == null){
            defaultUserDao =  AppUserDao.defaultDeviceUser();
        }
        synchronized (AccountSyncService.class) {
            cachedUser = defaultUserDao;
        }

        // An empty login ID is what doSyncAccount and InitWithCache read as signed out.
        AppSettings.getInstance().saveLoginUID("");

        // post message to update UI
        EventBus.getDefault().post(Message.obtain(null, 1027));
    }

    /**
     * Avatar and name are filled from Firebase only when they are blank, so values already on the
     * account are kept. Login mode and email are always overwritten with what Firebase reports,
     * null included.
     */
    private static void doMergeUserInfo(@NonNull FirebaseUser firebaseUser, @NonNull AppUserDao appUser, AuthUI.LoginMode mode){
        String fcmtoken = XApp.getInstance().getCacheFcmToken();
        String cacheToken = appUser.getFcmToken();
        if (fcmtoken != null && !fcmtoken.equals(cacheToken)){
            appUser.setFcmToken(fcmtoken);
        }

        // merge firebase user info
        if (TextUtils.isEmpty(appUser.getAvatar()) && firebaseUser.getPhotoUrl() != null && !TextUtils.isEmpty(firebaseUser.getPhotoUrl().toString())){
            appUser.setAvatar(firebaseUser.getPhotoUrl().toString());
        }
        if (TextUtils.isEmpty(appUser.getName()) && !TextUtils.isEmpty(firebaseUser.getDisplayName())){
            appUser.setName(firebaseUser.getDisplayName());
        }

        // The enum ordinal is what gets stored, and it also forms the ID prefix in
        // getFirebaseUserUID. Reordering LoginMode changes both.
        appUser.setLoginMode(mode.ordinal());
        appUser.setEmail(firebaseUser.getEmail());

        appUser.setActionTime(System.currentTimeMillis());
    }

    /**
     * Has three outcomes, and each returns true. Remote core data is found and used; or it is
     * missing and appUser's own core data is uploaded; or any other failure keeps local data only.
     * Every path installs appUser as the cached user, saves the login ID, tries the shelf
     * download, posts 1025 or 1026, and logs a state naming the path.
     */
    public static boolean doLoginSuccess(@NonNull FirebaseUser firebaseUser, @NonNull AppUserDao appUser, AuthUI.LoginMode mode){
        final String orgUid = appUser.getUserID();
        boolean bindDeviceUser = true;
        String uid = null;
        // 查询APP用户数据
        try{
            doMergeUserInfo(firebaseUser, appUser, mode);

            // The lookup uses appUser's ID after the merge; doMergeUserInfo does not change the
            // ID.
            UserCoreData userCoreData = DDBUtil.loadUserCoreData(appUser.getUserID());
            if (userCoreData == null){
                throw new NetErrorResourceNotFoundException();
            }
            appUser.setCoreData(userCoreData);
            UMProperty.setUserVIPStatus(userCoreData);
            AppDBUser dbuser = AppDBUser.fromAppUserDao(appUser);
            dbuser.setLastSyncTime(TimeUtil.getTimeInSeconds());
            XApp.getInstance().getDBHelper().createOrUpdateDBUser(dbuser);

            synchronized (AccountSyncService.class) {
                // uid stays null when nothing is cached, and orgUid.equals(null) is false, so 1026
                // is posted. For example, a cached device user followed by appUser "3_1_xyz" gives
                // 1026.
                if (cachedUser != null) {
                    uid = cachedUser.getUserID();
                }
                bindDeviceUser = !orgUid.equals(uid);
                cachedUser = appUser;
            }

            AppSettings.getInstance().saveLoginUID(appUser.getUserID());
            EventBus.getDefault().post(XMessage.obtain(bindDeviceUser ? 1026 : 1025));
            Map<String, Object> evtParams = new HashMap<>();
            evtParams.put("state", "success");
            UMEvt.logEvent("evt_user_login_sync_step", evtParams);
            // Unlike doSyncAccount, this path downloads the shelf whatever the setting says. It
            // clears the flag on success so the next sync skips the download.
            if (ShelfDataHelper.downLoadShelfV2(cachedUser)){
                AppSettings.getInstance().setDownloadCloudShelfAfterLogin(false);
            }
            return true;
        }catch (NetErrorResourceNotFoundException e) {
            UserCoreData userCoreData = appUser.getCoreData();
            try {
                // Upload failures are ignored, and the login still goes on with local data.
                DDBUtil.saveOrUpdateDDB(userCoreData);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            AppDBUser dbuser = AppDBUser.fromAppUserDao(appUser);
            dbuser.setLastSyncTime(TimeUtil.getTimeInSeconds());
            XApp.getInstance().getDBHelper().createOrUpdateDBUser(dbuser);
            synchronized (AccountSyncService.class) {
                if (cachedUser != null) {
                    uid = cachedUser.getUserID();
                }
                bindDeviceUser = !orgUid.equals(uid);
                cachedUser = appUser;
            }

            AppSettings.getInstance().saveLoginUID(cachedUser.getUserID());
            if (ShelfDataHelper.downLoadShelfV2(cachedUser)){
                AppSettings.getInstance().setDownloadCloudShelfAfterLogin(false);
            }
            AppSettings.getInstance().saveLoginUID(cachedUser.getUserID());
            EventBus.getDefault().post(XMessage.obtain(bindDeviceUser ? 1026 : 1025));
            Map<String, Object> evtParams = new HashMap<>();
            evtParams.put("state", "bind-sync-success");
            UMEvt.logEvent("evt_user_login_sync_step", evtParams);
            return true;
        }catch (NetErrorTimeoutException e) {
            e.printStackTrace();
        } catch (AWSInitException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after a timeout, an AWS init failure or any other exception. If the exception
        // came from the shelf download in the first branch, the cache already holds appUser, so
        // the recomputed flag is false and 1025 is posted.
        AppDBUser dbuser = AppDBUser.fromAppUserDao(appUser);
        dbuser.setLastSyncTime(TimeUtil.getTimeInSeconds());
        XApp.getInstance().getDBHelper().createOrUpdateDBUser(dbuser);
        synchronized (AccountSyncService.class) {
            if (cachedUser != null) {
                uid = cachedUser.getUserID();
            }
            bindDeviceUser = !orgUid.equals(uid);
            cachedUser = appUser;
        }
        if (ShelfDataHelper.downLoadShelfV2(cachedUser)){
            AppSettings.getInstance().setDownloadCloudShelfAfterLogin(false);
        }
        AppSettings.getInstance().saveLoginUID(cachedUser.getUserID());
        EventBus.getDefault().post(XMessage.obtain(bindDeviceUser ? 1026 : 1025));
        Map<String, Object> evtParams = new HashMap<>();
        evtParams.put("state", "not-bind2-failed");
        UMEvt.logEvent("evt_user_login_sync_step", evtParams);
        return true;
    }

    /**
     * Builds the ID as "3_", the LoginMode ordinal, "_", then the Firebase UID. For example,
     * ordinal 2 and UID "abc" give "3_2_abc". The same Firebase account under two login modes
     * therefore maps to two IDs.
     */
    public static String getFirebaseUserUID(@NonNull FirebaseUser firebaseUser, AuthUI.LoginMode loginMode){
        // 3_mode_firebaseuid

        String prefix = "3_"+loginMode.ordinal()+"_";
        return prefix+firebaseUser.getUid();
    }
    /**
     * Sets the analytics user ID, makes sure the AWS client is ready, then loads the account
     * record. It throws AWSInitException if the client never becomes ready. It returns null on
     * not-found, timeout or client errors.
     */
    public static AppUserDao getServerUser(@NonNull FirebaseUser firebaseUser, AuthUI.LoginMode loginMode) throws AWSInitException {
        String uid = getFirebaseUserUID(firebaseUser, loginMode);
        FirebaseAnalytics.getInstance(XApp.getInstance()).setUserId(uid);

        // The do-while runs at least once, so init is called one to three times. If the client is
        // never ready, retryTime goes 2, 1, 0, the loop stops and the check below throws.
        int retryTime = 3;
        do {
            // 等待AWS网络初始化结束
            XApp.getInstance().initAWSClient();
            try {
                // The pause is 2 milliseconds.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            retryTime = retryTime -1;
        }while (!XApp.getInstance().checkAWSClientState() && retryTime > 0);

        if(!XApp.getInstance().checkAWSClientState()){
            throw new AWSInitException();
        }

        try {
            return DDBUtil.loadAppUser(uid);
        } catch (NetErrorResourceNotFoundException e) {
            e.printStackTrace();
        } catch (NetErrorTimeoutException e) {
            e.printStackTrace();
        } catch (AWSClientException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A day-precision pattern, used to cut the current time down to local midnight.
     */
    public final static SimpleDateFormat vipExpireDateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * A super VIP always counts. Otherwise the expiry stamp must have 10 digits (seconds) or 13
     * digits (milliseconds); any other length means not VIP. For example, 1700000000 becomes
     * 1700000000000 ms. The account stays VIP while today's local midnight is before the expiry
     * instant.
     */
    public static boolean isVIP(){
        AppUserDao userData = getCurrentUser();
        if (userData == null){
            return false;
        }

        if (isSuperVIP()){
            return true;
        }

        if (userData.isUserVIP()){
            long expiredTime = userData.getUserVipExpired();

            // 转为毫秒为单位的时间戳
            if (String.valueOf(expiredTime).length() == 10){
                expiredTime *= 1000L;
            }else if (String.valueOf(expiredTime).length() != 13){
                return false;
            }

            Date expDate = new Date(expiredTime);
            Calendar expcalendar = Calendar.getInstance();
            expcalendar.setTime(expDate);

            Calendar nowcalendar = Calendar.getInstance();
            try {
                // Formatting then parsing drops the time of day, leaving midnight of today in the
                // default time zone.
                final String now = vipExpireDateFormat.format(new Date(System.currentTimeMillis()));
                nowcalendar.setTime(vipExpireDateFormat.parse(now));

                // before is strict, so an expiry exactly at today's midnight no longer counts as
                // VIP.
                boolean isFutural = nowcalendar.before(expcalendar);
                return isFutural;
            } catch (ParseException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    public static final boolean isHideAD(){
        return  isVIP() || isRemoveAd();
    }
    public static final boolean isSuperVIP(){
        AppUserDao userData = getCurrentUser();
        return userData != null && userData.isUserSuperVIP();
    }

    /**
     * A null user counts as having ads removed.
     */
    private static boolean isRemoveAd(){
        AppUserDao userData = getCurrentUser();
        if (userData == null){
            return true;
        }

        return userData.isUserRemoveAd();
    }
    public static boolean isVisitor(){
        AppUserDao dbuser = getCurrentUser();
        if (dbuser == null){
            // A null user counts as a visitor.
            return true;
        }
        return dbuser.isVisitor();
    }

    /**
     * Installs the default device user the first time it is needed. The field is read after the
     * lock is released, so a concurrent login may already have replaced it by the time the caller
     * uses it.
     */
    public static AppUserDao getCurrentUser(){
        synchronized (AccountSyncService.class) {
            if (cachedUser == null) {
                cachedUser = AppUserDao.defaultDeviceUser();
            }
        }

        return cachedUser;
    }
    /**
     * Unlike getCurrentUser, this never fills the cache; it falls back to the device ID.
     */
    public static String getCurrentUserID(){
        synchronized (AccountSyncService.class) {
            if (cachedUser != null) {
                return cachedUser.getUserID();
            }
        }

        return DDBIDHelper.defaultDeviceUserID();
    }

    /**
     * Replaces core data on the current user object in place, saves it to the local DB and posts
     * 1025. Nothing is uploaded here. Null core data returns the current user unchanged, with no
     * event.
     */
    public static AppUserDao updateUserData(final UserCoreData userCoreData){
        AppUserDao dbuser = getCurrentUser();
        if (userCoreData == null || dbuser == null){
            return dbuser;
        }

        // 更新内存中数据
        dbuser.setCoreData(userCoreData);
        AppDBUser savedUser = AppDBUser.fromAppUserDao(dbuser);
        savedUser.setLastSyncTime(TimeUtil.getTimeInSeconds());
        XApp.getInstance().getDBHelper().createOrUpdateDBUser(savedUser);

        // 这个user信息也是最新的
        synchronized (AccountSyncService.class){
            cachedUser = dbuser;
        }

        EventBus.getDefault().post(XMessage.obtain(1025));

        return dbuser;
    }

    /**
     * If the AWS client is not ready, it starts init with a tag and returns false. Otherwise it
     * loads the device record remotely, using a fresh default on not-found and the local DB copy
     * or a default on other failures. It then refreshes action time and token and uploads,
     * returning true even if the upload fails.
     */
    public static boolean uploadDeviceInfo(){
        if (!XApp.getInstance().checkAWSClientState()){
            XApp.getInstance().initAWSClient("init_account_sync_deviceuser");
            return false;
        }

        LogUtil.e("uploadDeviceInfo start...");
        AppUserDao deviceUser = null;
        String deviceUserId = DDBIDHelper.defaultDeviceUserID();
        try {
            deviceUser = DDBUtil.loadAppUser(deviceUserId);
        } catch (NetErrorResourceNotFoundException e) {
            deviceUser = AppUserDao.defaultDeviceUser();
        } catch (NetErrorTimeoutException e) {
            e.printStackTrace();
        } catch (AWSInitException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceUser == null){
            AppDBUser dbUse = XApp.getInstance().getDBHelper().getAppUser(deviceUserId);
            if (dbUse != null){
                deviceUser = AppDBUser.toAppUserDao(dbUse);
            }else{
                deviceUser = AppUserDao.defaultDeviceUser();
            }
        }

        // Action time here is in seconds, from TimeUtil.
        deviceUser.setActionTime(TimeUtil.getTimeInSeconds());
        String fcmtoken = XApp.getInstance().getCacheFcmToken();
        String cachFcmToken = deviceUser.getFcmToken();
        if (fcmtoken != null && !fcmtoken.equals(cachFcmToken)){
            deviceUser.setFcmToken(fcmtoken);
        }
        try {
            DDBUtil.saveOrUpdateDDBUser(deviceUser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Runs the blocking doSyncAccount through RxUtil.IO2Main and maps the result to the callback.
     * A null callback is allowed. The returned Disposable lets the caller stop delivery.
     */
    public static Disposable doSyncAccount(AccountSyncCallback callback){
        return RxUtil.<Boolean>IO2Main(emitter -> {
            emitter.onNext(AccountSyncService.doSyncAccount());
        }).subscribe(ret -> {
            if (ret){
                if (callback != null){
                    callback.onSyncSuccess();
                }
            }else{
                if (callback != null){
                    callback.onSyncFailed();
                }
            }
        }, e -> {
            if (callback != null){
                callback.onSyncFailed();
            }
        });
    }

    /**
     * Uploads a copy of the user in the background, and the result is dropped by EmptyObserver.
     * The copy is taken inside the emitted task, not at call time. A null user does nothing.
     */
    public static void doSaveUserData(AppUserDao dbuser){
        if (dbuser == null){
            return;
        }
        RxUtil.IO2Main(emitter -> {
            final AppUserDao daoCopy = dbuser.copy();
            boolean saved = false;
            // A null copy skips the upload and emits false.
            if (daoCopy != null){
                try {
                    // 保存到AWS
                    DDBUtil.saveOrUpdateDDBUser(daoCopy);
                    saved = true;
                } catch (NetErrorResourceNotFoundException e) {
                    e.printStackTrace();
                } catch (NetErrorTimeoutException e) {
                    e.printStackTrace();
                } catch (AWSInitException e) {
                    e.printStackTrace();
                }
            }
            emitter.onNext(saved);
            emitter.onComplete();
        }).subscribe(new EmptyObserver<>());
    }

    /**
     * fcmtoken must not be null, since equals is called on it. Only a changed token updates the
     * current user in place, saves it locally and starts an asynchronous upload.
     */
    public static void doUpdateUserFcmToken(String fcmtoken){
        AppUserDao dbuser = getCurrentUser();
        String cachToken = dbuser == null ? null : dbuser.getFcmToken();
        if (dbuser != null && !fcmtoken.equals(cachToken)){
            dbuser.setFcmToken(fcmtoken);

            AppDBUser user = AppDBUser.fromAppUserDao(dbuser);
            user.setLastSyncTime(TimeUtil.getTimeInSeconds());
            XApp.getInstance().getDBHelper().createOrUpdateDBUser(user);

            doSaveUserData(dbuser);
        }
    }


}
