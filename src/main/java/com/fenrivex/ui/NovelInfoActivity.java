/*
 * Shows a book's detail screen. It loads BookData on the app executor, trying the server when
 * online and falling back to the cache, then fills in the text, tags and cover and fetches a
 * recommendation list. The favourite button toggles the book in AppDBHelper's favourites, posts an
 * XMessage on EventBus and redraws itself. The screen also subscribes to those messages, so the
 * button follows changes made from any screen. bookId, taken from the "book_id" extra, is the key
 * for every action. initData clears state and reloads, and onNewIntent reruns it for a new intent.
 */
package com.fenrivex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.aws.bb.S3BaseBook;
import com.bumptech.glide.Glide;
import com.velsania.CacheBookManager;
import com.velsania.ContentHelper;
import com.fenrivex.glide.GlideUtils;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.library.radiusview.RadiusTextView;
import com.nex3z.flowlayout.FlowLayout;
import com.ss.base.mvp.BaseActivity;

import braletro.dataloader.LoadDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import lib.common.activity.StatusBarCompat;
import lib.common.bean.BookData;
import lib.common.bean.FavBook;
import lib.common.bean.ReadRecord;
import lib.common.bean.RecommendBook;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.msg.MessageManager;
import lib.common.msg.XMessage;
import lib.common.utils.AndroidUtils;
import lib.common.utils.ContentUtils;
import lib.common.utils.ToastUtil;
import lib.common.widget.MAdapter;
import lib.common.widget.NetworkErrorLayout;
import lib.common.widget.XMViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NovelInfoActivity extends BaseActivity {

    /**
     * ButterKnife bindings for view ids in the layout returned by getContentView.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView txtToolbarTitle;
    @BindView(R.id.txt_name)
    public TextView txtName;
    @BindView(R.id.txt_author)
    public TextView txtAuthor;
    @BindView(R.id.txt_update_time)
    public TextView txtUpateDate;
    @BindView(R.id.txt_category)
    public TextView txtCategory;
    @BindView(R.id.txt_status)
    public TextView txtStatus;
    @BindView(R.id.txt_brief)
    public TextView txtBrief;
    @BindView(R.id.txt_brief_more)
    public TextView txtMoreBrief;
    @BindView(R.id.btn_add_fav)
    RadiusTextView txtFavView;
    @BindView(R.id.tag_list)
    public FlowLayout tagList;
    @BindView(R.id.iv_cover)
    public ImageView ivCover;

    @BindView(R.id.recommend_1)
    RecyclerView recommendView;
    @BindView(R.id.recommend_loading)
    View recommendLoading;

    @BindView(R.id.pb_loading)
    View loadingView;

    @BindView(R.id.pb_error)
    NetworkErrorLayout networkErrorLayout;
    @BindView(R.id.scrollView)
    NestedScrollView contentView;

    /**
     * bookData stays null until a load succeeds. While it is null, the favourite toggle does
     * nothing and loadData shows the spinner instead of the content.
     */
    private String bookId;
    private BookData bookData;

    /**
     * All three overloads put only the book id in the intent; details are always reloaded from it.
     * CLEAR_TOP removes activities above an existing instance of this screen in the task.
     */
    public static Intent Instance(Context context, String bookId) {
        Intent intent = new Intent(context, NovelInfoActivity.class);
        intent.putExtra("book_id", bookId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent Instance(Context context, BookData bookData) {
        Intent intent = new Intent(context, NovelInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("book_id", bookData.getBookId());
        return intent;

    }

    public static Intent Instance(Context context, S3BaseBook bookData) {
        Intent intent = new Intent(context, NovelInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("book_id", bookData.getBookId());
        return intent;
    }

    @OnClick(R.id.btn_bottom)
    public void onGotoHome() {
        XApp.getInstance().startActivity(BookCityActivity.Instance(XApp.getInstance()));
        // Closes this screen after the home screen has been launched.
        finish();
    }

    @OnClick(R.id.btn_add_feedback)
    public void onReportError() {
        String tempBookId = bookId;
        // Without a book id there is nothing to report, so the click is ignored.
        if (TextUtils.isEmpty(tempBookId)) {
            return;
        }
        Intent intent = ReportErrorActivity.Instance(XApp.getInstance(), tempBookId, null);
        XApp.getInstance().startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before initData, because initData reads "book_id" from getIntent().
        // Without it, the previous book would be reloaded.
        setIntent(intent);
        initData();
    }

    // 260: a book was added to favourites (obj is the FavBook), 261: removed (obj is the book id)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(XMessage message) {
        // Messages posted by triggleFav on the main thread also arrive here, so the button is
        // refreshed both here and at the end of triggleFav. It is redrawn only when the message's
        // book id matches this page's bookId.
        if (isFinishing()) {
            return;
        }
        switch (message.what) {
            case MessageManager.MSG_BOOK_OFFLINE: {
                if (isFinishing()) {
                    return;
                }
                // This case expects obj to be a String array holding at least two entries.
                String[] results = (String[]) message.obj;
                String bookId = results[0];
                String chapterId = results[1];
                break;
            }
            case MessageManager.MSG_FT_UI_SHELF_ADD_OR_UPADATE:
                if (isFinishing()) {
                    return;
                }
                FavBook favbook = (FavBook) message.obj;
                if (favbook != null && !TextUtils.isEmpty(bookId) && bookId.equals(favbook.getBookId())) {
                    updateFavView();
                }
                break;
            case MessageManager.MSG_FT_UI_SHELF_DELETE_BOOK:
                if (isFinishing()) {
                    return;
                }
                // The delete message carries only the book id as a String, unlike the add message,
                // which carries the FavBook.
                String book = (String) message.obj;
                if (!TextUtils.isEmpty(book)) {
                    if (book.equals(bookId)) {
                        updateFavView();
                    }
                }
                break;
        }
    }

    @OnClick(R.id.btn_add_fav)
    public void triggleFav() {
        // Nothing happens until a load has produced bookData. Favourite state is read from the
        // database, not from the button. On removal the book is deleted and its id is posted. On
        // adding, the FavBook is built from the book's read record if one exists, otherwise from
        // bookData; it is saved and then posted.
        BookData status = this.bookData;
        if (status == null) {
            return;
        }
        FavBook favBook = null;
        String tempBookId = bookId;
        AppDBHelper dbHelp = AppDBHelper.getHelper(XApp.getInstance());
        if (dbHelp.isFavBook(tempBookId)) {
            dbHelp.deleteFavBookById(tempBookId);

            XMessage msg = XMessage.obtain(MessageManager.MSG_FT_UI_SHELF_DELETE_BOOK);
            msg.obj = tempBookId;
            EventBus.getDefault().post(msg);
            ToastUtil.showToast("《" + bookData.getBookName() + "》" + getResources().getString(R.string.xw_hint_delete_to_fav_success));
        } else {
            ReadRecord record = dbHelp.geBookRecordById(tempBookId);
            if (record != null) {
                favBook = record.createFavBook();
            } else {
                favBook = status.createFavBook();
            }
            dbHelp.createOrUpdateFavBook(favBook);
            XMessage msg = XMessage.obtain(MessageManager.MSG_FT_UI_SHELF_ADD_OR_UPADATE);
            msg.obj = favBook;
            EventBus.getDefault().post(msg);
            ToastUtil.showToast("《" + bookData.getBookName() + "》" + getResources().getString(R.string.ss_hint_shelf_add_book_success));
        }
        updateFavView();
    }

    @Override
    public void initView() {
        setSupportActionBar(toolbar);
        // The try stops a missing support action bar from ending setup early.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatusBarCompat.compat(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        networkErrorLayout.setRefreshListener(new NetworkErrorLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // The adapter starts empty; loadRecommendBook fills it after the book itself has loaded.
        recommendAdapter = new XRecommendAdapter(this);
        recommendView.setNestedScrollingEnabled(false);
        recommendView.setLayoutManager(new LinearLayoutManager(this));
        recommendView.setAdapter(recommendAdapter);
        recommendAdapter.notifyDataSetChanged();
        // Registered here and unregistered in onDestroy, so handleMessage receives messages only
        // between those two points.
        EventBus.getDefault().register(this);
    }

    private void updateFavView() {
        // The favourite flag is read from the database on every call, so the button reflects
        // changes from any screen. A favourite gets the selected outline style and the remove
        // text. Otherwise the button is drawn filled, with the add text.
        AppDBHelper dbHelp = AppDBHelper.getHelper(XApp.getInstance());
        if (dbHelp.isFavBook(bookId)) {
            txtFavView.setSelected(true);
            txtFavView.getDelegate().setTextSelectedColor(0xFF606060);
            txtFavView.getDelegate().setStrokeColor(0xFF009966);
            txtFavView.getDelegate().setStrokeWidth(2);
            txtFavView.getDelegate().setBackgroundColor(0xFFFFFF);
            txtFavView.getDelegate().init();
            XMViewUtil.setText(txtFavView, getResources().getString(R.string.xw_hint_delete_to_fav));
        } else {
            txtFavView.setSelected(false);
            txtFavView.getDelegate().setTextColor(0xFFFFFFFF);
            txtFavView.getDelegate().setStrokeColor(0xFF009966);
            txtFavView.getDelegate().setBackgroundColor(0xFF009966);
            txtFavView.getDelegate().init();
            XMViewUtil.setText(txtFavView, getResources().getString(R.string.xw_hint_add_to_fav));
        }
    }

    private void loadData() {
        // When no book is loaded yet, the spinner shows and the content is hidden. Any earlier
        // error view is cleared before the new attempt.
        contentView.setVisibility(bookData == null ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(bookData != null ? View.GONE : View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
        XApp.getInstance().getExecutor().async(new Callable<BookData>() {
            @Override
            public BookData call() throws Exception {
                // An empty id, or a failure of both the server and the cache, yields null.
                // onSuccess treats null as a failure.
                if (TextUtils.isEmpty(bookId)) {
                    return null;
                }
                BookData result = null;
                // Server errors are swallowed here so that the cache is still tried. Only an
                // exception from the cache load reaches onFailed.
                try {
                    if (AndroidUtils.isOnline(XApp.getInstance())) {
                        result = CacheBookManager.loadServerBookData(bookId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    result = CacheBookManager.loadCacheBookData(bookId);
                }
                if (result == null) {
                    return null;
                }
                return result;
            }
        }, new AsyncCallback<BookData>() {
            @Override
            public void onStart(String uuid) {

            }

            @Override
            public void onSuccess(BookData result) {
                // Results that arrive after the screen started finishing are dropped, so no views
                // of a closing activity are touched.
                if (isFinishing()) {
                    return;
                }
                if (result != null) {
                    bookData = result;
                    loadingView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    updateBookView();
                    // Recommendations are requested only after the book loads successfully.
                    loadRecommendBook();
                } else {
                    loadingView.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showToast("加载图书信息失败..");
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (isFinishing()) {
                    return;
                }
                // A timeout shows its own message. Any other error falls through to the generic
                // message, because errorDetil is still empty at that point.
                String errorDetil = null;
                if (e instanceof NetErrorTimeoutException) {
                    errorDetil = getResources().getString(R.string.ss_hint_read_error_neterror_timeout);
                    ToastUtil.showToast(errorDetil);
                }
                if (TextUtils.isEmpty(errorDetil)) {
                    errorDetil = getResources().getString(R.string.ss_hint_get_feedbacklist_error);
                    ToastUtil.showToast(errorDetil);
                }
                loadingView.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void initData() {
        // bookData is cleared first so that loadData shows the spinner rather than the previous
        // book's content.
        bookData = null;
        bookId = null;
        bookId = getIntent().getStringExtra("book_id");
        loadData();
    }

    private void loadRecommendBook() {
        // Always asks LoadDataHelper for 10 books of one fixed category string.
        XApp.getInstance().getExecutor().async(new Callable<List<RecommendBook>>() {
            @Override
            public List<RecommendBook> call() throws Exception {
                if (TextUtils.isEmpty(bookId)) {
                    return null;
                }
                TextUtils.isEmpty(bookData != null ? bookData.getCategory() : null);
                return LoadDataHelper.getRecommendBooks("都市言情", 10);
            }
        }, new AsyncCallback<List<RecommendBook>>() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onSuccess(List<RecommendBook> recommendBooks) {
                if (isFinishing()) {
                    return;
                }
                // On success the existing adapter's contents are replaced. On failure the list is
                // still shown, backed by a new empty adapter.
                recommendLoading.setVisibility(View.GONE);
                recommendView.setVisibility(View.VISIBLE);
                recommendAdapter.clear();
                recommendAdapter.addAll(recommendBooks);
                recommendAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(Throwable error) {
                if (isFinishing()) {
                    return;
                }
                recommendLoading.setVisibility(View.GONE);
                recommendView.setVisibility(View.VISIBLE);
                XRecommendAdapter adapter = new XRecommendAdapter(getApplicationContext());
                adapter.addAll(new ArrayList<RecommendBook>());
                recommendView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        });
    }

    XRecommendAdapter recommendAdapter;

    /**
     * Holds one recommendation row. The info view is hidden, and tapping a row opens this same
     * screen for that book.
     */
    private class XRecommendViewHolder extends MAdapter.MViewHolder<RecommendBook> {
        private ImageView ivCover;
        private TextView txtTitle;
        private TextView txtStatus;
        private TextView txtDesc;
        private TextView txtAuthor;
        private TextView txtCate;
        private View vInfo;
        RecommendBook recommendBook;

        public XRecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.cover);
            txtTitle = itemView.findViewById(R.id.title);
            txtDesc = itemView.findViewById(R.id.desc);
            txtAuthor = itemView.findViewById(R.id.author);
            txtCate = itemView.findViewById(R.id.sort);
            txtStatus = itemView.findViewById(R.id.finish);
            vInfo = itemView.findViewById(R.id.info);
            vInfo.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendBook != null) {
                        NovelInfoActivity.this.startActivity(NovelInfoActivity.Instance(
                                NovelInfoActivity.this.getApplicationContext(), recommendBook.getBookId()));
                    }
                }
            });
        }

        @Override
        public void updateUI(RecommendBook data) {
            // The book is stored so the click listener opens whichever book the row currently
            // shows.
            recommendBook = data;
            String cover = recommendBook.getCover();
            // A null cover becomes an empty string, so load always receives a non-null model.
            if (cover == null) {
                cover = "";
            }
            Glide.with(NovelInfoActivity.this)
                    .asDrawable()
                    .apply(GlideUtils.bookCoverOptions())
                    .load(cover)
                    .into(ivCover);
            XMViewUtil.setText(txtTitle, data.getBookName());
            XMViewUtil.setText(txtDesc, data.getBrief());
            XMViewUtil.setText(txtAuthor, data.getAuthor());
            String cate = data.getCategory();
            TextUtils.isEmpty(cate);
            XMViewUtil.setText(txtCate, data.getCategory());
            XMViewUtil.setText(txtStatus, data.isFinished() ? "已完结" : "连载中");
        }
    }

    private class XRecommendAdapter extends MAdapter<RecommendBook> {

        public XRecommendAdapter(Context context) {
            super(context);
        }

        @Override
        public XRecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the RecyclerView does the
            // attaching itself.
            View view = NovelInfoActivity.this.getLayoutInflater().inflate(R.layout.ss_item_store_rec_view_1, parent, false);
            return new XRecommendViewHolder(view);

        }
    }

    @OnClick(R.id.btn_start_read)
    public void startRead() {
        // A favourite book opens from its shelf entry. Any other book opens by id through
        // InstanceForDirectory.
        if (!TextUtils.isEmpty(bookId)) {
            AppDBHelper dbHelp = AppDBHelper.getHelper(XApp.getInstance());
            FavBook fbook = dbHelp.loadFavBookById(bookId);
            if (fbook != null) {
                Intent intent = BookReadActivity.InstanceForShelf(getApplication(), fbook);
                startActivity(intent);
            } else {
                Intent intent = BookReadActivity.InstanceForDirectory(getApplication(), bookId, null);
                startActivity(intent);
            }
        }
    }

    @OnClick(R.id.btn_read_index)
    public void onDir() {
        // Opens the chapter index for the current id and does nothing when no id is set.
        if (!TextUtils.isEmpty(bookId)) {
            Intent intent = ReadIndexActivity.Instance(getApplication(), bookId, null);
            startActivity(intent);
        }
    }

    /**
     * Replaces tagList's views with one tag view per tag. The colour for each tag is picked at
     * random from Style.colors with a time seed, so colours differ between loads.
     */
    private void updateBookView() {
        // Called only from loadData's success path, so bookData is non-null here. getLTags must
        // also return a non-null list.
        List<String> ltags = bookData.getLTags();
        int sz = ltags.size();
        tagList.removeAllViews();
        Random random = new Random(System.currentTimeMillis());
        for (int i = 0; i < sz; i++) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Inflated with no parent, so addView supplies the WRAP_CONTENT layout params.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ss_tag_view_item, null);
            RadiusTextView tagView = view.findViewById(R.id.tag_view);
            int color = Style.colors[random.nextInt(Style.colors.length)];
            tagView.getDelegate().setTextColor(color);
            tagView.getDelegate().setStrokeColor(color);
            tagView.setTag(ltags.get(i));
            XMViewUtil.setText(tagView, ltags.get(i));
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag click starts a search for the tag's displayed text.
                    TextView tagView = (TextView) v;
                    startActivity(DoSearchActivity.Instance(XApp.getInstance(), tagView.getText().toString()));
                }
            });
            tagList.addView(view, params);
        }
        XMViewUtil.setText(txtName, bookData.getBookName());
        XMViewUtil.setText(txtAuthor, bookData.getAuthor());
        String brief = ContentHelper.formatBrief(bookData.getBrief());
        XMViewUtil.setText(txtBrief, ContentUtils.formatParagraph(brief));
        String category = bookData.getCategory();
        // An empty category is displayed as a fixed default category string.
        if (TextUtils.isEmpty(category)) {
            category = "都市言情";
        }
        // The update time is hidden for finished books.
        txtUpateDate.setVisibility(bookData.isFinished() ? View.GONE : View.VISIBLE);
        XMViewUtil.setText(txtUpateDate, "更新时间：" + bookData.getAuthor_write_time());
        XMViewUtil.setText(txtCategory, "类别：" + category);
        XMViewUtil.setText(txtStatus, "状态：" + (bookData.isFinished() ? "已完结" : "连载中"));
        String banner = bookData.getCover();
        if (banner == null) {
            banner = "";
        }
        Glide.with(this)
                .asDrawable()
                .apply(GlideUtils.bookCoverOptions())
                .load(banner)
                .into(ivCover);

        // The favourite button is drawn last, once bookData exists and the button can act.
        updateFavView();
    }

    @OnClick(R.id.txt_brief_more)
    public void onTriggleBrief() {
        // The brief's selected flag records whether it is expanded. Collapsed shows 2 lines and
        // expanded up to 100, and the flag is flipped after the views change.
        TextView txtView = txtBrief;
        if (!txtView.isSelected()) {
            txtView.setMaxLines(100);
            txtMoreBrief.setText(R.string.xw_show_short_brief);
            ImageView v = findViewById(R.id.iv_indicator);
            v.setImageResource(R.drawable.ic_read_arrow_up);
        } else {
            ImageView v = findViewById(R.id.iv_indicator);
            v.setImageResource(R.drawable.ic_read_arrow_down);
            txtView.setMaxLines(2);
            txtMoreBrief.setText(R.string.xw_open_more_brief);
        }
        txtView.setSelected(!txtView.isSelected());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so no further messages reach this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getContentView() {
        return R.layout.ss_book_info_act;
    }

    @Override
    public void initListener() {

    }
}
