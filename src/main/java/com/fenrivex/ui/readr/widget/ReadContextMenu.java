/*
 * Drives the overlay menu of the reading screen: a top bar and a bottom panel slide in and out by
 * animating translationY, and the bottom panel holds a row of action items built from MenuItemView
 * objects. Taps go either to the host BookReadActivity, which is held through a weak reference, or
 * to one of several bottom popup panels, and only one popup is tracked at a time in
 * mShowingWidget. Call init(activity) after construction so that activity actions and popups have
 * a target. A show() call slides the bars in; hide(runnable) slides them out, sets the view GONE
 * after the animation and then runs the runnable. That is how each item opens its panel only after
 * the menu has left the screen.
 */
package com.fenrivex.ui.readr.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.RemoteDownloadState;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookReadActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lib.common.widget.XMViewUtil;

/**
 * Listens to its own top-bar buttons; backdrop taps and item taps are handled by separate
 * listeners created in initView and initMainMenus.
 */
public class ReadContextMenu extends FrameLayout implements View.OnClickListener {
    /**
     * Action ids carried by each MenuItemView; ItemClickListener switches on them to choose what a
     * tap does.
     */
    private static final int ACTION_CATA = 0;
    private static final int ACTION_DOWNLOAD = 1;
    private static final int ACTION_STYLE = 2;
    private static final int ACTION_BRIGHTNESS = 3;
    private static final int ACTION_SETTING = 4;
    /**
     * Milliseconds used both for the slide animations and for the delay before the view is set
     * GONE, so the view disappears only once the bars have finished sliding out.
     */
    private static final int ANIMATION_DURATION = 200;
    private View mTopMainView;
    private TextView mTitleView;
    private View mBottomLayout;
    private LinearLayout mItemLayout;        //主菜单底部
    private ReadProgressWidget mProgressWidget;
    private LayoutInflater mInflater;
    /**
     * Natural heights measured in initView, used as the off-screen translation distances (top bar
     * moves up by mTopHeight, bottom panel down by mBottomHeight).
     */
    private int mTopHeight, mBottomHeight;
    private ReadFontWidget mFontWidget;
    private ReadContextThemeLayout mStyleWidget;
    private ReadSettingWidget mSettingWidget;
    private ReadBrightnessWidget mBrightessWidget;
    private ReadAutoReadWidget mAutoReadWidget;
    private ReadTTSWidget mTTSWidget;

    /**
     * The popup shown by showBottomPopuMenu, or null; dismissShowingWidget dismisses it and clears
     * it.
     */
    private PopupWindow mShowingWidget;
    /**
     * Weak reference so the menu does not keep the activity alive; most callers read it, then
     * check null and isFinishing before calling the activity.
     */
    private WeakReference<BookReadActivity> mWRActivity;
    private ReadTranslationWidget mLanConverterFloatWidget;
    private String bookId;
    private String bookName;

    public ReadContextMenu(Context context) {
        super(context);

        initView();
    }

    public ReadContextMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ReadContextMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    /**
     * Must run before any action can reach the activity: until then mWRActivity is null and the
     * guarded activity calls are skipped. It also hands the activity to the progress and
     * translation widgets.
     */
    public void init(BookReadActivity mActivity) {
        mWRActivity = new WeakReference<BookReadActivity>(mActivity);
        mProgressWidget.init(mWRActivity.get());
        mLanConverterFloatWidget.init(mWRActivity.get());
    }

    /**
     * Main-thread handler that carries the delayed hide; show, hide and onDestroy clear its queue
     * so a stale hide cannot fire later.
     */
    private Handler mMainHandler;

    /**
     * Inflates the menu layout into this frame and wires the buttons. It then measures the bars
     * and moves them off-screen with zero-length animations, so the menu starts hidden.
     */
    private void initView() {
        mMainHandler = new Handler(Looper.getMainLooper());
        setOnClickListener(this);
        mInflater = LayoutInflater.from(getContext());

        //主菜单
        mInflater.inflate(R.layout.ss_read_context_menu_layout, this);
        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.findViewById(R.id.txt_refresh).setOnClickListener(this);
        this.findViewById(R.id.txt_change_source).setOnClickListener(this);
        this.findViewById(R.id.txt_book_info).setOnClickListener(this);

        mTitleView = (TextView) findViewById(R.id.txt_title);

        mBottomLayout = findViewById(R.id.menu_main_bottom_layout);
        mItemLayout = (LinearLayout) findViewById(R.id.menu_main_item_layout);

        mTopMainView = findViewById(R.id.ss_read_top_main);
        mTopMainView.setOnClickListener(this);
        // Measuring with UNSPECIFIED before the first layout gives the bar's natural height;
        // getHeight would still be 0 at this point.
        mTopMainView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mTopHeight = mTopMainView.getMeasuredHeight();
        // Duration 0 moves the bar straight to -mTopHeight, so it starts above the visible area.
        hideTopBar(0);

        mProgressWidget = (ReadProgressWidget) findViewById(R.id.menu_main_jump_layout);
        mLanConverterFloatWidget = (ReadTranslationWidget) findViewById(R.id.ft_menu_main_lanmode_trans_float_layout);

        // Items are added before the bottom panel is measured so that mBottomHeight includes the
        // item row.
        initMainMenus();

        mBottomLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mBottomHeight = mBottomLayout.getMeasuredHeight();
        // Zero duration sets the panel to translationY = mBottomHeight at once, below the visible
        // area.
        hideBottom(0);

        // Replaces the listener set on this view earlier, so a tap on the backdrop hides the menu
        // and asks the activity to show its banner, instead of reaching onClick.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(null);
                showBanner();
            }
        });
    }

    /**
     * Animates from a fixed start of -mTopHeight to 0; for a 120px bar the bar slides from -120
     * down to 0, jumping to -120 first if it was elsewhere.
     */
    private void showTopBar(long time) {
        ObjectAnimator mShowTopAnimator = ObjectAnimator.ofFloat(mTopMainView, "translationY", -mTopHeight, 0);
        mShowTopAnimator.setDuration(time);
        mShowTopAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mShowTopAnimator.start();
    }

    private void hideTopBar(long time) {
        ObjectAnimator mHideTopAnimator = ObjectAnimator.ofFloat(mTopMainView, "translationY", 0, -mTopHeight);
        mHideTopAnimator.setDuration(time);
        mHideTopAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mHideTopAnimator.start();
    }

    /**
     * Mirror of the top bar: the panel slides up from +mBottomHeight (below the screen) to 0.
     */
    private void showBottom(long time) {
        ObjectAnimator mShowBottomAnimator = ObjectAnimator.ofFloat(mBottomLayout, "translationY", mBottomHeight, 0);
        mShowBottomAnimator.setDuration(time);
        mShowBottomAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mShowBottomAnimator.start();
    }

    private void hideBottom(long time) {
        ObjectAnimator mHideBottomAnimator = ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, mBottomHeight);
        mHideBottomAnimator.setDuration(time);
        mHideBottomAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mHideBottomAnimator.start();
    }

    private List<MenuItemView> mMainItems;

    /**
     * Builds the item list, then inflates one view per item into mItemLayout in list order, which
     * sets the left-to-right order on screen.
     */
    private void initMainMenus() {
        mMainItems = new ArrayList<MenuItemView>();

        mMainItems.add(new MenuItemView(ACTION_CATA, XApp.getInstance().getResources().getString(R.string.txt_directory), R.drawable.ft_read_menu_i_dir_selector));
        mMainItems.add(new MenuItemView(ACTION_STYLE, XApp.getInstance().getResources().getString(R.string.hint_read_menu_display), R.drawable.ft_read_menu_i_style_selector));
        mMainItems.add(new MenuItemView(ACTION_BRIGHTNESS, XApp.getInstance().getResources().getString(R.string.txt_menu_light), R.drawable.ft_read_menu_i_brightness_selector));
        mMainItems.add(new MenuItemView(ACTION_SETTING, XApp.getInstance().getResources().getString(R.string.setting), R.drawable.ft_read_menu_i_settings_selector));

        for (MenuItemView item : mMainItems) {
            View view;
            // A download item uses its own layout with an extra progress text, and the item is
            // cast to DownloadMenuItemView to keep that view.
            if (item.actionId == ACTION_DOWNLOAD) {
                view = (RelativeLayout) mInflater.inflate(R.layout.s_read_menu_download_gv_item, null);
                item.iconView = (ImageView) view.findViewById(R.id.item_image);
                item.iconView.setImageResource(item.imgResId);
                item.pointView = (ImageView) view.findViewById(R.id.iv_point);
                item.pointView.setVisibility(View.GONE);
                item.titleView = (TextView) view.findViewById(R.id.item_text);
                item.titleView.setText(item.title);
                ((DownloadMenuItemView) item).txtProgress = (TextView) view.findViewById(R.id.txt_progress);
            } else {
                view = (RelativeLayout) mInflater.inflate(R.layout.ft_read_menu_gv_item, null);
                item.iconView = (ImageView) view.findViewById(R.id.item_image);
                item.iconView.setImageResource(item.imgResId);
                item.pointView = (ImageView) view.findViewById(R.id.iv_point);
                item.pointView.setVisibility(View.GONE);
                item.titleView = (TextView) view.findViewById(R.id.item_text);
                item.titleView.setText(item.title);
            }
            // Width 0 with weight 1 makes the items share the row equally; four items in a 1080px
            // row get about 270px each.
            mItemLayout.addView(view, mItemLayout.getChildCount(),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
            // Each view gets its own listener bound to its item, so the action id travels with the
            // tap.
            view.setOnClickListener(new ItemClickListener(item));
        }

        mItemLayout.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Cancels any pending delayed hide first, so a hide posted just before this call cannot set
     * the view GONE after it reappears. A null name skips the refresh of the title and item badges
     * and keeps what was shown before.
     */
    public void show(String bookId2, String name, boolean newChapter, boolean isTts) {
        mMainHandler.removeCallbacksAndMessages(null);
        if (name != null) {
            //刷新显示状态
            for (MenuItemView item : mMainItems) {
                if (item.actionId == ACTION_CATA) {
                    // The point on the catalog item marks that a new chapter is available.
                    item.pointView.setVisibility(newChapter ? View.VISIBLE : View.GONE);
                } else if (item.actionId == ACTION_DOWNLOAD) {
                    DownloadMenuItemView itemVew = (DownloadMenuItemView) item;
                    itemVew.setData(bookId2);
                }
            }
            mTitleView.setText(name);
            // The title's parent must be a LinearLayout for this cast to succeed.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTitleView.getLayoutParams();
            // Caps the title at half the screen width, for example 540px on a 1080px screen,
            // leaving room for the buttons beside it.
            lp.width = XApp.getInstance().getScreenWidth() / 2;
            mTitleView.setLayoutParams(lp);
        }
        setVisibility(View.VISIBLE);
        // Tells the progress widget the menu is up, before the slide-in starts.
        mProgressWidget.setMenuShowing(true);
        showDefaultLayout();

        showBottom(ANIMATION_DURATION);
        showTopBar(ANIMATION_DURATION);
    }
    /**
     * Asks the activity to show its banner, but only while the activity is still reachable and not
     * finishing.
     */
    private void showBanner(){
        BookReadActivity mBookReadActivity = null;
        if (mWRActivity != null) {
            mBookReadActivity = mWRActivity.get();
        }
        if (mBookReadActivity != null && !mBookReadActivity.isFinishing()) {
            mBookReadActivity.showBannerAdView();
        }
    }

    /**
     * Makes the progress and translation widgets visible again each time the menu opens.
     */
    private void showDefaultLayout() {
        mProgressWidget.setVisibility(View.VISIBLE);
        mLanConverterFloatWidget.setVisibility(View.VISIBLE);
    }


    /**
     * True while the menu view itself is visible or while the style, font or auto-read popup is
     * showing; the settings, brightness and TTS popups are not part of this check.
     */
    public boolean isShowing() {
        if (getVisibility() == View.VISIBLE ||
                (mStyleWidget != null && mStyleWidget.isShowing()) ||
                (mFontWidget != null && mFontWidget.isShowing()) ||
                (mAutoReadWidget != null && mAutoReadWidget.isShowing())) {
            return true;
        }
        return false;
    }

    /**
     * Cancels the pending hide, closes any popup and destroys the child widgets, then drops the
     * references. After this call, show and hide must not be called, because they use
     * mProgressWidget.
     */
    public void onDestroy() {
        mMainHandler.removeCallbacksAndMessages(null);
        dismissShowingWidget();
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
        mShowingWidget = null;
        mInflater = null;
    }

    /**
     * When a popup is open this call only dismisses that popup and returns; the menu stays as it
     * is and delay is not run. Otherwise it slides both bars out and posts the GONE step plus the
     * callback.
     */
    public void hide(final Runnable delay) {
        if (dismissShowingWidget()) {
            return;
        }

        mProgressWidget.hideUndo();
        hideBottom(ANIMATION_DURATION);
        hideTopBar(ANIMATION_DURATION);

        // hide the menu and run the callback once the hide animation has finished
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler.postDelayed(new HideMenuRunnable(delay), ANIMATION_DURATION);
    }

    /**
     * Runs on the main thread once the slide-out has had time to finish; it sets the view GONE
     * before running the callback, so a panel opened by the callback appears with the menu already
     * gone.
     */
    class HideMenuRunnable implements Runnable {
        private Runnable mRunnable;

        public HideMenuRunnable(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            mProgressWidget.setMenuShowing(false);
            setVisibility(View.GONE);

            if (mRunnable != null) {
                mRunnable.run();
                // Cleared after running so the same callback cannot run a second time.
                mRunnable = null;
            }
        }
    }

    /**
     * Returns true only when a tracked popup was actually showing and got dismissed, which lets
     * hide treat a back tap as "close the popup" first.
     */
    private boolean dismissShowingWidget() {
        boolean result = false;
        if (mShowingWidget != null && mShowingWidget.isShowing()) {
            mShowingWidget.dismiss();
            result = true;
            mShowingWidget = null;
        }
        return result;
    }

    /**
     * Acts as a toggle: if this popup is already up it is closed. Otherwise any other tracked
     * popup is closed and this one is anchored to the bottom of the decor view, so the context
     * must be an Activity.
     */
    private void showBottomPopuMenu(PopupWindow popuWidget) {
        if (popuWidget.isShowing()) {
            dismissShowingWidget();
            return;
        }
        dismissShowingWidget();

        popuWidget.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        mShowingWidget = popuWidget;
    }

    /**
     * Handles the top-bar buttons. Refresh, book info and change source each call the activity if
     * it is alive, then hide the menu. Back passes finishRunnable, so the activity closes only
     * after the slide-out.
     */
    @Override
    public void onClick(View v) {
        BookReadActivity mBookReadActivity;
        switch (v.getId()) {
            case R.id.txt_refresh:
                mBookReadActivity = null;
                if (mWRActivity != null) {
                    mBookReadActivity = mWRActivity.get();
                }
                if (mBookReadActivity != null && !mBookReadActivity.isFinishing()) {
                    mBookReadActivity.doRefresh();
                }
                hide(null);
                break;
            case R.id.txt_book_info:
                mBookReadActivity = null;
                if (mWRActivity != null) {
                    mBookReadActivity = mWRActivity.get();
                }
                if (mBookReadActivity != null && !mBookReadActivity.isFinishing()) {
                    mBookReadActivity.menuAddBookHistory();
                    mBookReadActivity.openDetailActivity();
                }
                hide(null);
                break;
            case R.id.txt_change_source:
                mBookReadActivity = null;
                if (mWRActivity != null) {
                    mBookReadActivity = mWRActivity.get();
                }
                if (mBookReadActivity != null && !mBookReadActivity.isFinishing()) {
                    mBookReadActivity.showExchangeSourceDialog();
                }
                hide(null);
                break;
            case R.id.btn_back:
                hide(finishRunnable);
                break;
        }
    }

    /**
     * Runs as a hide callback, so the menu is already GONE. The popup is created once with a
     * dismiss listener that brings the banner back, and it is reused on later taps.
     */
    private final Runnable showSettingMenu = new Runnable() {
        @Override
        public void run() {
            if (mSettingWidget == null) {
                // Reads the activity straight from the weak reference, so init must have been
                // called and the activity must still exist.
                mSettingWidget = new ReadSettingWidget(mWRActivity.get());
                mSettingWidget.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showBanner();
                    }
                });
            }
            // Closes any popup still tracked before this one is shown; if none is open, it replays
            // the hide and posts another GONE step.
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
            hide(null);
            showBottomPopuMenu(mFontWidget);
        }
    };

    /**
     * Entry points for the activity; they run the panel runnables at once instead of waiting for a
     * hide animation.
     */
    public void doShowAutoRead() {
        showAutoReadMenu.run();
    }
    public void doShowTTSMenu() {
        showTTSReadMenu.run();
    }
    /**
     * Same pattern as the other panels. In addition, dismissing it resumes auto reading when the
     * activity still reports auto-read mode.
     */
    private Runnable showAutoReadMenu = new Runnable() {
        @Override
        public void run() {
            if (mAutoReadWidget == null) {
                mAutoReadWidget = new ReadAutoReadWidget(mWRActivity.get());
                mAutoReadWidget.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showBanner();
                        BookReadActivity mBookReadActivity = null;
                        if (mWRActivity != null) {
                            mBookReadActivity = mWRActivity.get();
                        }
                        if (mBookReadActivity != null && !mBookReadActivity.isFinishing() && mBookReadActivity.isAutoReadMode()) {
                            mBookReadActivity.resumeAutoRead();
                        }
                    }
                });
            }

            hide(null);
            showBottomPopuMenu(mAutoReadWidget);
        }
    };
    /**
     * Same pattern, but on dismiss it resumes speech when the activity reports that TTS is still
     * open.
     */
    private Runnable showTTSReadMenu = new Runnable() {
        @Override
        public void run() {
            if (mTTSWidget == null) {
                mTTSWidget = new ReadTTSWidget(mWRActivity.get());
                mTTSWidget.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showBanner();
                        BookReadActivity mBookReadActivity = null;
                        if (mWRActivity != null) {
                            mBookReadActivity = mWRActivity.get();
                        }
                        if (mBookReadActivity != null && !mBookReadActivity.isFinishing() && mBookReadActivity.isTTSOpening()) {
                            mBookReadActivity.resumeTTS();
                        }
                    }
                });
            }

            hide(null);
            showBottomPopuMenu(mTTSWidget);
        }
    };


    /**
     * Lazily built brightness panel; when it closes, the banner is shown again.
     */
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
            hide(null);
            showBottomPopuMenu(mBrightessWidget);
        }
    };

    /**
     * Callback for the catalog item: it opens the activity's catalog after the menu has slid away.
     */
    private Runnable toCataLogRunnable = new Runnable() {
        @Override
        public void run() {
            BookReadActivity mBookReadActivity = null;
            if (mWRActivity != null) {
                mBookReadActivity = mWRActivity.get();
            }
            if (mBookReadActivity != null && !mBookReadActivity.isFinishing()) {
                mBookReadActivity.showCategory();
            }
            hide(null);
        }
    };

    /**
     * Callback for the back button; closing the activity waits until the hide animation has run.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            BookReadActivity mBookReadActivity = null;
            if (mWRActivity != null) {
                mBookReadActivity = mWRActivity.get();
            }
            if (mBookReadActivity != null && !mBookReadActivity.isFinishing()) {
                mBookReadActivity.doClose();
            }
        }
    };

    /**
     * Most actions hand a runnable to hide, so their panel opens only after the slide-out. The
     * download action toggles in place and leaves the menu open.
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
                    DownloadMenuItemView itemVew = (DownloadMenuItemView) mItem;
                    // isDownloading decides the toggle direction: a tap while downloading stops
                    // it, otherwise it starts.
                    if (itemVew.isDownloading) {
                        itemVew.stopDownload();
                    } else {
                        itemVew.startDownload();
                    }
                    break;
                case ACTION_BRIGHTNESS:
                    hide(showBrightnessMenu);
                    break;
                case ACTION_STYLE:
                    hide(showStyleMenu);
                    break;
                case ACTION_SETTING:
                    hide(showSettingMenu);
                    break;
            }
        }
    }

    /**
     * Pairs an action with its title and icon resource, plus the views that initMainMenus fills
     * in; init and updateUI do nothing here and are overridden by the download item.
     */
    public class MenuItemView {
        public int actionId;
        public String title;
        public ImageView iconView;
        public ImageView pointView;
        public TextView titleView;
        public int imgResId;
        public boolean checked;

        public MenuItemView(int id, String title, int resId) {
            actionId = id;
            this.title = title;
            imgResId = resId;
        }

        public void init() {
        }
        public void updateUI(){
        }
    }

    /**
     * Download item that keeps a downloading flag and the book id; its refresh methods ask the
     * activity for the download state of bookId and switch between a spinning progress look and
     * the idle icon.
     */
    public class DownloadMenuItemView extends MenuItemView {
        private boolean isDownloading = false;

        private String bookId;
        private TextView txtProgress;

        public DownloadMenuItemView() {
            super(ACTION_DOWNLOAD, XApp.getInstance().getResources().getString(R.string.download), R.drawable.ft_read_menu_i_download_selector);

        }

        public void setData(String bookId) {
            this.bookId = bookId;
        }

        /**
         * Clears the flag and refreshes even when the activity is gone, so the item returns to
         * idle either way.
         */
        public void stopDownload() {
            BookReadActivity mBookReadActivity = null;
            if (mWRActivity != null) {
                mBookReadActivity = mWRActivity.get();
            }
            if (mBookReadActivity != null && !mBookReadActivity.isFinishing()) {
                mBookReadActivity.deleteDownloadTask(bookId);
            }
            isDownloading = false;
            updateUI();
        }

        /**
         * Sets the flag only when the activity was reached and asked to download.
         */
        public void startDownload() {
            BookReadActivity mBookReadActivity = null;
            if (mWRActivity != null) {
                mBookReadActivity = mWRActivity.get();
            }
            if (mBookReadActivity != null && !mBookReadActivity.isFinishing()) {
                mBookReadActivity.downloadBook();
                isDownloading = true;
                updateUI();
            }
        }

        /**
         * Restores the idle look: hides the progress text, stops the spin and puts back the
         * original icon and title.
         */
        public void updateDownloadFinished(){
            txtProgress.setVisibility(View.GONE);
            iconView.clearAnimation();
            iconView.setImageResource(imgResId);
            titleView.setText(title);
        }
        /**
         * The displayed percentage comes from the RemoteDownloadState that the activity returns
         * for bookId; with no activity, a finishing activity or an empty bookId, the item shows
         * idle.
         */
        public void updateBookDownloadStateUI(int max, int process) {
            BookReadActivity mBookReadActivity = null;
            if (mWRActivity != null) {
                mBookReadActivity = mWRActivity.get();
            }
            RemoteDownloadState state = null;
            if (mBookReadActivity != null && !mBookReadActivity.isFinishing() && !TextUtils.isEmpty(bookId)) {
                state = mBookReadActivity.getDownloadState(bookId);
            }

            if (state != null) {
                txtProgress.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ic_read_menu_item_downloading);
                Animation operatingAnim = AnimationUtils.loadAnimation(XApp.getInstance().getApplicationContext(), R.anim.anim_full_rotation_infinitely);
                iconView.startAnimation(operatingAnim);
                // Swaps the title for a fixed pause label while a download state exists.
                XMViewUtil.setText(titleView, "暂停");
                // A non-positive max is written back into the state as 100 with process 0, which
                // shows 0.0% instead of dividing by zero.
                if (state.max <= 0) {
                    state.max = 100;
                    state.process = 0;
                }
                // One decimal place, for example process 37 of max 200 gives 37 * 100 / 200 =
                // 18.5%.
                String progress = String.format("%.1f%%", state.process * 100.0F / state.getMax());
                XMViewUtil.setText(txtProgress, progress);
            } else {
                txtProgress.setVisibility(View.GONE);
                iconView.clearAnimation();
                iconView.setImageResource(imgResId);
                titleView.setText(title);
            }
        }
        @Override
        public void updateUI() {
            BookReadActivity mBookReadActivity = null;
            if (mWRActivity != null) {
                mBookReadActivity = mWRActivity.get();
            }
            RemoteDownloadState state = null;
            if (mBookReadActivity != null && !mBookReadActivity.isFinishing() && !TextUtils.isEmpty(bookId)) {
                state = mBookReadActivity.getDownloadState(bookId);
            }
            if (state != null) {
                txtProgress.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ic_read_menu_item_downloading);
                Animation operatingAnim = AnimationUtils.loadAnimation(XApp.getInstance().getApplicationContext(), R.anim.anim_full_rotation_infinitely);
                iconView.startAnimation(operatingAnim);
                XMViewUtil.setText(titleView, "暂停");
                // Here a non-positive max becomes 1000 and process is kept, so process 0 shows
                // 0.0%; the fallback is written into the returned state object.
                if (state.max <= 0) {
                    state.max = 1000;
                }
                String progress = String.format("%.1f%%", state.process * 100.0F / state.getMax());
                XMViewUtil.setText(txtProgress, progress);
            } else {
                txtProgress.setVisibility(View.GONE);
                iconView.clearAnimation();
                iconView.setImageResource(imgResId);
                titleView.setText(title);
            }
        }

        @Override
        public void init() {
            BookReadActivity mBookReadActivity = null;
            if (mWRActivity != null) {
                mBookReadActivity = mWRActivity.get();
            }
            RemoteDownloadState state = null;
            if (mBookReadActivity != null && !mBookReadActivity.isFinishing() && !TextUtils.isEmpty(bookId)) {
                state = mBookReadActivity.getDownloadState(bookId);
            }

            // The flag is derived from whether the activity has a download state for this book.
            isDownloading = (state != null);
            updateUI();
        }

    }


    /**
     * Refreshes every item; the base updateUI is empty, so only download items change.
     */
    public void UpdateUI() {
        for (MenuItemView item : mMainItems) {
            item.updateUI();
        }
    }
    /**
     * Resets each download item to its idle look after a download finishes.
     */
    public void updateBookDownloadFinishedUI() {
        for (MenuItemView item : mMainItems) {
           if(item instanceof DownloadMenuItemView){
                ((DownloadMenuItemView) item).updateDownloadFinished();
            }
        }
    }
    /**
     * Updates only the first download item in the list; the loop stops there.
     */
    public void updateBookDownloadStateUI(int max, int process) {
        for (MenuItemView item : mMainItems) {
            if (item instanceof DownloadMenuItemView) {
                DownloadMenuItemView downloadMenuItemView = (DownloadMenuItemView) item;
                downloadMenuItemView.updateBookDownloadStateUI(max, process);
                break;
            }
        }
    }
}
