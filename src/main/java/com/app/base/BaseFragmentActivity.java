package com.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.qmui.QMUIStatusBarHelper;
import com.app.base.view.TitleBar;
import com.milevia.reader.R;
import com.milevia.reader.widget.EmptyViewLayout;
import com.milevia.reader.widget.LoadingLayout;
import com.milevia.reader.widget.NetworkErrorLayout;

/**
 * The activity version of BaseFragment: a shared layout with a title bar, the content area and the
 * empty, error and loading views. The subclass layout goes into the content area, then the views
 * are bound and initView() and initData() run, in that order.
 */
public abstract class BaseFragmentActivity extends BaseActivity implements NetworkErrorLayout.OnRefreshListener {
    @BindView(R.id.titleBar)
    public TitleBar mTitleBar;
    @BindView(R.id.empty_view)
    public EmptyViewLayout mEmptyView;
    @BindView(R.id.errorView)
    public NetworkErrorLayout mErrorView;
    @BindView(R.id.loadView)
    public LoadingLayout mLoadView;
    public ViewGroup mContentView;

    /**
     * 内容布局的资源id
     */
    public abstract int getViewResId();

    public abstract void initData();

    public abstract void initView();

    /**
     * True: the status bar turns translucent and the title bar is padded down below it.
     */
    public boolean fitsImmersion() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_layout);
        mContentView = findViewById(R.id.contentView);
        LayoutInflater.from(this).inflate(getViewResId(), mContentView, true);
        ButterKnife.bind(this);

        mErrorView.setRefreshListener(this);
        mEmptyView.setRefreshListener(this);
        if (fitsImmersion()) {
            setupImmersion();
        }
        initView();
        initData();
    }

    private void setupImmersion() {
        if (QMUIStatusBarHelper.supportTranslucent()) {
            int statusHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
            ViewGroup.LayoutParams lp = mTitleBar.getLayoutParams();
            if (lp.height > 0) {
                lp.height += statusHeight;
                mTitleBar.setLayoutParams(lp);
            }
            mTitleBar.setPadding(mTitleBar.getPaddingLeft(), mTitleBar.getPaddingTop() + statusHeight, mTitleBar.getPaddingRight(), mTitleBar.getPaddingBottom());
            QMUIStatusBarHelper.translucent(this, getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * 刷新时重新加载: the error and empty views are hidden and initData() runs again.
     */
    @Override
    public void refresh() {
        setErrorViewEnable(false, false);
        setEmpyViewEnable(false);
        initData();
    }

    /**
     * 设置标题栏显示/隐藏
     */
    public void setTitleBarEnable(boolean enable) {
        mTitleBar.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置空界面可见性
     */
    public void setEmpyViewEnable(boolean visible) {
        mEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置错误界面可见性
     */
    public void setErrorViewEnable(boolean enable, boolean needAnim) {
        setViewEnable(mErrorView, enable, needAnim);
    }

    /**
     * 设置加载中界面可见性
     */
    public void setLoadViewEnable(boolean enable, boolean needAnim) {
        setViewEnable(mLoadView, enable, needAnim);
    }

    /**
     * Same fades as BaseFragment: 300 ms in or out; a fading-out view turns GONE when the fade ends.
     */
    private static void setViewEnable(final View view, boolean enable, boolean needAnim) {
        view.clearAnimation();
        if (!needAnim) {
            view.setAlpha(1);
            view.setVisibility(enable ? View.VISIBLE : View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = enable ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        if (!enable) {
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.clearAnimation();
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        view.startAnimation(alphaAnimation);
    }
}
