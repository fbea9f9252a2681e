/*
 * Bottom sheet for managing shelf books in bulk. It keeps the FavBook entries from the given list
 * in books and the user's picks in selects, and shares both lists with the grid adapter so redraws
 * show the current selection. Taps on items and on the select-all control change selects, after
 * which refreshUIState recomputes the labels and which actions are enabled. Delete asks for
 * confirmation, deletes a snapshot through RxUtil and removes it from both lists. Top stamps a new
 * read time, saves and moves those books to the front. Detail and download act on the first
 * selected book.
 */
package com.milevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.bb.IReaded;
import com.app.base.content.ShelfDataHelper;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.view.MainTitleBar;
import com.app.base.view.OnItemClickListener;
import com.milevia.MainActivity;
import com.milevia.ad.AdHelper;
import com.milevia.db.FavBook;
import com.milevia.reader.R;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ShelfManageDialog extends AlertDialog {
    /**
     * Used to start screens; download also casts it to MainActivity.
     */
    private Activity activity;
    private View root;
    private List<FavBook> books;
    /**
     * Window height, applied in show().
     */
    private int height;

    @BindView(R.id.MainTitleBar)
    MainTitleBar mMainTitleBar;

    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.delete)
    TextView mDelete;

    @BindView(R.id.top)
    TextView mTop;

    @BindView(R.id.detail)
    TextView mDetail;

    @BindView(R.id.download)
    TextView mDownload;

    /**
     * The adapter receives this same list instance, so changes made here appear on the next
     * notify.
     */
    private List<FavBook> selects = new ArrayList<>();
    private BookShelfManageAdapter adapter;
    public ShelfManageDialog(Activity activity, int height, @NonNull List<IReaded> list) {
        super(activity, R.style.ShelfManageDialogStyle);
        this.activity = activity;
        this.height = height;
        // Entries that are not FavBook are dropped, and an empty list yields an empty shelf.
        if(list.isEmpty()) {
            books = new ArrayList<>();
        }else {
            books = new ArrayList<>();
            for(IReaded readed : list) {
                if(readed instanceof FavBook) {
                    books.add((FavBook)readed);
                }
            }
        }

        root = LayoutInflater.from(activity).inflate(R.layout.layout_book_shelf_manage_dialog, null);
        ButterKnife.bind(this, root);
        mMainTitleBar.showBookShelfManagerMode();
        mMainTitleBar.setOnCloseClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mMainTitleBar.setOnAllClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle: if every book is already selected, the selection is cleared; this also
                // holds when books is empty. Otherwise all books become selected. For example,
                // with 3 books and 2 picked, all 3 become selected.
                if(selects.containsAll(books)) {
                    selects.clear();
                }else {
                    selects.clear();
                    selects.addAll(books);
                }
                // The redraw is skipped while the RecyclerView is computing a layout, because
                // notifying during layout throws.
                if(adapter != null && mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                }
                refreshUIState();
            }
        });
        // The grid has three columns.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));

      adapter = new BookShelfManageAdapter(activity, books, selects).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object item) {
                if(item instanceof FavBook) {
                    // Tapping a book flips its membership in selects.
                    if(selects.contains(item)) {
                        selects.remove((FavBook)item);
                    }else {
                        selects.add((FavBook)item);
                    }
                    adapter.notifyDataSetChanged();
                    refreshUIState();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        if(AdHelper.Instance().isShowVIP()) {
            root.findViewById(R.id.download).setVisibility(View.VISIBLE);
        }else {
            root.findViewById(R.id.download).setVisibility(View.GONE);
        }
    }

    /**
     * Derives the state of every control from selects alone, so it must run after any change to
     * selects or books.
     */
    private void refreshUIState() {
        if(selects.containsAll(books)) {
            mMainTitleBar.setAllText(XApp.getInstance().getResources().getString(R.string.nav_title_bar_unselect_all));
        }else {
            mMainTitleBar.setAllText(XApp.getInstance().getResources().getString(R.string.nav_title_bar_select_all));
        }

        // With no selection the plain delete label is used; otherwise the count is formatted in,
        // so 2 picked books give the counted label with 2.
        String deleteText = selects.isEmpty() ? XApp.getInstance().getResources().getString(R.string.nav_title_bar_delete) :
                String.format(XApp.getInstance().getResources().getString(R.string.nav_title_bar_delete_1), selects.size());
        mDelete.setText(deleteText);
        mDelete.setEnabled(!selects.isEmpty());
        mTop.setEnabled(!selects.isEmpty());
        // Detail and download act on a single book, so they are enabled only when exactly one is
        // selected. Delete and top need at least one.
        mDetail.setEnabled(selects.size() == 1);
        mDownload.setEnabled(selects.size() == 1);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setContentView(root);
        window.setGravity(Gravity.BOTTOM); ///设置Dialog显示在底部
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = XApp.getInstance().getScreenWidth();
        // Height comes from the constructor, and the width spans the screen.
        attributes.height = height;
        window.setAttributes(attributes);

    }

    @OnClick(R.id.download)
    public void download() {
        if(!selects.isEmpty()) {
            // Uses the first selected book. The activity must be a MainActivity, or the cast
            // throws.
            FavBook book = selects.get(0);
            ((MainActivity)activity).startDownloadBook(book.getDbId(), book.getSrcId());
        }
    }

    @OnClick(R.id.detail)
    public void detail() {
        if(!selects.isEmpty()) {
            activity.startActivity(NovelDetailActivity.Instance(activity,
                    selects.get(0).getSrcId(), selects.get(0).getBookName()));
        }
    }

    @OnClick(R.id.delete)
    public void delete() {
        if(selects.isEmpty()) {
            return;
        }

        // The confirm dialog shows the selection count and calls back only when its delete is
        // tapped.
        new ShelfConfirmDialog(activity, selects.size(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snapshot of selects taken at confirm time, so later changes to selects don't
                // alter what is deleted or removed.
                final List<FavBook> books = new ArrayList<>(selects);
                RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        ShelfDataHelper.deleteBooks(books);
                        emitter.onNext(true);
                    }

                }).subscribe(new EmptyObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // After the delete emits, the snapshot is removed from both the shelf and
                        // the selection, and the dialog closes once no books are left.
                        ShelfManageDialog.this.books.removeAll(books);
                        selects.removeAll(books);
                        refreshUIState();
                        if(adapter != null && mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
                            adapter.notifyDataSetChanged();
                        }
                        if(ShelfManageDialog.this.books.isEmpty()) {
                            dismiss();
                        }
                    }
                });
            }
        }).show();
    }

    @OnClick(R.id.top)
    public void top() {
        if(!selects.isEmpty()) {
            // All selected books get the same read time: the current time plus the selection size.
            // For example, 3 books picked at time T all get T + 3.
            long time = System.currentTimeMillis();
            for(int i = 0;i < selects.size();i ++) {
                selects.get(i).setReadTime(time + selects.size());
            }
            // The copy is taken before selects is cleared in onSubscribe, so the save and the
            // reorder still know which books moved.
            final List<FavBook> moved = new ArrayList<>(selects);

            RxUtil.<Boolean>IO2Main(emitter -> {
                try {
                    // A failed save is only printed; true is emitted anyway, so the reorder still
                    // happens.
                    ShelfDataHelper.createOrUpdateFavBooks(moved);
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
                emitter.onNext(true);
            }).subscribe(new EmptyObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                    // At subscription the picked books leave the list and the selection is
                    // cleared. The dialog closes if no books remain.
                    books.removeAll(selects);
                    selects.clear();

                    refreshUIState();
                    if(adapter != null && mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
                        adapter.notifyDataSetChanged();
                    }
                    if(books.isEmpty()) {
                        dismiss();
                        return;
                    }
                }
                @Override
                public void onNext(Boolean aBoolean) {
                    // Puts the moved books at the front in selection order; removeAll first keeps
                    // any of them from appearing twice.
                    books.removeAll(moved);
                    books.addAll(0, moved);
                    if(adapter != null && mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
