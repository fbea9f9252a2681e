/*
 * A banner pager that shows the cover of each node in an XRecData, with a row of dot indicators,
 * and moves forward one page every interval milliseconds. bind installs a new adapter, builds one
 * dot per item and queues the first advance. The main-thread Handler increments current and moves
 * the pager; onPageSelected then recolors the dots and queues the next advance. A drag cancels the
 * pending advance and reaching idle queues it again. Attaching to a window re-arms the timer and
 * detaching cancels it. For more than one item the adapter reports Integer.MAX_VALUE pages, maps
 * each back with modulo and reuses removed page views from a queue.
 */
package com.app.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.base.api.XDataNode;
import com.app.base.api.XNodeData;
import com.app.base.api.XRecData;
import com.app.base.image.GlideUtil;
import com.app.base.utils.UIUtils;
import com.library.radiusview.RadiusImageView;
import com.milevia.reader.R;
import com.milevia.ui.XApp;

import java.util.LinkedList;
import java.util.Queue;

public class AutoRollViewPager2 extends FrameLayout {
    /**
     * The message code used for every advance, so one removeMessages(MESSAGE) call cancels all
     * pending advances.
     */
    private final int MESSAGE = 0;

    /**
     * Colors of unselected and selected dots, read from XML attributes in the constructor.
     */
    private @ColorInt
    int indicatorColor, indicatorSelectedColor;
    private int indicatorSize, indicatorSpace;
    private int itemPagerSizeRadius;
    /**
     * Width-to-height ratio of the banner area, default 2.5. It is used only to set the pager
     * height in the constructor.
     */
    private float itemPagerSizeRatio;

    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    private XRecData fullRec;
    /**
     * Delay in milliseconds before each advance. setInterval only affects advances queued after
     * the call.
     */
    private long interval = 3000;
    /**
     * Index in the adapter's virtual page range, not an item index. The dots use current % item
     * count.
     */
    private int current;

    /**
     * Page views removed by destroyItem wait here until instantiateItem reuses them. Each view
     * keeps its VH in its tag.
     */
    private Queue<View> recycler = new LinkedList<>();

    public AutoRollViewPager2(@NonNull Context context) {
        this(context, null);
    }

    public void bind(@NonNull XRecData xRecData) {
        mHandler.removeMessages(MESSAGE); // 预防多次bind

        // On null or empty content the pending advance has already been cancelled, and the
        // previously bound pages stay in place.
        if (xRecData == null || xRecData.getContents() == null || xRecData.getContents().isEmpty()) {
            return;
        }

        fullRec = xRecData;

        // A new adapter makes the pager rebuild its pages. current is reset to 0 so it matches the
        // pager's position and the first dot.
        mViewPager.setAdapter(new PagerBannerAdapter());
        mViewPager.setCurrentItem(current = 0);

        mIndicator.removeAllViews();
        for (int i = 0; i < xRecData.getContents().size(); i++) {
            RadiusImageView v = new RadiusImageView(getContext());
            v.setCircle(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            // Only dots after the first get a left gap, so the row's width is size × n + space ×
            // (n − 1). Dot 0 starts selected, matching page 0.
            lp.leftMargin = i == 0 ? 0 : indicatorSpace;
            v.setImageColor(i == 0 ? indicatorSelectedColor : indicatorColor);
            mIndicator.addView(v, lp);
        }

        mHandler.sendEmptyMessageDelayed(MESSAGE, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a repeated attach from queuing two advances. fullRec is only ever
        // set with non-empty contents.
        mHandler.removeMessages(MESSAGE);
        if (fullRec != null && !fullRec.getContents().isEmpty()) {
            mHandler.sendEmptyMessageDelayed(MESSAGE, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeMessages(MESSAGE);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // current keeps growing with the virtual range. With a single item, ViewPager clamps
            // the target to its only page, so nothing moves.
            current ++;
            mViewPager.setCurrentItem(current);
        }
    };

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setItemRadius(int itemPagerSizeRadius) {
        this.itemPagerSizeRadius = itemPagerSizeRadius;
    }

    public void showIndicator(boolean visible) {
        mIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public AutoRollViewPager2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoRollViewPager2);
        indicatorColor = a.getColor(R.styleable.AutoRollViewPager2_indicator, 0x80FFFFFF);
        indicatorSelectedColor = a.getColor(R.styleable.AutoRollViewPager2_indicatorSelected, 0xFFFFFFFF);;
        indicatorSize = a.getDimensionPixelOffset(R.styleable.AutoRollViewPager2_indicatorSize, UIUtils.dp2px(10));
        indicatorSpace = a.getDimensionPixelOffset(R.styleable.AutoRollViewPager2_indicatorSpace,UIUtils.dp2px(10));
        int indicatorMarginBottom = a.getDimensionPixelOffset(R.styleable.AutoRollViewPager2_indicatorMarginBottom, UIUtils.dp2px(10));
        itemPagerSizeRatio = a.getFloat(R.styleable.AutoRollViewPager2_itemPagerSizeRatio, 2.5f);;
        itemPagerSizeRadius = a.getDimensionPixelOffset(R.styleable.AutoRollViewPager2_itemPagerSizeRadius, 0);
        a.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_auto_roll_view_pager, this, true);

        findViewById(R.id.BottomCorner).setVisibility(View.GONE);

        mViewPager = findViewById(R.id.ViewPager);
        mIndicator = findViewById(R.id.indicator);

        // The banner height is the screen width minus 15 dp per side, divided by the ratio, plus
        // 20 dp. Example: a 1080 px screen at density 3 gives 990 / 2.5 = 396, plus 60 = 456 px.
        int width = XApp.getInstance().getScreenWidth() - UIUtils.dp2px(15) * 2;
        // The pager's layout params from the inflated layout must be MarginLayoutParams, or this
        // cast throws.
        ViewGroup.MarginLayoutParams vlp = (MarginLayoutParams) mViewPager.getLayoutParams();
        vlp.height = (int) (width / itemPagerSizeRatio) + UIUtils.dp2px(20);
        mViewPager.setLayoutParams(vlp);

        // The indicator must sit directly in a FrameLayout so its params can be cast to
        // FrameLayout.LayoutParams and use gravity.
        LayoutParams ilp = (LayoutParams) mIndicator.getLayoutParams();
        ilp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        ilp.bottomMargin = indicatorMarginBottom;
        mIndicator.setLayoutParams(ilp);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // A drag cancels the pending advance. A new one is queued once the pager
                    // settles, whether or not a new page got selected.
                    mHandler.removeMessages(MESSAGE);
                } else if (state == ViewPager.SCROLL_STATE_IDLE && fullRec != null) {
                    mHandler.removeMessages(MESSAGE);
                    mHandler.sendEmptyMessageDelayed(MESSAGE, interval);
                }
            }

            @Override
            public void onPageSelected(int position) {
                current = position;
                for (int i = 0; i < mIndicator.getChildCount(); i++) {
                    // Maps the virtual page to its dot. Example: with 4 items, page 9 lights dot 9
                    // % 4 = 1. fullRec is set here because pages only exist after bind.
                    int color = (i == current % fullRec.getContents().size()) ? indicatorSelectedColor : indicatorColor;
                    ((RadiusImageView) mIndicator.getChildAt(i)).setImageColor(color);
                }

                // Each selection, whether from the timer or a swipe, queues the next advance.
                mHandler.sendEmptyMessageDelayed(MESSAGE, interval);
            }
        });
    }

    private class PagerBannerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View v = (View) object;
            container.removeView(v);

            // The view is queued with its VH tag, so the next instantiateItem can rebind it
            // without inflating.
            recycler.offer(v);
        }

        /**
         * @return the number of views available.
         */
        @Override
        public int getCount() {
            // For 0 or 1 items the real count is returned. The modulo in instantiateItem then
            // never divides by zero, because with no items no page is created.
            return fullRec.getContents().size() > 1 ? Integer.MAX_VALUE : fullRec.getContents().size();
        }

        /**
         * 是否将显示的 view 和 instantiateItem 返回的的 Object 关联起来
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view.equals(object);
        }

        /**
         * 生成 item View
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view;
            VH vh;
            // Inflates only when no removed view is waiting. Otherwise it reuses the oldest queued
            // view and its VH.
            if (recycler.isEmpty()) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.view_auto_roll_view_pager2_item, container, false);
                vh = new VH(view);
                view.setTag(vh);
            } else {
                view = recycler.poll();
                vh = (VH) view.getTag();
            }

            // Example: with 5 items, virtual page 12 shows item 12 % 5 = 2.
            position = position % fullRec.getContents().size();

            vh.bind2(fullRec.getContents().get(position));

            container.addView(view);
            // The view itself is the key object, which isViewFromObject compares against.
            return view;
        }
    }

    private class VH {
        View itemView;
        RadiusImageView cover;
        XNodeData.BaseNodeData data;

        VH(@NonNull View itemView) {
            this.itemView = itemView;
            this.cover = itemView.findViewById(R.id.cover);
        }

        /**
         * Rebinding replaces data. The click lambda reads the field when clicked, so it always
         * opens the item shown now.
         */
        void bind2(XDataNode node) {
            data = node.getNodeData();
            if (data != null) {
                GlideUtil.load(getContext(), data.getCover(), R.drawable.default_banner, cover);
                itemView.setOnClickListener(v -> XDataNode.onClick(getContext(), data));
            } else {
                cover.setImageResource(R.drawable.default_banner);
                // A reused view would otherwise keep the previous item's image and click target.
                itemView.setOnClickListener(null);
            }
        }
    }
}
