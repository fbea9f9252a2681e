/*
 * Presenter for the main screen that keeps the main Activity, builds tab-bar entries from resource
 * arrays, and requests the external-storage write permission through EasyPermissions. The
 * constructor casts its argument to Activity, so whatever implements the contract must be an
 * Activity. unSubscribe drops that reference, and after that getTabEntity and the permission task
 * must not be called. subscribe and getUpdate do nothing.
 */
package com.fenrivex.ui.store;

import android.Manifest;
import android.app.Activity;
import android.content.res.TypedArray;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.fenrivex.reader.R;

import java.util.ArrayList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainPresenter implements MainContract.Presenter {
    private Activity activity;
    private static final int RC_LOCATION_CONTACTS_PERM = 124;
    /**
     * Holds only the external-storage write permission, and it is the whole set requested under
     * code 124.
     */
    private static final String[] LOCATION_AND_CONTACTS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public MainPresenter(MainContract view) {
        activity = (Activity) view;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
        if (activity != null) {
            activity = null;
        }
    }

    @Override
    public ArrayList<CustomTabEntity> getTabEntity() {
        ArrayList<CustomTabEntity> mList = new ArrayList<>();
        TypedArray iconUnSelectArray = activity.getResources().obtainTypedArray(R.array.main_tab_un_select);
        TypedArray iconSelectArray = activity.getResources().obtainTypedArray(R.array.main_tab_select);
        String[] stringArray = activity.getResources().getStringArray(R.array.home_tabs);
        // Tab count follows the title array. Title i takes its icons from position i of both icon
        // arrays, and falls back to the home icons when that entry has no resource.
        for (int i = 0; i < stringArray.length; i++) {
            int unSelectRes = iconUnSelectArray.getResourceId(i, R.drawable.tab_home_unselect);
            int selectRes = iconSelectArray.getResourceId(i, R.drawable.tab_home_select);
            mList.add(new TabEntity(stringArray[i], selectRes, unSelectRes));
        }
        // The typed arrays are released once read and must not be used afterwards.
        iconUnSelectArray.recycle();
        iconSelectArray.recycle();
        return mList;
    }

    @Override
    public void getUpdate() {
    }

    @Override
    public void locationPermissionsTask() {
        startPermissionsTask();
    }

    /**
     * EasyPermissions calls this method again when request code 124 is granted, so the request
     * below is made only while permission is still missing.
     */
    @AfterPermissionGranted(RC_LOCATION_CONTACTS_PERM)
    private void startPermissionsTask() {
        if (!hasPermissions()) {
            EasyPermissions.requestPermissions(activity,
                    activity.getResources().getString(R.string.ss_tip_rationale_sdcard),
                    RC_LOCATION_CONTACTS_PERM, LOCATION_AND_CONTACTS);
        }
    }

    /**
     * Checks the same single permission that LOCATION_AND_CONTACTS requests.
     */
    private boolean hasPermissions() {
        return EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
