/*
 * Base for fragments whose screens share one container layout. onCreateView inflates the common
 * frame and puts the subclass layout from getViewResId into its content area. It then binds the
 * empty, error and loading views laid over that content. The error and loading views toggle with
 * optional 300 ms decelerating fades, and the empty view toggles without animation. Refresh events
 * from the error or empty view reach refresh, which forwards to reload for subclasses to override.
 */
package com.app.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevia.reader.R;
import com.milevia.reader.widget.EmptyViewLayout;
import com.milevia.reader.widget.LoadingLayout;
import com.milevia.reader.widget.NetworkErrorLayout;

public abstract class BaseFragment extends LazyFragment implements NetworkErrorLayout.OnRefreshListener {
    /**
     * Bound by ButterKnife in onCreateView, so these fields stay null until it runs, and every
     * visibility setter needs the view created first.
     */
    @BindView(R.id.empty_view)
    public EmptyViewLayout mEmptyView;
    @BindView(R.id.errorView)
    public NetworkErrorLayout mErrorView;
    @BindView(R.id.loadView)
    public LoadingLayout mLoadView;
    /**
     * Filled by findViewById instead of by binding; the subclass layout is attached inside this
     * view.
     */
    public ConstraintLayout mContentView;

    private void initErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
    }

    public boolean fitsImmersion() {
        return true;
    }

    /**
     * 设置标题栏显示/隐藏
     */
    public void setTitleBarEnable(boolean enable) {
    }

    /**
     * 设置错误界面可见性
     */
    public void setErrorViewEnable(boolean enable, boolean needAnim) {
        // Showing sets VISIBLE before fading alpha from 0 to 1; fillAfter keeps the final alpha
        // after the animation ends.
        if (enable) {
            mErrorView.setVisibility(View.VISIBLE);
            if (needAnim) {
                mErrorView.clearAnimation();
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                mErrorView.startAnimation(alphaAnimation);
            } else {
                // Clearing any running or held fade and forcing alpha to 1 ensures that an earlier
                // fade-out does not leave the view invisible.
                mErrorView.clearAnimation();
                mErrorView.setAlpha(1);
            }
        } else {
            if (needAnim) {
                mErrorView.clearAnimation();
                // The view must stay visible while it fades out; it only becomes GONE in
                // onAnimationEnd.
                mErrorView.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mErrorView.clearAnimation();
                        mErrorView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mErrorView.clearAnimation();
                mErrorView.startAnimation(alphaAnimation);
            } else {
                mErrorView.clearAnimation();
                mErrorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置加载中界面可见性
     */
    public void setLoadViewEnable(boolean enable, boolean needAnim) {
        // Same show and hide rules as setErrorViewEnable, applied to the loading view.
        if (enable) {
            mLoadView.setVisibility(View.VISIBLE);
            if (needAnim) {
                mLoadView.clearAnimation();
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                mLoadView.startAnimation(alphaAnimation);
            } else {
                mLoadView.clearAnimation();
                mLoadView.setAlpha(1);
            }
        } else {
            if (needAnim) {
                // Kept visible for the 300 ms fade; onAnimationEnd then clears the held alpha and
                // hides the view.
                mLoadView.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLoadView.clearAnimation();
                        mLoadView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mLoadView.clearAnimation();
                mLoadView.startAnimation(alphaAnimation);
            } else {
                mLoadView.clearAnimation();
                mLoadView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 内容布局的资源id
     */
    public abstract int getViewResId();

    /**
     * 包裹content内容
     */
    @Override
    public View onCreateView() {
        // Inflated with no parent, so the frame's root layout parameters are not applied; this
        // view is what onCreateView returns.
        View containerView = LayoutInflater.from(context).inflate(R.layout.fragment_base_layout, null);

        mContentView = containerView.findViewById(R.id.contentView);
        // attachToRoot set to true places the subclass layout directly inside mContentView.
        LayoutInflater.from(context).inflate(getViewResId(), mContentView, true);
        // Binding after both inflations lets ButterKnife find views from the frame and from the
        // subclass layout alike.
        ButterKnife.bind(this, containerView);


        // Listeners can only be attached now, once binding has filled these fields.
        mErrorView.setRefreshListener(this);
        mEmptyView.setRefreshListener(this);
        // Called last, so subclass setup sees bound views with their listeners already in place.
        initView();
        return containerView;
    }


    /**
     * 刷新时重新加载
     */
    @Override
    public void refresh() {
        // The error and empty views both arrive here through OnRefreshListener; the default reload
        // does nothing until a subclass overrides it.
        reload();
    }

    /**
     * 加载错误刷新加载
     */
    public void reload() {
    }

    /**
     * 设置空界面可见性
     */
    public void setEmpyViewEnable(boolean visible) {
        // Switches at once, with no fade and without clearing any animation, unlike the error and
        // loading toggles.
        mEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
