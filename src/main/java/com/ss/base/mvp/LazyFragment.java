/*
 * Fragment for ViewPager pages that defers initData until the page is first visible. Later
 * visibility changes are reported through onFragmentResume and onFragmentPause. Visibility comes
 * from setUserVisibleHint, or from onViewCreated reading the hint when it arrived before the view
 * existed. isFirstVisible makes initData run once per onCreate, and isFragmentVisible suppresses a
 * pause when no resume was reported.
 */
package com.ss.base.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>
 * Fragment 懒加载
 * setUserVisibleHint和onViewCreated的顺序有所差别，旧版本若用新版本的方式取fragment对用户是否可见
 * 则无法满足预加载的需求。所以，此处在onViewCreated中额外做了一次取值判断
 */

public abstract class LazyFragment extends Fragment {
    /*是否第一次可见（尚未加载数据）*/
    private boolean isFirstVisible;
    /*Fragment 的 onCreateView 的 view*/
    private View rootView;
    /*是否对用户可见*/
    private boolean isFragmentVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 由于ViewPager会预加载，视图尚未创建时 rootView 为空，
        // 此时交给onViewCreated()触发加载。
        if (rootView == null) {
            // The hint is still stored by super, and onViewCreated reads it once the view exists.
            return;
        }
        if (isFirstVisible && isVisibleToUser) {
            isFirstVisible = false;
            initData();
        }
        // A resume is reported on every visible hint, even a repeated one, while a pause is
        // reported only after a resume.
        if (isVisibleToUser) {
            isFragmentVisible = true;
            onFragmentVisibleChange(true);
        } else {
            if (isFragmentVisible) {
                isFragmentVisible = false;
                onFragmentVisibleChange(false);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here so a newly created fragment loads its data again the first time it becomes
        // visible.
        isFirstVisible = true;
        isFragmentVisible = false;
        rootView = null;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses build their view in the no-argument overload; the inflater, container and
        // saved state are not passed on.
        return onCreateView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only the first view is kept; on a later call, rootView still holds that first view and
        // it is the one passed to super.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (isFirstVisible) {
                    isFirstVisible = false;
                    initData();
                }
                isFragmentVisible = true;
                onFragmentVisibleChange(true);
            }
        }
        super.onViewCreated(rootView, savedInstanceState);
    }

    private void onFragmentVisibleChange(boolean isVisible) {
        if (isVisible) {
            onFragmentResume();
        } else {
            onFragmentPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public abstract View onCreateView();

    //界面可见时的动作。
    public void onFragmentResume() {


    }

    //界面不可见时的动作。
    public void onFragmentPause() {


    }

    public abstract void initData();

    public abstract void initView();

}
