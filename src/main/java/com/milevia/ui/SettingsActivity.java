/*
 * Settings screen: it sets up the title bar, then routes taps on its rows to a dialog, to other
 * screens, or to a job that removes every downloaded book's task and cache folder. Row taps reach
 * the public handlers through the matching binding class, which gives the views named in the
 * @OnClick annotations debounced click listeners. The cache job runs through RxUtil.IO2Main. A
 * loading indicator is shown when the observer subscribes and is closed when a result or an error
 * arrives.
 */
package com.milevia.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.app.base.BaseFragmentActivity;
import com.app.base.TipDialogUtil;
import com.app.base.WebActivity;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.FileHelper;
import com.download.LocalDownloadManagerService;
import com.milevia.PathUtil;
import com.milevia.db.DownloadBook;
import com.milevia.reader.R;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

public class SettingsActivity extends BaseFragmentActivity {
    /**
     * Builds the launch intent. NEW_TASK lets a non-activity context start it, and CLEAR_TOP
     * reuses an instance already in the task, dropping any activities above it.
     */
    public static Intent Instance(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initData() {
        mTitleBar.setMiddleText(R.string.ft_title_left_item_setting);
        AppSettings.getInstance().isTransLanMode();
    }

    @Override
    public void initView() {
        setTitleBarEnable(true);
        mTitleBar.hideRightView();
        mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
    }

    @OnClick(R.id.txt_copyright)
    public void gotoCopyRight(){
        // Skips the dialog once the activity is destroyed, since a dialog cannot be attached to a
        // dead window.
        if(!AndroidP.isActivityDestroyed(this)) {
            TipDialogUtil.showFeedFackDialog(this);
        }
    }

    @OnClick(R.id.txt_about)
    public void gotoAbout() {
       startActivity(AboutActivity.Instance(getApplicationContext()));
    }

    @OnClick(R.id.txt_clear_book_cache)
    public void doClearCache(){
        // Emits true when every book was processed. Emits false as soon as any step throws; books
        // handled before the failure stay cleared.
        RxUtil.<Boolean>IO2Main(emitter -> {
            try {
                LocalDownloadManagerService service = LocalDownloadManagerService.Instance();
                List<DownloadBook> downloadBooks = XApp.getInstance().getDBHelper().loadAllDowloadBooks();

                for(DownloadBook book : downloadBooks) {
                    // With no download service, only the book's cache folder is removed.
                    if(service != null) {
                        service.deleteDownloadTask(book.getDbId());
                    }
                    String cachePath = PathUtil.getBookCachePath(book.getDbId());
                    // An empty path means there is no folder to delete for this book, so the book
                    // is skipped.
                    if(!TextUtils.isEmpty(cachePath)){
                        FileHelper.deleteFileDirectory(new File(cachePath));
                    }
                }
            }catch (Exception ex) {
                emitter.onNext(false);
                emitter.onComplete();
                return;
            }
            emitter.onNext(true);
            emitter.onComplete();
        }).subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(XApp.getInstance().getResources().getString(R.string.xw_title_clear_cache_success));
                SettingsActivity.this.dismissLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // The loading indicator is handed the disposable, tying it to this subscription.
                SettingsActivity.this.showLoading("操作中..", d);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // A false result shows no toast, but the loading indicator is still closed.
                if (aBoolean) {
                    ToastUtil.showToast(XApp.getInstance().getResources().getString(R.string.xw_title_clear_cache_success));
                }
                SettingsActivity.this.dismissLoading();
            }
        });
    }

    @Override
    public int getViewResId() {
        return R.layout.ft_settings_act;
    }

    @OnClick(R.id.txt_user_protocal)
    public void userProprocal() {
        startActivity(WebActivity.InstanceForUserServiceTerm(SettingsActivity.this));
    }

    @OnClick(R.id.txt_user_privacy)
    public void privacy() {
        startActivity(WebActivity.InstanceForPrivacy(SettingsActivity.this));
    }
}
