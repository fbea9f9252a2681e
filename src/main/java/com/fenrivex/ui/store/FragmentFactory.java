/*
 * Keeps one process-wide holder that creates each of four store page fragments on first request
 * and returns that same instance on every later call. The holder and each getter use a null check,
 * then a lock on the class object, then a second null check. This means concurrent first calls
 * build only one instance, and later calls skip the lock.
 */
package com.fenrivex.ui.store;

import braletro.app.VVPageFragment;

public class FragmentFactory {
    /**
     * Created by getInstance on first use and kept for the life of the process.
     */
    private static FragmentFactory mInstance;
    private VVPageFragment mHomeFragment;
    private VVPageFragment mJingXuanFragment;
    private VVPageFragment mFullFragment;
    private VVPageFragment mCateFragment;

    private FragmentFactory() {
    }

    public static FragmentFactory getInstance() {
        if (mInstance == null) {
            synchronized (FragmentFactory.class) {
                // The second check is needed because another thread may have created the instance
                // while this one waited for the lock.
                if (mInstance == null) {
                    mInstance = new FragmentFactory();
                }
            }
        }

        return mInstance;
    }

    public VVPageFragment getHomeFragment() {
        if (mHomeFragment == null) {
            synchronized (FragmentFactory.class) {
                if (mHomeFragment == null) {
                    mHomeFragment = VVPageFragment.instanceForHome();
                }
            }
        }
        return mHomeFragment;
    }

    /**
     * The discover page is cached in mJingXuanFragment.
     */
    public VVPageFragment getDiscoverFragment() {
        if (mJingXuanFragment == null) {
            synchronized (FragmentFactory.class) {
                if (mJingXuanFragment == null) {
                    mJingXuanFragment = VVPageFragment.instanceDiscoverList();
                }
            }
        }
        return mJingXuanFragment;
    }

    /**
     * The rank-top page is cached in mFullFragment.
     */
    public VVPageFragment getRankTopFragment() {
        if (mFullFragment == null) {
            synchronized (FragmentFactory.class) {
                if (mFullFragment == null) {
                    mFullFragment = VVPageFragment.instanceForRankTop();
                }
            }
        }


        return mFullFragment;
    }

    public VVPageFragment getCateFragment() {
        if (mCateFragment == null) {
            synchronized (FragmentFactory.class) {
                if (mCateFragment == null) {
                    mCateFragment = VVPageFragment.instanceForCate();
                }
            }
        }

        return mCateFragment;
    }
}
