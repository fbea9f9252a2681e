/*
 * Builds the store's finder tab: a title bar with a search hint, three fixed ranking shortcuts,
 * and a list of ranking rows built from string and icon arrays, each opening a book list screen.
 * onCreateView inflates the layout, binds the views, and pads the title bar for a translucent
 * status bar. It then runs initView, so the bound fields are set before initView uses them.
 * onFragmentShow makes the status bar translucent each time the tab appears and refreshes the
 * search hint, and onDestroy cleans up the AppRepo that initView creates.
 */
package com.milevia.store;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.LazyFragment;
import com.app.base.PApp;
import com.app.base.image.GlideUtil;
import com.app.base.qmui.QMUIStatusBarHelper;
import com.app.base.utils.ListUtil;
import com.app.base.vo.ListBook;
import com.aws.dao.doc.TagDoc;
import com.aws.dao.xdata.AppMetaDao;
import com.aws.dao.xdata.SearchConfigDao;
import com.milevia.reader.R;
import com.milevia.service.AppRepo;
import com.milevia.ui.BookListActivity;
import com.milevia.ui.FeedsActivity;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class Tab1FinderFragment extends LazyFragment {

    @BindView(R.id.MainTitleBar)
    MainTitleBarWithSearchBox mMainTitleBar;
    @BindView(R.id.content_view)
    public LinearLayout contentView;

    @BindView(R.id.s_base_book_1)
    SimpleBookItemView simpleBookItemView1;

    @BindView(R.id.s_base_book_2)
    SimpleBookItemView simpleBookItemView2;

    @BindView(R.id.s_base_book_3)
    SimpleBookItemView simpleBookItemView3;

    @BindView(R.id.v_rank_top1)
    View vTop1;

    @BindView(R.id.v_rank_top2)
    View vTop2;

    @BindView(R.id.v_rank_top3)
    View vTop3;


    /**
     * Created in initView, and only cleaned and dropped in onDestroy.
     */
    AppRepo appRepo;


    /**
     * Only when the status bar can be translucent, the title bar grows by the status bar height
     * and its top padding grows by the same amount, so the bar extends under the status bar while
     * its content stays below it. With a 60px bar and a 24px status bar, the height becomes 84 and
     * the top padding rises by 24. Running this twice would add the offset twice, and onCreateView
     * calls it once per inflation.
     */
    private void fitsImmersion(){

        if (QMUIStatusBarHelper.supportTranslucent()){
            int height = QMUIStatusBarHelper.getStatusbarHeight(PApp.getApp());
            //标题栏加上状态栏的高度
            android.view.ViewGroup.LayoutParams para;
            para = mMainTitleBar.getLayoutParams();
            para.height = para.height + height;
            mMainTitleBar.setLayoutParams(para);

            //标题栏内容下移
            mMainTitleBar.setPadding(mMainTitleBar.getPaddingLeft(),
                    mMainTitleBar.getPaddingTop() + height,
                    mMainTitleBar.getPaddingRight(),
                    mMainTitleBar.getPaddingBottom());
        }
    }

    private void updateRecommendTop3(List<ListBook> books){
        ListBook book1 = null;
        if(books != null && !books.isEmpty())
            book1 = books.remove(new Random(System.currentTimeMillis()).nextInt(books.size()));
        if(book1 != null)
            simpleBookItemView1.setData(book1);
        else
            simpleBookItemView1.setVisibility(View.GONE);

        ListBook book2 = null;
        if(books != null && !books.isEmpty())
            book2 = books.remove(new Random(System.currentTimeMillis()).nextInt(books.size()));
        if(book2 != null)
            simpleBookItemView2.setData(book2);
        else
            simpleBookItemView2.setVisibility(View.GONE);

        ListBook book3 = null;
        if(books != null && !books.isEmpty())
            book3 = books.remove(new Random(System.currentTimeMillis()).nextInt(books.size()));
        if(book3 != null)
            simpleBookItemView3.setData(book3);
        else
            simpleBookItemView3.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView() {
        // The local contentView is the inflated root, while initView adds rows to the field
        // contentView, which binding sets to the R.id.content_view child. Binding must happen
        // before fitsImmersion and initView, since both read bound fields.
        View contentView = LayoutInflater.from(context).inflate(R.layout.main_tab_finder, null);
        ButterKnife.bind(this, contentView);

        fitsImmersion();
        initView();

        return contentView;
    }
    @Override
    public void initView() {
        appRepo = new AppRepo();
        // The three fixed shortcuts each open a book list with a title and a list key. The second
        // shortcut uses the newest-books variant of that screen.
        vTop1.setOnClickListener(v -> {
            startActivity(BookListActivity.InstanceForList(getContext(),
                    "热搜榜", "r1v2_l1", false));
        });

        vTop2.setOnClickListener(v -> {
            startActivity(BookListActivity.InstanceForNewestBookList(getContext(),
                    "更新榜", "dj_lastestv1_l1", false));
        });

        vTop3.setOnClickListener(v -> {
            startActivity(BookListActivity.InstanceForList(getContext(),
                    "潜力榜", "r2v2_l1", false));
        });
        // items holds titles and descriptions in alternating pairs, so items.length / 2 rows are
        // built. Each row also needs one icon from rank_icon and one feed number from
        // feedPosArray.
        String[] items = XApp.getInstance().getResources().getStringArray(R.array.rank_top_title);
        TypedArray ta = getResources().obtainTypedArray(R.array.rank_icon);
        int iconResArray[] = new int[ta.length()];
        int feedPosArray[] = new int[]{3,4,5,6,7,10};

        for (int i = 0; i < iconResArray.length; i++)
            iconResArray[i] = ta.getResourceId(i, 0);
        // Recycled only after every resource id has been copied into iconResArray, so the
        // TypedArray is not touched afterwards. An entry with no resource gives 0, the fallback
        // passed to getResourceId.
        ta.recycle();

        // The three arrays must describe the same number of rows. With six feed numbers, the
        // string array needs twelve entries and rank_icon needs six; otherwise building this tab
        // throws a RuntimeException.
        if((items.length /2) != iconResArray.length || (items.length /2) != feedPosArray.length){
            throw new RuntimeException("参数配置不正确啊。");
        }
        for(int i=0;i< items.length /2; i++){
            RankTopItemView rankTopItemView =new RankTopItemView(XApp.getInstance());
            // Copied into locals so that each click lambda keeps its own row's feed number and
            // title. For i = 5 the feed is 10, and the list key becomes r10v2_l1.
            int feedIndex = feedPosArray[i];
            String name = items[i*2];
            rankTopItemView.setOnClickListener(v -> {
                AppMetaDao metaDao = XApp.getInstance().getMetaDao();
                //第10个榜单只在状态正常时打开
                if(feedIndex == 10 && (metaDao == null || !metaDao.isStatusOk())){
                    return;
                }
                startActivity(BookListActivity.InstanceForList(getContext(),
                        name ,
                        "r"+feedIndex+"v2_l1", false));
            });
            // Row i shows items[2i] as its title and items[2i+1] as its description, so row 0 uses
            // entries 0 and 1.
            rankTopItemView.setData(items[i*2], items[i*2+1], iconResArray[i]);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each row spans the full width and is as
            // tall as its content.
            contentView.addView(rankTopItemView, new LinearLayout.LayoutParams(-1, -2));
        }

        SearchConfigDao searchConfigDao = XApp.getInstance().getSearchConfig();
        if(searchConfigDao != null && searchConfigDao.getHomeSearchTags() != null && !searchConfigDao.getHomeSearchTags().isEmpty()) {
            // ListUtil.randList is applied to the tag list itself before its first entry becomes
            // the hint. The same steps run again in onFragmentShow.
            ListUtil.randList(searchConfigDao.getHomeSearchTags());
            mMainTitleBar.setSearchHint(searchConfigDao.getHomeSearchTags().get(0));
        }
    }

    @OnClick(R.id.head)
    public void head(){
        // Posts an android.os.Message whose what is 1793 on the default EventBus. This class only
        // posts the message and does not handle it.
        EventBus.getDefault().post(Message.obtain(null, 1793));
    }

    @OnClick(R.id.v_recommend)
    public void onRecommend(){
        AppMetaDao metaDao = XApp.getInstance().getMetaDao();
        // The featured feed opens only when a meta DAO exists and reports an ok status; otherwise
        // the tap does nothing.
        if(metaDao != null && metaDao.isStatusOk())
            startActivity(FeedsActivity.Instance(getContext(), "精选", "feedboy_l0"));
    }
    @Override
    public void onDestroy() {
        // appRepo is null if initView never ran, hence the check. It is then cleared so nothing in
        // this fragment uses it after destruction.
        if(appRepo != null)
            appRepo.clean();
        appRepo = null;
        super.onDestroy();
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // Applied on every show rather than once, so the status bar is set again whenever this tab
        // becomes visible.
        QMUIStatusBarHelper.translucent(getActivity(), getResources().getColor(R.color.colorPrimaryDark));
        // mMainTitleBar is null until binding has run, so a show before onCreateView skips the
        // hint refresh.
        if(mMainTitleBar != null) {
            SearchConfigDao searchConfigDao = XApp.getInstance().getSearchConfig();
            if(searchConfigDao != null && searchConfigDao.getHomeSearchTags() != null && !searchConfigDao.getHomeSearchTags().isEmpty()) {
                ListUtil.randList(searchConfigDao.getHomeSearchTags());
                mMainTitleBar.setSearchHint(searchConfigDao.getHomeSearchTags().get(0));
            }
        }
    }

    @Override
    public void initData() {

    }

    /**
     * A single ranking row that inflates ss_rank_item_view into itself. setData looks its three
     * child views up by id on every call instead of caching them.
     */
    private static class RankTopItemView extends ConstraintLayout {


        public RankTopItemView(Context context) {
            super(context);
            initView(context);
        }
        private void initView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.ss_rank_item_view, this, true);
        }

        public void setData(String title , String desc, @DrawableRes int res){
            XMViewUtil.setText(((TextView)findViewById(R.id.txt_title)), title);
            XMViewUtil.setText(((TextView)findViewById(R.id.txt_desc)), desc);
            GlideUtil.load(res, (ImageView) findViewById(R.id.iv_icon));
        }


        public RankTopItemView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        public RankTopItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView(context);
        }
    }
}
