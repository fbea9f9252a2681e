/*
 * Shows a management sheet for one shelf book, with actions to open its details, download or pause
 * it, clear its cache, and delete it. newInstance takes the instance that DialogFactory caches for
 * the context and sets a Bundle with the title. The book itself is handed over through
 * AppParamUtils under KEY_BOOK and read back in bindViews. The host AppFrameActivity is held
 * weakly. Each download-related call first checks that the activity is still present and not
 * finishing.
 */
package lib.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.AppParamUtils;
import com.velsania.CacheHelper;
import com.download.LocalDownloadManagerService;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.AppFrameActivity;
import com.fenrivex.ui.NovelInfoActivity;

import java.lang.ref.WeakReference;

import lib.common.bean.DownloadBook;
import lib.common.bean.FavBook;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.msg.MessageManager;
import lib.common.msg.XMessage;
import lib.common.utils.AppSettings;
import lib.common.utils.ToastUtil;
import lib.common.widget.XMViewUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 书籍管理对话框，供用户操作书籍，具体的操作包括：删除书籍、下载书籍、清除缓存、查看书籍详细信息
 */

public class FavReadsManageDialog extends BaseDialog {

    private static final String KEY_TITLE = "key_title";
    private static final String KEY__SHOW_PAY_VIEW = "key_show_pay_view";
    private static final String KEY_BOOK = "key_book";
    /**
     * Repeated calls from the same context return the same cached object with its params replaced.
     * If setFrameActivity is never called, every download-related step is skipped because
     * getFrameActivity returns null.
     */
    public static FavReadsManageDialog newInstance(Context context, final String title,
                                             boolean showPayView, final FavBook book) {
        FavReadsManageDialog dialog = (FavReadsManageDialog) DialogFactory
                .getDialog("fav_reading_manager_dialog", context, FavReadsManageDialog.class);
        dialog.setParams(createArguments(title, showPayView, book));
        return dialog;
    }
    protected static Bundle createArguments(final String title, boolean showPayView, final FavBook book) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putBoolean(KEY__SHOW_PAY_VIEW, showPayView);
        // The book is not stored in the Bundle. bindViews pulls it back under the same key, so it
        // must be put before the views are bound.
        AppParamUtils.put(KEY_BOOK, book);
        return bundle;
    }

    FavBook book;
    /**
     * A weak reference, so an open dialog does not keep the activity from being collected.
     */
    WeakReference<AppFrameActivity> frameActivityRef;
    public FavReadsManageDialog setFrameActivity(AppFrameActivity activity) {
        frameActivityRef = new WeakReference<AppFrameActivity>(activity);
        return this;
    }

    private AppFrameActivity getFrameActivity() {
        return frameActivityRef != null ? frameActivityRef.get() : null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ss_fav_reads_manage_dialog_layout;
    }

    @Override
    protected void bindViews(Bundle savedInstanceState) {
        final String title;
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        // Without params the default title is used; with params, a null or empty title leaves the
        // layout's own text in place.
        if (this.params != null) {
            title = this.params.getString(KEY_TITLE);
        } else {
            title = "图书管理";
        }

        book = (FavBook)AppParamUtils.pull(KEY_BOOK);
        if (!TextUtils.isEmpty(title)) {
            XMViewUtil.setText(txtTitle, title);
        }
        findViewById(R.id.txt_book_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FavBook book1 = book;
                startActivity(NovelInfoActivity.Instance(getActivity(), book1.getBookId()));
                dismiss();
            }
        });

        TextView txtDownload = (TextView) findViewById(R.id.txt_download_book);
        txtDownload.setVisibility(View.GONE);
        // Whether the book is downloading is decided once, when the views are bound. Example: if
        // getDownloadState returns non-null, the label reads as pause and a click deletes the
        // task. A state change while the dialog is open does not update either.
        final boolean downloading;
        AppFrameActivity frameActivity = getFrameActivity();
        if (frameActivity == null
                || frameActivity.isFinishing()
                || frameActivity.getDownloadState(book.getBookId()) == null) {
            downloading = false;
        } else {
            downloading = true;
        }
        XMViewUtil.setText(txtDownload,
                XApp.getInstance().getResources().getString(downloading ?
                        R.string.ss_hint_dlg_book_mgr_pause_download_book :
                        R.string.ss_hint_dlg_book_mgr_download_book));
        txtDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                AppFrameActivity frameActivity = getFrameActivity();
                if (frameActivity == null || frameActivity.isFinishing()) {
                    return;
                }
                // If getRateUs returns false, no download action runs and the rate prompt is shown
                // instead. If it returns true but the service instance is null, the click does
                // nothing beyond dismissing.
                if (AppSettings.getInstance().getRateUs()) {
                    LocalDownloadManagerService downloadService = LocalDownloadManagerService.Instance();
                    if (downloadService != null) {
                        if (downloading) {
                            frameActivity.deleteDownloadTask(book.getBookId());
                        } else {
                            frameActivity.startDownloadBook(DownloadBook.createFavBook(book));
                        }
                    }
                } else {
                    AppFrameActivity.doShowRateUpWithRewardTipDialog(frameActivity);
                }
            }
        });

        findViewById(R.id.txt_clear_book_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (book != null) {
                    AppFrameActivity frameActivity = getFrameActivity();
                    if (frameActivity != null && !frameActivity.isFinishing()) {
                        // Any download task for the book is removed before its cached content is
                        // cleared.
                        frameActivity.deleteDownloadTask(book.getBookId());
                    }
                    CacheHelper.clearBookCache(book.getBookId());
                }
                ToastUtil.showToast("缓存清除操作成功");
            }
        });

        findViewById(R.id.txt_delete_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Deletion goes through a confirmation. Its buttons carry the cancel and confirm
                // labels, and the right (confirm) button is highlighted.
                ConfirmDialog.newInstance("delete_book_dialog",
                        getActivity(), new ConfirmDialog.ConfirmDialogClickListener() {
                    @Override
                    public void onClicked(final ConfirmDialog.ConfirmDialogClickedBtn button) {
                        // Only the RIGHT button deletes. It removes the shelf row from the
                        // database, then posts a shelf-delete message on EventBus with the book id
                        // in obj so subscribers can update. After that it drops any download task.
                        if (button == ConfirmDialog.ConfirmDialogClickedBtn.RIGHT) {
                            final FavBook book1 = book;
                            AppDBHelper.getHelper(XApp.getInstance()).deleteFavBookById(book1.getBookId());
                            XMessage msg = XMessage.obtain(MessageManager.MSG_FT_UI_SHELF_DELETE_BOOK);
                            msg.obj = book1.getBookId();
                            EventBus.getDefault().post(msg);
                            AppFrameActivity frameActivity = getFrameActivity();
                            if (frameActivity != null && !frameActivity.isFinishing()) {
                                frameActivity.deleteDownloadTask(book1.getBookId());
                            }
                            ToastUtil.showToast(XApp.getInstance().getResources().getString(R.string.ss_hint_dlg_book_remove_success));
                        }
                        dismiss();
                    }
                }, null,
                        getString(R.string.ss_hint_title_cancel),
                        getString(R.string.ss_hint_title_confirm),
                        getString(R.string.ss_hint_dlg_book_remove_config),
                        ConfirmDialog.HightLightingButtonType.RIGHT)
                        .show(getFragmentManager());
            }
        });
    }
}
