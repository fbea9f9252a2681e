/*
 * A title bar view, inflated from a layout and bound with ButterKnife, with head, search and
 * read-history icons plus close and all actions. Search and history clicks start activities
 * directly. The head click posts an EventBus message and then notifies an optional callback.
 * showBookShelfManagerMode switches the bar to shelf-management mode, and the remaining setters
 * wire the close and all listeners, change the title and toggle individual icons.
 */
package com.app.base.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.image.GlideUtil;
import com.library.radiusview.RadiusImageView;
import com.milevia.reader.R;
import com.milevia.ui.HistoryActivity;
import com.milevia.ui.SearchActivity;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;

import org.greenrobot.eventbus.EventBus;

public class MainTitleBar extends ConstraintLayout {

    @BindView(butterknife.R.id.title)
    TextView mTitle;
    @BindView(R.id.search)
    ImageView mSearch;
    @BindView(R.id.read_history)
    ImageView mReadHistory;
    @BindView(R.id.head)
    RadiusImageView mHead;
    @BindView(R.id.all)
    TextView mAll;
    @BindView(R.id.close)
    TextView mClose;

    public MainTitleBar(Context context) {
        this(context, null);
    }

    public MainTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this view before ButterKnife.bind, because bind looks
        // up the annotated fields among these children.
        LayoutInflater.from(context).inflate(R.layout.act_main_title_bar_layout, this);
        setBackgroundResource(R.color.colorPrimary);
        ButterKnife.bind(this, this);

        // This must come after bind, since mTitle stays null until then.
        mTitle.setTypeface(XApp.getInstance().getWebFont());
    }

    public interface MainTitleBarCallback {
        void onHead();
        void onSearch();
        void onReadHistory();
    }

    /**
     * May be null. setCallback returns this so calls can be chained.
     */
    MainTitleBarCallback callback;
    public MainTitleBarCallback getCallback() {
        return callback;
    }

    public MainTitleBar setCallback(MainTitleBarCallback callback) {
        this.callback = callback;
        return this;
    }

    @OnClick({R.id.head})
    public void head() {
        // The message goes to the default EventBus before the callback runs, so subscribers
        // receive it whether or not a callback is set. The number is passed as the message's what
        // code.
        EventBus.getDefault().post(Message.obtain(null, 1793));
        if (callback != null) {
            callback.onHead();
        }
    }
    @OnClick({R.id.search})
    public void search() {
        getContext().startActivity(SearchActivity.Instance(getContext()));
    }
    @OnClick({R.id.read_history})
    public void readHistory() {
        // Started from the application instance rather than from this view's context, unlike
        // search.
        XApp.getInstance().startActivity(HistoryActivity.Instance(XApp.getInstance()));
    }

    public void setTitle(@StringRes int title) {
        // Resolves the string resource through this view's resources, then sets the text the same
        // way as the String overload.
        XMViewUtil.setText(mTitle, getResources().getString(title));
    }

    public void setTitle(String title) {
        XMViewUtil.setText(mTitle, title);
    }

    public void setOnCloseClick(OnClickListener listener) {
        mClose.setOnClickListener(listener);
    }
    public void setOnAllClick(OnClickListener listener) {
        mAll.setOnClickListener(listener);
    }

    /**
     * Nothing in this class reverses this mode as a whole. The icon visibility setters can restore
     * icons, but close and all stay visible and the title keeps the manager text.
     */
    public void showBookShelfManagerMode() {
        mClose.setVisibility(VISIBLE);
        mAll.setVisibility(VISIBLE);
        mTitle.setText(XApp.getInstance().getResources().getString(R.string.nav_title_shelf_mgr));
        mHead.setVisibility(GONE);
        mSearch.setVisibility(GONE);
        mReadHistory.setVisibility(GONE);
    }

    public void setReadHistoryVisible(boolean visible) {
        mReadHistory.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSearchVisible(boolean visible) {
        mSearch.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHeadVisible(boolean visible) {
        mHead.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHeadUrl(String imageUrl) {
        // While the image loads, or if it fails, the head shows the default ic_nav_bar_head
        // drawable.
        GlideUtil.load(getContext(), imageUrl, R.drawable.ic_nav_bar_head, mHead);
    }

    public void setAllText(String text) {
        mAll.setText(text);
    }
}
