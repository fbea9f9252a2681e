/*
 * Presenter contract for the main screen, adding tab-entry building, an update hook and a
 * permission task to BasePresenter.
 */
package com.fenrivex.ui.store;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.ss.base.mvp.BasePresenter;

import java.util.ArrayList;

public interface MainContract {


    interface Presenter extends BasePresenter {
        public ArrayList<CustomTabEntity> getTabEntity();

        void getUpdate();

        void locationPermissionsTask();
    }

}
