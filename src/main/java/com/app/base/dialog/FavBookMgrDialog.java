/*
 * Shows a management menu for one shelved book: a title plus entries to open the book's detail
 * page, start or stop its download, clear its cached files and remove it from the shelf.
 * newInstance builds the arguments through buildArgs, and initViews reads the title from params
 * and the FavBook back from AppParamUtils under KEY_BOOK. The hosting MainActivity is reached only
 * through a weak reference set by setFrameActivity, and most actions re-read it and give up when
 * it is gone or destroyed. Cache clearing and shelf deletion run through RxUtil.IO2Main, with the
 * activity's loading indicator given the subscription's Disposable.
 */
package com.app.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.base.BaseActivity;
import com.app.base.TipDialogUtil;
import com.app.base.content.ShelfDataHelper;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.FileHelper;
import com.download.LocalDownloadManagerService;
import com.milevia.MainActivity;
import com.milevia.PathUtil;
import com.milevia.ad.AdHelper;
import com.milevia.db.FavBook;
import com.milevia.ppdata.PayUtil;
import com.milevia.reader.R;
import com.milevia.ui.AppParamUtils;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class FavBookMgrDialog extends BaseDialog{
	
	private static final String KEY_TITLE = "key_title";
	private static final String KEY__SHOW_PAY_VIEW = "key_show_pay_view";
	private static final String KEY_BOOK = "key_book";

	/**
	 * Being weak, this reference lets the activity be collected while the dialog lives, so every
	 * use must cope with a null result.
	 */
	WeakReference<MainActivity> frameActivityRef;
	FavBook book;
	
	/**
	 * Returns null both when setFrameActivity was never called and when the activity has already
	 * been collected.
	 */
	private MainActivity getFrameActivity(){
		if (frameActivityRef!=null) {
			return frameActivityRef.get();
		}
		return null;
	}
	
	/**
	 * setFrameActivity should be chained on the result, since the download and cache actions
	 * return early when no activity is available.
	 */
	public static FavBookMgrDialog newInstance(Context context, String title, boolean showPayView, FavBook book){
		FavBookMgrDialog dlg = new FavBookMgrDialog();
		dlg.setParams(FavBookMgrDialog.buildArgs(title,showPayView,book));
		return dlg;
	}

	public FavBookMgrDialog setFrameActivity(MainActivity activity) {
		frameActivityRef = new WeakReference<>(activity);
		return this;
	}

	/**
	 * The returned Bundle holds only the title and the pay-view flag; setParams hands it to the
	 * dialog, and initViews reads the title back from params.
	 */
	protected static Bundle buildArgs(String title, boolean showPayView, FavBook b){
        Bundle args = new Bundle();
        args.putString(KEY_TITLE,title);
        args.putBoolean(KEY__SHOW_PAY_VIEW, showPayView);
        // the book is handed over through AppParamUtils rather than the bundle
        AppParamUtils.put(KEY_BOOK, b);
        return args;
    }
	
	@Override
    protected int getLayoutId() {
        return R.layout.ft_fav_reads_manage_dialog_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    	TextView txtTitle=(TextView) findViewById(R.id.txt_title);
    	String title="图书管理";
    	// With null params the built-in default title is kept; a null or empty title from params
    	// leaves the layout's own text, because setText is then skipped.
    	if(params!=null){
    		title=params.getString(KEY_TITLE);
    	}
    	// Pulled with the same key buildArgs used, so every click handler below reads this field,
    	// not params.
    	book = (FavBook) AppParamUtils.pull(KEY_BOOK);
    	if (!TextUtils.isEmpty(title)) {
    		XMViewUtil.setText(txtTitle, title);
		}
    	findViewById(R.id.txt_book_info).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				startActivity(NovelDetailActivity.Instance(getActivity(),book.getSrcId(), book.getBookName()));
				dismiss();
			}
    		
    	});
		TextView txtDlBook = (TextView) findViewById(R.id.txt_download_book);
		MainActivity frameActivity = getFrameActivity();
		// The label is chosen once, when the views are built: a non-null download state for the
		// book's db id selects the pause text, anything else the download text.
		boolean dling = frameActivity!=null && !AndroidP.isActivityDestroyed(frameActivity) && frameActivity.getDownloadState(book.getDbId()) != null;
		XMViewUtil.setText(txtDlBook, XApp.getInstance().getResources().getString(dling ? R.string.ft_hint_dlg_book_mgr_pause_download_book : R.string.ft_hint_dlg_book_mgr_download_book));
		txtDlBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				MainActivity activity = getFrameActivity();
				if (activity == null || AndroidP.isActivityDestroyed(activity)){
					return;
				}
				// For a paid book the same entry toggles: an existing download state means the
				// task is deleted, otherwise a download starts with both the db id and the source
				// id.
				if(PayUtil.isPayed(book.getDbId())){//已购买
					String bookId = book.getDbId();
					boolean isDownloading =  activity.getDownloadState(bookId) != null;
					if (isDownloading) {
						activity.deleteDownloadTask(bookId);
					}else{
						activity.startDownloadBook(bookId, book.getSrcId());
					}
				}else{//未购买,显示升级到VIP的窗口
					TipDialogUtil.doShowUpgradeVIPDialog(activity);
				}
			}
		});
		findViewById(R.id.txt_clear_book_cache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (book != null) {
					MainActivity activity = getFrameActivity();
					if (activity == null || AndroidP.isActivityDestroyed(activity)){
						return;
					}
					// Three steps run in order: drop the task from the download service, drop the
					// download record from the database, then delete the cache directory if a path
					// is returned; any exception is caught, so true is still emitted and the
					// stream completes.
					RxUtil.<Boolean>IO2Main(emitter -> {
						try {
							LocalDownloadManagerService.Instance().deleteDownloadTask(book.getDbId());
							XApp.getInstance().getDBHelper().deleteDownloadBook(book.getDbId());
							String path = PathUtil.getBookCachePath(book.getDbId());
							if (!TextUtils.isEmpty(path)) {
								File dir = new File(path);
								FileHelper.deleteFileDirectory(dir);
							}
						}catch (Exception e){}
						emitter.onNext(true);
						emitter.onComplete();
					}).subscribe(new EmptyObserver<Boolean>() {
						@Override
						public void onSubscribe(Disposable d) {
							activity.showLoading("操作中..",d);
						}

						@Override
						public void onNext(Boolean aBoolean) {
							ToastUtil.showToast(XApp.getInstance().getResources().getString(R.string.xw_title_clear_cache_success));
							activity.dismissLoading();
						}

						@Override
						public void onError(Throwable e) {
							ToastUtil.showToast(XApp.getInstance().getResources().getString(R.string.xw_title_clear_cache_success));
							activity.dismissLoading();
						}
					});
				}
			}
		});
    	View txtDeleteBkBook = findViewById(R.id.txt_delete_book);
    	txtDeleteBkBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// This dialog is dismissed first; the confirmation is shown through
				// getFragmentManager, and only the RIGHT button, which is also the highlighted
				// one, leads to the delete.
				ConfirmDialog.newInstance("delete_book_dialog", getActivity(),
						new ConfirmDialog.ConfirmDialogClickListener() {
							@Override
							public void onClicked(ConfirmDialog.ConfirmDialogClickedBtn butClicked) {
								dismiss();
								if (butClicked == ConfirmDialog.ConfirmDialogClickedBtn.RIGHT) {

									RxUtil.<Boolean>IO2Main(emitter -> {
										// With no book the result is simply true, so the success
										// branch runs without deleting anything; otherwise it is
										// what ShelfDataHelper.deleteBook returns for the safe db
										// id.
										emitter.onNext(book != null ? ShelfDataHelper.deleteBook(book.getDbIdSafty()) : true);
									}).subscribe(new EmptyObserver<Boolean>() {
										@Override
										public void onSubscribe(Disposable d) {
											BaseActivity activity = getFrameActivity();
											if (!AndroidP.isActivityDestroyed(activity)){
												activity.showLoading("正在操作中...", d);
											}
										}

										@Override
										public void onNext(Boolean aBoolean) {
											MainActivity activity = getFrameActivity();
											if (aBoolean) {
												// The activity's download task for the book is
												// removed only while the activity is still alive,
												// right after its loading indicator is dismissed.
												final FavBook delbook=book;
												if (!AndroidP.isActivityDestroyed(activity)){
													activity.dismissLoading();
													if (delbook != null) {
														activity.deleteDownloadTask(delbook.getDbIdSafty());
													}
												}
												ToastUtil.showToast(XApp.getInstance().getResources().getString(R.string.ft_hint_dlg_book_remove_success));
											} else {
												ToastUtil.showToast("删除失败");
											}
											// Posted after either outcome, as a Message whose what
											// is 257.
											EventBus.getDefault().post(Message.obtain(null, 257));
										}
									});
								}
							}
						}, null, getString(R.string.ft_hint_title_cancel),
						getString(R.string.ft_hint_title_confirm),
						getString(R.string.ft_hint_dlg_book_remove_config),
						ConfirmDialog.HightLightingButtonType.RIGHT
				).show(getFragmentManager());
			}
		});
    	// Visibility of the download entry depends only on AdHelper's isShowVIP and is applied
    	// after its label and listener were set.
    	if (AdHelper.Instance().isShowVIP()) {
			findViewById(R.id.txt_download_book).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.txt_download_book).setVisibility(View.GONE);
		}
    }

}
