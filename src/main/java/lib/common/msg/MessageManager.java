/*
 * Defines the message codes as integer constants on a final class that has no other members. Most
 * codes are a group base, a multiple of MSG_BASE, plus a small offset. The bookshelf, reading and
 * download codes are written as literals from 257 to 277 instead. These literals sit in the range
 * 257 to 511, which none of the named bases use. Every value is a compile-time constant, so it
 * fits directly in the int what field of XMessage and in switch cases.
 */
package lib.common.msg;

/*
  消息中心
 */
public final class MessageManager {

    /**
     * Every computed group starts at this value times a group index and adds offsets from 1
     * upward. For example, payment codes use 3 * 256 = 768 and so take 769 to 771. Offsets stay
     * far below 256, so no two groups can overlap. The user status group uses index 4, so it sits
     * numerically below remote data at index 5, even though remote data is declared first.
     */
    private static final int MSG_BASE = 256;

    // --------------------- 网络状态改变 ------------------
    private static final int MSG_NET_STATE_BASE = MSG_BASE * 2;

    // 网络转到wifi、4g
    public static final int MSG_NET_STATE_CHANGE_TO_4G_WIFI = MSG_NET_STATE_BASE + 1;
    // 网络转为2、3G
    public static final int MSG_NET_STATE_CHANGE_TO_GPRS = MSG_NET_STATE_BASE + 2;
    // 网络转为没有网络
    public static final int MSG_NET_STATE_CHANGE_NO_NET = MSG_NET_STATE_BASE + 3;

    // --------------------- 支付 ------------------
    private static final int MSG_PAY_BASE = MSG_BASE * 3;
    // 支付成功为通知服务器成功了
    public static final int MSG_PAY_SUCCESS = MSG_PAY_BASE + 1;
    // 请求服务器商品详情成功（可能成功乜有对应的sku）
    public static final int MSG_PAY_REQURE_SKU_DETAIL_SUCCESS = MSG_PAY_BASE + 2;
    // 请求服务器商品详情失败(网络故障、未知)
    public static final int MSG_PAY_REQURE_SKU_DETAIL_FAILED = MSG_PAY_BASE + 3;

    // --------------------- 服务器便签 ------------------
    public static final int MSG_REMOTE_DATA_BASE = MSG_BASE * 5;
    /**
     * This value is 5 * 256 + 1 = 1281. MSG_REMOTE_DATA_BASE is public, unlike the other group
     * bases, so callers can also see the group's starting value of 1280.
     */
    public static final int MSG_REMOTE_DATA_SHOW_COVER_CHANGED = MSG_REMOTE_DATA_BASE + 1;
    // 显示广告开关改变
    public static final int MSG_REMOTE_DATA_SHOW_AD_CHANGED = MSG_REMOTE_DATA_BASE + 2;

    // --------------------- 用户状态 ------------------
    private static final int MSG_USER_STATUS_BASE = MSG_BASE * 4;
    // 用户信息同步消息
    public static final int MSG_UI_USER_INFO_SYNC = MSG_USER_STATUS_BASE + 1;
    // 用户扩展信息同步消息
    public static final int MSG_UI_X_USER_INFO_SYNC = MSG_USER_STATUS_BASE + 2;
    // 用户反馈状态
    public static final int MSG_FT_USER_FEEDBACK_STATE = MSG_USER_STATUS_BASE + 3;
    //用户增加钻石
    public static final int MSG_USER_ADD_DIAMOND = MSG_USER_STATUS_BASE + 4;
    // --------------------- 网络状态 ------------------
    private static final int MSG_NET_STATE = MSG_BASE * 6;
    // 网络连接成功
    public static final int MSG_NET_STATE_CONNECTED = MSG_NET_STATE + 1;
    // 网络断开的消息
    public static final int MSG_NET_STATE_DISCONNECTED = MSG_NET_STATE + 2;

    // --------------------- 书城，同步书架消息提示 ------------------
    // 云端书架同步成功（自动同步，不提示用户）
    public static final int MSG_FT_UI_SHELF_SYNC_SUCCESS = 257;
    // 云端书架同步失败
    public static final int MSG_FT_UI_SHELF_SYNC_FAILED = 258;
    // 手动同步成功
    public static final int MSG_FT_UI_SHELF_SYNC_MANUAL_SUCCESS = 259;
    // MSG_FT_UI_SHELF_ADD_OR_UPADATE:书架添加或者更新特定书籍
    public static final int MSG_FT_UI_SHELF_ADD_OR_UPADATE = 260;
    // 删除书籍
    public static final int MSG_FT_UI_SHELF_DELETE_BOOK = 261;
    // 阅读界面正在切换中
    public static final int MSG_READ_CHANGING_CHAPTER = 262;
    // 软件退出流程，页面已经finish
    public static final int MSG_FINISH_REFRESH = 263;
    //章节下载结束后更新相应volume章节数据
    public static final int MSG_UPDATE_VOLUME_CHAPTER_DATA = 264;
    // 新的下载任务
    public static final int MSG_NEW_DOWNLOAD_TASK = 265;
    // 更新下载状态
    public static final int MSG_UPDATE_DOWNLOAD_STATE = 266;
    // 下载任务完成
    public static final int MSG_FINISHED_DOWNLOAD_TASK = 267;
    // 下载任务失败
    public static final int MSG_FINISHED_DOWNLOAD_TASK_FAILED = 268;
    // 阅读book
    public static final int MSG_RV3_UI_SHELF_BOOK_START_READDING = 269;
    //刷新全部
    public static final int MSG_FT_UI_REFRSH = 270;
    //update update state
    public static final int MSG_UI_BOOK_UPDATE_STATE_UPDATE = 271;
    // 书已经下线
    public static final int MSG_BOOK_OFFLINE = 276;

    //RecordVolume发生变化
    public static final int MSG_RECORD_CHANGED = 277;
    // ------------------------ aws  ----------------------
    private static final int MSG_AWS_BASE = 7 * MSG_BASE;
    // aws 初始化
    public static final int MSG_AWS_INIT_INITED = MSG_AWS_BASE + 1;
    // aws 初始化完成
    public static final int MSG_AWS_INIT_OK = MSG_AWS_BASE + 2;
    // aws 初始化失败
    public static final int MSG_AWS_INIT_FAILED = MSG_AWS_BASE + 3;

}
