/*
 * Shows a floating reader panel whose buttons switch the text language mode, toggle the favorite
 * and bookmark state, and start speech playback. Every action except the language label goes
 * through a BookReadActivity held weakly. init must supply that activity and onDestroy drops it.
 * Before init, or once the activity is collected or finishing, those presses do nothing. The
 * language mode lives in the shared AppSettings, so the label is read from there on inflation and
 * after each switch. The favorite and bookmark selection is re-read from the activity whenever the
 * panel becomes visible.
 */
package com.fenrivex.ui.readr.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrivex.reader.R;
import com.fenrivex.ui.BookReadActivity;

import java.lang.ref.WeakReference;

import lib.common.msg.MessageManager;
import lib.common.msg.XMessage;
import lib.common.utils.AppSettings;

import org.greenrobot.eventbus.EventBus;

public class ReadTranslationWidget extends FrameLayout implements View.OnClickListener {
    private Context mContext;
    private TextView mLanModeName;
    private View txtFav;
    private View vBookmark;
    /**
     * A weak reference does not keep the activity reachable, so every use reads it, checks for
     * null and skips the action if the activity is gone or finishing.
     */
    private WeakReference<BookReadActivity> mWRActivity;
    private View ivBookMark;

    public ReadTranslationWidget(Context context) {
        super(context);
        initViews(context);
    }

    public ReadTranslationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ReadTranslationWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Must be called before the buttons can act on the reader; calling it again replaces the
     * previous activity.
     */
    public void init(BookReadActivity activity) {
        mWRActivity = new WeakReference<BookReadActivity>(activity);
    }

    /**
     * All three constructors call this, so the layout is inflated into this view once per
     * instance. Five buttons route to onClick; iv_bookmark is kept only to show the bookmark
     * selection.
     */
    private void initViews(final Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.ft_read_lan_mode_convert_float_widget, this);

        mLanModeName = (TextView) findViewById(R.id.ft_txt_lan_mode_name);
        String strModeName = AppSettings.getInstance().isTransLanMode() ? "简" : "繁";
        mLanModeName.setText(strModeName);
        findViewById(R.id.v_trans).setOnClickListener(this);
        findViewById(R.id.txt_vip).setOnClickListener(this);
        txtFav = findViewById(R.id.txt_fav);
        txtFav.setOnClickListener(this);
        vBookmark = findViewById(R.id.v_bookmark);
        vBookmark.setOnClickListener(this);
        ivBookMark = findViewById(R.id.iv_bookmark);
        findViewById(R.id.v_tts).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        BookReadActivity activity;
        switch (v.getId()) {
            case R.id.txt_vip:
                break;
            case R.id.txt_fav:
                activity = null;
                if (mWRActivity != null) {
                    activity = mWRActivity.get();
                }
                // The selection is read back after the toggle, so the icon shows the state the
                // activity reports.
                if (activity != null && !activity.isFinishing()) {
                    //收藏或取消
                    activity.doChangeFavBook();
                    boolean ret = activity.isFavBook();
                    txtFav.setSelected(ret);
                }

                break;
            case R.id.v_trans:
                AppSettings.getInstance().isTransLanMode();
                activity = null;
                if (mWRActivity != null) {
                    activity = mWRActivity.get();
                }
                if (activity != null && !activity.isFinishing()) {
                    //切换到另一个语言
                    AppSettings.getInstance().saveTransLanMode(!AppSettings.getInstance().isTransLanMode());
                    activity.doChangeLanMode();
                }
                // The refresh is posted and the label redrawn even when no activity was reached;
                // the label then shows the unchanged mode.
                EventBus.getDefault().post(XMessage.obtain(MessageManager.MSG_FT_UI_REFRSH));
                updateView();
                break;
            case R.id.v_tts:
                activity = null;
                if (mWRActivity != null) {
                    activity = mWRActivity.get();
                }
                if (activity != null && !activity.isFinishing()) {
                    activity.doStartTTS();
                    activity.closePopDialog();
                }
                break;
            case R.id.v_bookmark:

                activity = null;
                if (mWRActivity != null) {
                    activity = mWRActivity.get();
                }
                if (activity != null && !activity.isFinishing()) {
                    // The bookmark toggle returns the new state, which drives the icon directly.
                    boolean ret = activity.triggleBookmark();
                    ivBookMark.setSelected(ret);
                }
                break;
        }
    }

    public void updateView() {
        String strModeName = AppSettings.getInstance().isTransLanMode() ? "简" : "繁";
        mLanModeName.setText(strModeName);
    }

    public void onDestroy() {
        mWRActivity = null;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only a change to VISIBLE triggers a refresh. Favorite and bookmark can change while the
        // panel is hidden, so both icons are re-read here.
        if (visibility == VISIBLE) {
            BookReadActivity activity = null;
            if (mWRActivity != null) {
                activity = mWRActivity.get();
            }
            if (activity != null && !activity.isFinishing()) {
                boolean ret = activity.isFavBook();
                txtFav.setSelected(ret);
                ivBookMark.setSelected(activity.isHasBookmark());
            }
        }
    }
}
