/*
 * Builds the reader's overlay menu. It has a top bar with back, refresh, change-source and
 * book-info buttons, and a bottom bar with a row of action items plus progress and translation
 * widgets, all slid in and out with translationY animations. show() fills the title and item
 * badges from a BookData and slides both bars in. hide() slides them out, then a delayed
 * HideMenuRunnable sets the view GONE and runs an optional follow-up, such as opening a popup.
 * Popups are built on first use and shown one at a time at the bottom of the activity window.
 * Activity calls go through a weak reference that init() sets.
 */
package com.milevia.xw.ui.view.readmenu;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.rom.AndroidP;
import com.download.RemoteDownloadState;
import com.milevia.db.BookData;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.R;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReadContextMenu extends FrameLayout implements View.OnClickListener {
    /**
     * Length in milliseconds of the slide-in and slide-out animations, and also the delay before
     * HideMenuRunnable hides the view, so the view goes GONE just as the bars finish leaving.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Action ids stored in MenuItemView.actionId and switched on in ItemClickListener. They are
     * not positions in mMainItems, because the download item is only added for VIP accounts.
     */
    private static final int ACTION_CATA = 0;
    private static final int ACTION_DOWNLOAD = 1;
    private static final int ACTION_STYLE = 2;
    private static final int ACTION_BRIGHTNESS = 3;
    private static final int ACTION_SETTING = 4;

    /**
     * Weak, so the menu does not keep the reading activity alive. It is set by init(), and most
     * uses re-read it and skip the call when the activity is gone or destroyed.
     */
    private WeakReference<ReadActivity> mWRActivity;
    private LinearLayout mItemLayout;
    /**
     * Built once in the constructor, in display order, and holds at most one DownloadMenuItemView.
     */
    private List<MenuItemView> mMainItems;


    private ReadAutoReadWidget mAutoReadWidget;
    private ReadBrightnessWidget mBrightessWidget;
    private ReadContextThemeLayout mStyleWidget;
    private ReadFontWidget mFontWidget;
    private ReadTranslationWidget mLanConverterFloatWidget;
    private ReadProgressWidget mProgressWidget;
    private ReadSettingWidget mSettingWidget;
    private ReadTTSWidget mTTSWidget;


    private View mBottomLayout;
    private View mTopMainView;
    /**
     * Heights measured once in initView and used as slide distances: the bottom bar moves down by
     * mBottomHeight and the top bar up by mTopHeight to leave the screen.
     */
    private int mBottomHeight;
    private int mTopHeight;

    private TextView mTitleView;

    private LayoutInflater mInflater;
    /**
     * Main-thread handler that carries only the delayed HideMenuRunnable. Both show() and hide()
     * clear it, so a stale hide cannot close a menu that has just reopened.
     */
    private Handler mMainHandler;


    public ReadContextMenu(Context context) {
        super(context);
        initView();
    }

    public ReadContextMenu(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ReadContextMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 获得当前visible的附加菜单并隐藏
     */
    private boolean dismissShowingWidget() {
        // Returns true only when a popup was actually open, which lets hide() treat the call as
        // closing that popup rather than the whole menu.
        if (mShowingWidget != null && mShowingWidget.isShowing()) {
            mShowingWidget.dismiss();
            mShowingWidget = null;
            return true;
        }
        return false;
    }

    private void hideBottom(long duration) {
        // Slides the bottom bar from its resting place down by its own measured height. A duration
        // of 0 snaps it off screen at once.
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, mBottomHeight);
        bottomAnimator.setDuration(duration);
        bottomAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        bottomAnimator.start();
    }

    private void hideTopBar(long duration) {
        // The negative height moves the top bar up and out of view, the reverse of showTopBar.
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(mTopMainView, "translationY", 0, -mTopHeight);
        topAnimator.setDuration(duration);
        topAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        topAnimator.start();
    }

    private void initMainMenus() {
        mMainItems = new ArrayList<>();

        // The item set is fixed here at construction. The VIP check runs once, so a later change
        // of account status does not add or remove the download item on this view.
        mMainItems.add(new MenuItemView(ACTION_CATA, XApp.getInstance().getResources().getString(R.string.txt_directory), R.drawable.ft_read_menu_i_dir_selector));
        if (AccountSyncService.isVIP()) {
            mMainItems.add(new DownloadMenuItemView());
        }
        mMainItems.add(new MenuItemView(ACTION_STYLE, XApp.getInstance().getResources().getString(R.string.hint_read_menu_display), R.drawable.ft_read_menu_i_style_selector));
        mMainItems.add(new MenuItemView(ACTION_BRIGHTNESS, XApp.getInstance().getResources().getString(R.string.txt_menu_light), R.drawable.ft_read_menu_i_brightness_selector));
        mMainItems.add(new MenuItemView(ACTION_SETTING, XApp.getInstance().getResources().getString(R.string.setting), R.drawable.ft_read_menu_i_settings_selector));

        // 初始化布局
        for (MenuItemView menu : mMainItems) {
            View v;
            // The download item uses its own layout, which also holds the txtProgress label that
            // DownloadMenuItemView writes percentages to. All other items share one layout.
            if (menu.actionId == ACTION_DOWNLOAD) {
                v = (RelativeLayout) mInflater.inflate(R.layout.wm_read_menu_download_gv_item, null);

                //初始化图片
                menu.iconView = v.findViewById(R.id.item_image);
                menu.iconView.setImageResource(menu.imgResId);
                menu.pointView = v.findViewById(R.id.iv_point);
                // The point badge starts hidden; show() turns it on for the catalogue item when
                // hasNewCatalog is true.
                menu.pointView.setVisibility(GONE);
                menu.titleView = v.findViewById(R.id.item_text);
                menu.titleView.setText(menu.title);
                ((DownloadMenuItemView) menu).txtProgress = v.findViewById(R.id.txt_progress);
            } else {
                v = (RelativeLayout) mInflater.inflate(R.layout.ft_read_menu_gv_item, null);
                //初始化图片
                menu.iconView = v.findViewById(R.id.item_image);
                menu.iconView.setImageResource(menu.imgResId);
                menu.pointView = v.findViewById(R.id.iv_point);
                menu.pointView.setVisibility(GONE);
                menu.titleView = v.findViewById(R.id.item_text);
                menu.titleView.setText(menu.title);
            }
            // Zero width with weight 1 gives every item an equal share of the row, so four or five
            // items split it evenly. Appending at getChildCount keeps the list order.
            mItemLayout.addView(v, mItemLayout.getChildCount(), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            v.setOnClickListener(new ItemClickListener(menu));
        }
        mItemLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    private void initView() {
        mMainHandler = new Handler(Looper.getMainLooper());

        // A view keeps only one click listener, so the lambda at the end of this method replaces
        // this one. Taps on the menu's own area therefore go to closePopDialog.
        setOnClickListener(this);
        mInflater = LayoutInflater.from(getContext());
        // Inflates into this FrameLayout, so the findViewById calls below search the inflated
        // tree.
        mInflater.inflate(R.layout.ss_read_context_menu_layout, this);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.txt_refresh).setOnClickListener(this);
        findViewById(R.id.txt_change_source).setOnClickListener(this);
        findViewById(R.id.txt_book_info).setOnClickListener(this);
        mTitleView = findViewById(R.id.txt_title);

        /** initView bottom items > ***/
        mBottomLayout = findViewById(R.id.menu_main_bottom_layout);
        mItemLayout = findViewById(R.id.menu_main_item_layout);

        mTopMainView = findViewById(R.id.ft_read_top_main);
        mTopMainView.setOnClickListener(this);
        // Measured with unspecified specs so its natural height is known before layout. It is then
        // moved off screen with zero duration, so the menu starts hidden.
        mTopMainView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mTopHeight = mTopMainView.getMeasuredHeight();
        hideTopBar(0);

        mProgressWidget = findViewById(R.id.menu_main_jump_layout);
        mLanConverterFloatWidget = findViewById(R.id.ft_menu_main_lanmode_trans_float_layout);

        // Must run before the bottom layout is measured, so the item row is included in
        // mBottomHeight.
        initMainMenus();
        /** <init bottom items ***/

        mBottomLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mBottomHeight = mBottomLayout.getMeasuredHeight();
        hideBottom(0);

        // Tapping the menu's background asks the activity to close its pop dialog. This reads
        // mWRActivity directly, so init() must have run first.
        setOnClickListener(v -> {
            ReadActivity activity = mWRActivity.get();
            if (activity != null && !AndroidP.isActivityDestroyed(activity)) {
                activity.closePopDialog();
            }
        });
    }

    /**
     * Restores the activity's banner ad view. Each popup's dismiss listener calls it when that
     * popup closes.
     */
    private void showBanner() {
        ReadActivity activity = null;
        if (mWRActivity != null) {
            activity = mWRActivity.get();
        }
        if (activity != null && !AndroidP.isActivityDestroyed(activity)) {
            activity.showBannerAdView();
        }
    }

    private void showBottom(long duration) {
        // Reverse of hideBottom: starts from the off-screen offset and ends at the bar's resting
        // place.
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(mBottomLayout, "translationY", mBottomHeight, 0);
        bottomAnimator.setDuration(duration);
        bottomAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        bottomAnimator.start();
    }

    private void showBottomPopuMenu(PopupWindow widget) {
        // Acts as a toggle. A second request for the popup already open just closes it; otherwise
        // any tracked popup is closed first, so this menu keeps at most one popup on screen.
        if (widget.isShowing()) {
            dismissShowingWidget();
        } else {
            dismissShowingWidget();
            // getContext() must be an Activity here. The popup is anchored to the bottom of the
            // activity's decor view, not to this menu.
            View parentView = ((Activity) getContext()).getWindow().getDecorView();
            widget.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            mShowingWidget = widget;
        }
    }

    private void showDefaultLayout() {
        // Restores the progress and translation widgets each time the menu is shown.
        mProgressWidget.setVisibility(View.VISIBLE);
        mLanConverterFloatWidget.setVisibility(View.VISIBLE);
    }

    private void showTopBar(long duration) {
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(mTopMainView, "translationY", -mTopHeight, 0);
        topAnimator.setDuration(duration);
        topAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        topAnimator.start();
    }


    /**
     * Refreshes each item. Only DownloadMenuItemView does any work, because the base updateUI is
     * empty.
     */
    public void UpdateUI() {
        for (MenuItemView m : mMainItems) {
            m.updateUI();
        }
    }

    private Runnable showAutoReadMenu = new Runnable() {
        @Override
        public void run() {
            // Created on first use with the activity from the weak reference, then reused. On
            // dismiss it restores the banner and resumes auto reading if the reader is still in
            // auto-read mode.
            if (mAutoReadWidget == null) {
                mAutoReadWidget = new ReadAutoReadWidget(mWRActivity.get());
                mAutoReadWidget.setOnDismissListener(() -> {
                    showBanner();
                    ReadActivity activity = null;
                    if (mWRActivity != null) {
                        activity = mWRActivity.get();
                    }
                    if (activity != null && !AndroidP.isActivityDestroyed(activity)) {
                        if (activity.isAutoReadMode()) {
                            activity.resumeAutoRead();
                        }
                    }
                });
            }
            // hide when show
            hide(null);
            // By now hide(null) has either closed an open popup or started sliding the bars out,
            // so the auto-read popup opens on its own.
            showBottomPopuMenu(mAutoReadWidget);
        }
    };


    private Runnable showTTSReadMenu = () -> {
        // Built once, like the auto-read popup; closing it resumes speech if TTS is still on.
        if (mTTSWidget == null) {
            mTTSWidget = new ReadTTSWidget(mWRActivity.get());
            mTTSWidget.setOnDismissListener(() -> {
                showBanner();
                ReadActivity activity = mWRActivity != null ? mWRActivity.get() : null;
                if (activity != null && !AndroidP.isActivityDestroyed(activity) && activity.isTTSOpening()) {
                    activity.resumeTTS();
                }
            });
        }
        hide(null);
        showBottomPopuMenu(mTTSWidget);
    };

    public void doShowAutoRead() {
        // Runs the same runnable that builds and opens the auto-read popup, synchronously on the
        // caller's thread.
        showAutoReadMenu.run();
    }

    public void doShowTTSMenu() {
        showTTSReadMenu.run();
    }

    public void doChangedStyle() {
    }

    public void hide(Runnable toRunAfterHide) {
        // When a popup is open, only that popup closes. The bars are not animated and
        // toRunAfterHide is dropped, not run.
        if (dismissShowingWidget()) {
            return;
        }

        mProgressWidget.hideUndo();
        hideBottom(ANIMATION_DURATION);
        hideTopBar(ANIMATION_DURATION);
        // Cancels any earlier pending hide, so only the latest toRunAfterHide runs and one queued
        // by an earlier hide() is discarded.
        mMainHandler.removeCallbacksAndMessages(null);
        // Posted after ANIMATION_DURATION so the view turns GONE only after both bars have slid
        // away.
        mMainHandler.postDelayed(new HideMenuRunnable(toRunAfterHide), ANIMATION_DURATION);
    }

    public void init(ReadActivity context) {
        // Must be called before show() or any item tap, because the popups and the background
        // click listener read this reference. The two child widgets get the same activity.
        mWRActivity = new WeakReference<>(context);
        mProgressWidget.init(mWRActivity.get());
        mLanConverterFloatWidget.init(mWRActivity.get());
    }

    public boolean isShowing() {
        // Counts the menu as showing while it is visible or while the style, font or auto-read
        // popup is open. The TTS, setting and brightness popups are not part of this check.
        if (getVisibility() == VISIBLE
                || (mStyleWidget != null && mStyleWidget.isShowing())
                || (mFontWidget != null && mFontWidget.isShowing())
                || (mAutoReadWidget != null && mAutoReadWidget.isShowing())
        ) return true;

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The back button closes the activity only after the slide-out finishes, through
                // finishRunnable run by HideMenuRunnable.
                hide(finishRunnable);
                break;
            case R.id.txt_change_source:
                ReadActivity activity = null;
                if (mWRActivity != null) {
                    activity = mWRActivity.get();
                }
                if (activity != null && !AndroidP.isActivityDestroyed(activity)) {
                    // In this case and the ones below, the activity action happens at once and the
                    // menu then slides out. The action is skipped if the activity is gone, but the
                    // menu still hides.
                    activity.showExchangeSourceDialog();
                }
                hide(null);
                break;
            case R.id.txt_refresh:

                ReadActivity activity2 = null;
                if (mWRActivity != null) {
                    activity2 = mWRActivity.get();
                }
                if (activity2 != null && !AndroidP.isActivityDestroyed(activity2)) {
                    activity2.doRefresh();
                }
                hide(null);
                break;
            case R.id.txt_book_info:
                ReadActivity activity3 = null;
                if (mWRActivity != null) {
                    activity3 = mWRActivity.get();
                }
                if (activity3 != null && !AndroidP.isActivityDestroyed(activity3)) {
                    // Records the book in history before opening its detail page.
                    activity3.menuAddBookHistory();
                    activity3.gotoNovelDetailActivity();
                }
                hide(null);
                break;
            default:
                break;
        }
    }

    public void onDestroy() {
        // Pending hides are removed first, so no delayed HideMenuRunnable or its follow-up action
        // runs after teardown.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mLanConverterFloatWidget != null) {
            mLanConverterFloatWidget.onDestroy();
        }
        mLanConverterFloatWidget = null;

        if (mProgressWidget != null) {
            mProgressWidget.destroy();
        }
        mProgressWidget = null;

        mFontWidget = null;
        mStyleWidget = null;
        // Closes any open popup before the inflater reference is dropped.
        dismissShowingWidget();
        mShowingWidget = null;
        mInflater = null;
    }

    public void show(BookData workFavBook, boolean hasNewCatalog, boolean canCache) {
        // Cancels a pending hide, so a hide started just before this call cannot turn the menu
        // GONE after it reappears.
        mMainHandler.removeCallbacksAndMessages(null);

        // With a null book only the visibility and animations change; the title, badges and
        // download item keep their previous state.
        if (workFavBook != null) {
            for (MenuItemView menu : mMainItems) {
                if (menu.actionId == ACTION_CATA) {
                    // The catalogue item's badge follows hasNewCatalog, while the download item
                    // re-reads its download state for this book.
                    menu.pointView.setVisibility(hasNewCatalog ? VISIBLE : GONE);
                } else if (menu.actionId == ACTION_DOWNLOAD) {
                    ((DownloadMenuItemView) menu).init(workFavBook);
                }
            }

            mTitleView.setText(workFavBook.getTitle());
            LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) mTitleView.getLayoutParams();
            // Caps the title at half the screen width, for example 540 px on a screen 1080 px
            // wide. The cast requires the title's parent to be a LinearLayout.
            l.width = XApp.getInstance().getScreenWidth() / 2;
            mTitleView.setLayoutParams(l);
        }

        // Made visible before the slide-in starts so the animation can be seen. The bars begin
        // from the off-screen offsets left by hide or initView.
        setVisibility(View.VISIBLE);
        doChangedStyle();
        if (mProgressWidget != null) {
            // Tells the progress widget the menu is open; HideMenuRunnable sets it back to false.
            mProgressWidget.setMenuShowing(true);
        }
        showDefaultLayout();
        showBottom(ANIMATION_DURATION);
        showTopBar(ANIMATION_DURATION);
    }

    public void updateBookDownloadFinishedUI() {
        // Resets every download item to its idle look; initMainMenus adds at most one.
        for (MenuItemView menu : mMainItems) {
            if (menu instanceof DownloadMenuItemView) {
                ((DownloadMenuItemView) menu).updateDownloadFinished();
            }
        }
    }

    public void updateBookDownloadStateUI(int process, int max) {
        // Stops at the first download item. process and max are passed on, but the item reads its
        // percentage from the activity's download state instead.
        for (MenuItemView menu : mMainItems) {
            if (menu instanceof DownloadMenuItemView) {
                ((DownloadMenuItemView) menu).updateBookDownloadStateUI(process, max);
                break;
            }
        }
    }


    /**
     * Bound to one MenuItemView per item view. Most actions hide the menu first and open their
     * popup or page after the slide-out, while the download action toggles in place and leaves the
     * menu open.
     */
    class ItemClickListener implements View.OnClickListener {
        private MenuItemView mItem;

        public ItemClickListener(MenuItemView item) {
            mItem = item;
        }

        @Override
        public void onClick(View v) {
            switch (mItem.actionId) {
                case ACTION_CATA:
                    hide(toCataLogRunnable);
                    break;
                case ACTION_DOWNLOAD:
                    DownloadMenuItemView dv = (DownloadMenuItemView) mItem;
                    // isDownloading decides whether the tap stops or starts a download. It is set
                    // by init, startDownload and stopDownload.
                    if (dv.isDownloading) {
                        dv.stopDownload();
                    } else {
                        dv.startDownload();
                    }
                    break;
                case ACTION_STYLE:
                    hide(showStyleMenu);
                    break;
                case ACTION_BRIGHTNESS:
                    hide(showBrightnessMenu);
                    break;
                case ACTION_SETTING:
                    hide(showSettingMenu);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs on the main handler after the slide-out. Clearing mRunnable after use means the
     * follow-up runs at most once, even if this object is run again.
     */
    class HideMenuRunnable implements Runnable {
        private Runnable mRunnable;

        public HideMenuRunnable(Runnable r) {
            mRunnable = r;
        }


        @Override
        public void run() {
            if (mProgressWidget != null) {
                mProgressWidget.setMenuShowing(false);
            }
            // Set to GONE after the bars are already off screen, so the hidden menu takes no
            // touches and no layout space.
            setVisibility(View.GONE);
            if (mRunnable != null) {
                mRunnable.run();
                mRunnable = null;
            }
        }
    }

    /**
     * Data for one item plus the views that initMainMenus binds to it. init and updateUI are empty
     * hooks that DownloadMenuItemView overrides.
     */
    public class MenuItemView {
        public int actionId;
        public String title;
        public int imgResId;
        public boolean checked;

        public MenuItemView(int actionId, String title, int imgResId) {
            this.actionId = actionId;
            this.title = title;
            this.imgResId = imgResId;
        }

        public void init(BookData workFavBook) {
        }

        public ImageView iconView;
        public ImageView pointView;
        public TextView titleView;

        public void updateUI() {
        }
    }

    /**
     * Download item whose icon, title and percentage reflect whether the activity has a download
     * state for the current book.
     */
    public class DownloadMenuItemView extends MenuItemView {

        private BookData workFavBook;
        private boolean isDownloading = false;

        private TextView txtProgress;

        public DownloadMenuItemView() {
            super(ACTION_DOWNLOAD, XApp.getInstance().getResources().getString(R.string.download), R.drawable.ft_read_menu_i_download_selector);
        }

        @Override
        public void init(BookData workFavBook) {
            // A null book leaves the previous book and flag in place.
            if (workFavBook == null) return;
            this.workFavBook = workFavBook;

            RemoteDownloadState state = null;
            ReadActivity activity = null;
            if (mWRActivity != null) {
                activity = mWRActivity.get();
            }
            if (activity != null && !AndroidP.isActivityDestroyed(activity)) {
                state = activity.getDownloadState(workFavBook.getDbIdSafty());
            }
            // Any state for the book, whatever its progress, counts as downloading.
            isDownloading = state != null;
            updateUI();
        }

        public void startDownload() {
            ReadActivity activity = null;
            if (mWRActivity != null) {
                activity = mWRActivity.get();
            }
            // isDownloading only becomes true when the activity could start the download, so a tap
            // while the activity is gone leaves the item idle.
            if (activity != null && !AndroidP.isActivityDestroyed(activity)) {
                activity.downloadBook();
                isDownloading = true;
                updateUI();
            }
        }

        public void stopDownload() {
            // Without a book from init there is no id to cancel, so the tap does nothing.
            if (workFavBook == null) return;
            ReadActivity activity = null;
            if (mWRActivity != null) {
                activity = mWRActivity.get();
            }
            if (activity != null && !AndroidP.isActivityDestroyed(activity)) {
                activity.deleteDownloadTask(workFavBook.getDbIdSafty());
            }
            // The flag is cleared even when the activity is gone, so the next tap tries to start a
            // download again.
            isDownloading = false;
            updateUI();
        }

        public void updateBookDownloadStateUI(int process, int total) {
            RemoteDownloadState state = null;
            ReadActivity activity = null;
            if (mWRActivity != null) {
                activity = mWRActivity.get();
            }
            if (activity != null && !AndroidP.isActivityDestroyed(activity) && workFavBook != null) {
                state = activity.getDownloadState(workFavBook.getDbIdSafty());
            }
            // While a state exists, the icon becomes a spinning downloading image and the title
            // becomes a pause label.
            if (state != null) {
                txtProgress.setVisibility(VISIBLE);
                iconView.setImageResource(R.drawable.ic_read_menu_item_downloading);
                iconView.startAnimation(AnimationUtils.loadAnimation(XApp.getInstance().getApplicationContext(), R.anim.anim_full_rotation_infinitely));
                XMViewUtil.setText(titleView, "暂停");
                // A non-positive max is overwritten in the state object with 100, and its process
                // with 0.
                if (state.max <= 0) {
                    state.max = 100;
                    state.process = 0;
                }
                // Percentage with one decimal place: if getMax() returns 200 and process is 45, f
                // is 22.5 and the label reads 22.5%.
                float f = state.process * 100.0F / state.getMax();
                XMViewUtil.setText(txtProgress, String.format("%.1f%%", f));
            } else {
                txtProgress.setVisibility(GONE);
                iconView.clearAnimation();
                iconView.setImageResource(imgResId);
                titleView.setText(title);
            }
        }

        /**
         * Restores the idle icon, stops the spin and hides the percentage; isDownloading is left
         * as it is.
         */
        public void updateDownloadFinished() {
            txtProgress.setVisibility(GONE);
            iconView.clearAnimation();
            iconView.setImageResource(imgResId);
            titleView.setText(title);
        }

        @Override
        public void updateUI() {
            RemoteDownloadState state = null;
            ReadActivity activity = null;
            if (mWRActivity != null) {
                activity = mWRActivity.get();
            }
            if (activity != null && !AndroidP.isActivityDestroyed(activity) && workFavBook != null) {
                state = activity.getDownloadState(workFavBook.getDbIdSafty());
            }
            if (state != null) {
                txtProgress.setVisibility(VISIBLE);
                iconView.setImageResource(R.drawable.ic_read_menu_item_downloading);
                iconView.startAnimation(AnimationUtils.loadAnimation(XApp.getInstance().getApplicationContext(), R.anim.anim_full_rotation_infinitely));
                XMViewUtil.setText(titleView, "暂停");
                if (state.max <= 0) {
                    state.max = 1000;
                }
                float f = state.process * 100.0F / state.getMax();
                XMViewUtil.setText(txtProgress, String.format("%.1f%%", f));
            } else {
                txtProgress.setVisibility(GONE);
                iconView.clearAnimation();
                iconView.setImageResource(imgResId);
                titleView.setText(title);
            }
        }
    }

    /**
     * Popup currently opened by showBottomPopuMenu, or null; dismissShowingWidget clears it.
     */
    private PopupWindow mShowingWidget;

    private Runnable toCataLogRunnable = new Runnable() {

        @Override
        public void run() {
            ReadActivity activity = null;
            if (mWRActivity != null) {
                activity = mWRActivity.get();
            }
            if (activity != null && !AndroidP.isActivityDestroyed(activity)) {
                // Opens the catalogue after the menu has slid out. The trailing hide(null) repeats
                // the slide-out on the already hidden menu unless a popup is open.
                activity.showCategory();
            }
            hide(null);
        }
    };

    /**
     * The setting, style, font and brightness popups share one pattern: build once, restore the
     * banner on dismiss, then hide the menu and open through showBottomPopuMenu.
     */
    private final Runnable showSettingMenu = new Runnable() {
        @Override
        public void run() {
            if (mSettingWidget == null) {
                mSettingWidget = new ReadSettingWidget(mWRActivity.get());
                mSettingWidget.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showBanner();
                    }
                });
            }
            hide(null);
            showBottomPopuMenu(mSettingWidget);
        }
    };

    private Runnable showStyleMenu = new Runnable() {

        @Override
        public void run() {
            if (mStyleWidget == null) {
                mStyleWidget = new ReadContextThemeLayout(mWRActivity.get());
                mStyleWidget.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showBanner();
                    }
                });
            }
            // hide when show
            hide(null);
            showBottomPopuMenu(mStyleWidget);

        }
    };

    private Runnable showFontMenu = new Runnable() {

        @Override
        public void run() {
            if (mFontWidget == null) {
                mFontWidget = new ReadFontWidget(mWRActivity.get());
                mFontWidget.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showBanner();
                    }
                });
            }
            // hide when show
            hide(null);
            showBottomPopuMenu(mFontWidget);
        }
    };

    private Runnable showBrightnessMenu = new Runnable() {
        @Override
        public void run() {
            if (mBrightessWidget == null) {
                mBrightessWidget = new ReadBrightnessWidget(mWRActivity.get());
                mBrightessWidget.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showBanner();
                    }
                });
            }
            // hide when show
            hide(null);
            showBottomPopuMenu(mBrightessWidget);
        }
    };

    private Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            ReadActivity activity = null;
            if (mWRActivity != null) {
                activity = mWRActivity.get();
            }
            if (activity != null && !AndroidP.isActivityDestroyed(activity)) {
                // Run by HideMenuRunnable after the back button's slide-out; it closes the reader
                // only if the activity is still alive.
                activity.doClose();
            }
        }
    };
}
