/*
 * Shows a section of hot words as coloured tags in a flow layout. bindData rebuilds every tag from
 * the section's contents, using a shuffled order, a random cap on the count, a random cut of each
 * word and a random colour. Each tag opens its node through XDataNode.onClick. The "More" link
 * calls bindData again on the stored section, which produces a new random arrangement.
 */
package com.app.base.view.adapter.vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.api.XDataNode;
import com.app.base.api.XNodeData;
import com.app.base.api.XRecData;
import com.app.base.utils.ListUtil;
import com.nex3z.flowlayout.FlowLayout;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HotWordViewVH extends RecyclerView.ViewHolder {
    @BindView(butterknife.R.id.title)
    public TextView title;
    @BindView(R.id.func)
    public TextView func;
    @BindView(R.id.v_flowlayout)
    public FlowLayout tagFlowLayout;

    private XRecData fullRec;
    /**
     * Eight text colours; each tag picks one at random.
     */
    private static final int colors[] = new int[]{0xff87B856, 0xff009966, 0xff1360FF, 0xffDA0A25, 0xff3C8EF1, 0xffF2354F, 0xff5F1080, 0xffF7AD2C};
    private Context context;

    public HotWordViewVH(Context context, ViewGroup parent) {
        this(context, LayoutInflater.from(context).inflate(R.layout.vh_hotword_view_with_title, parent, false));
        this.context = context;
    }

    public void bindData(XRecData fullRec) {
        this.fullRec = fullRec;
        if (title != null) {
            XMViewUtil.setText(title, fullRec.getTitle());
        }

        // Clearing first keeps repeated binds from stacking tags on top of the old ones.
        tagFlowLayout.removeAllViews();
        // The shuffle runs on a copy, so the list object in fullRec is never passed to randList.
        List<XDataNode> contents = new ArrayList<>();
        contents.addAll(fullRec.getContents());
        ListUtil.randList(contents);
        // Seeded with the current time, so each bind, including one from a func tap, gives a
        // different layout.
        Random r = new Random(System.currentTimeMillis());
        // With ten or more words, show only 8 or 9 of the shuffled ones
        if (contents.size() >= 10) {
            // nextInt(2) returns 0 or 1. For example, 12 words with index 1 keep the first 9
            // shuffled entries.
            int index = r.nextInt(2);
            contents = contents.subList(0, 8 + index);
        }

        for (XDataNode data : contents) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            // Inflated without a parent; lp supplies the wrap-content size when the tag is added.
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.xw_tag_view_item, null);
            tv.setTag(data);
            XNodeData.BaseNodeData nodeData = data.getNodeData();
            // Entries without node data are skipped after their view has been inflated, so fewer
            // tags than entries may appear.
            if (nodeData == null) continue;
            String word = nodeData.getTitle();
            // nextInt(5) returns 0 to 4, so the length limit is 2 to 6 characters. For example, a
            // 10-character title with a draw of 3 shows its first 5 characters, while a title
            // shorter than the limit is shown whole.
            XMViewUtil.setText(tv, word.substring(0, Math.min(word.length(), 2 + r.nextInt(5))));
            tv.setTextColor(colors[r.nextInt(colors.length)]);
            tv.setOnClickListener((v) -> {
                XDataNode.onClick(context, nodeData);
            });
            tagFlowLayout.addView(tv, lp);
        }
    }

    @OnClick(R.id.func)
    public void func() {
        if (fullRec != null) {
            bindData(fullRec);
        }
    }

    private HotWordViewVH(Context context, @NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        if (func != null) {
            XMViewUtil.setText(func, "More");
            func.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow_gray, 0);
        }
    }
}
