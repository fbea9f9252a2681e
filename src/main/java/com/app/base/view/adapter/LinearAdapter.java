/*
 * Supplies one vlayout section that stacks a title row above one row per entry in the record's
 * contents list. getItemViewType gives position 0 the type 0 and every later position the
 * data_type of contents entry position - 1. onCreateViewHolder turns that type into a holder
 * class, and onBindViewHolder checks the holder's class to decide what to bind: the whole record
 * for the title, or the node data of the matching entry for any other row. Every call reads the
 * same fullRec, so its contents list must not change size unless the adapter is notified.
 */
package com.app.base.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.app.base.api.XDataNode;
import com.app.base.api.XNodeData;
import com.app.base.api.XRecData;
import com.app.base.view.adapter.vh.FeedViewVHType1;
import com.app.base.view.adapter.vh.FeedViewVHType2;
import com.app.base.view.adapter.vh.FeedViewVHType3;
import com.app.base.view.adapter.vh.FeedViewVHType4;
import com.app.base.view.adapter.vh.LinearVH;
import com.app.base.view.adapter.vh.TitleVH;
import com.app.base.view.adapter.vh.TopicNaviViewVH;

/**
 * Item count, view types and binding all index into fullRec.getContents(), offset by one for the
 * title row.
 */
public class LinearAdapter extends DelegateAdapter.Adapter {
    private Context context;
    /**
     * Read on every count, type and bind call rather than copied, so all three see the same list.
     */
    private XRecData fullRec;

    public LinearAdapter(Context context, XRecData fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Lays out the title row and content rows one after another.
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType: 0 means the title row, any other value is a content
        // entry's data_type.
        switch (viewType) {
            case 0:
                return new TitleVH(context, parent);
            // Book and shelf entries use the plain LinearVH row, as do app-info and every Uri type
            // below.
            case XNodeData.XDataNodeType_Book:
            case XNodeData.XDataNodeType_Uri_shelf:
                return new LinearVH(context, parent);
            // Topic entries get their own holder, whose bind step casts the node data to
            // NodeData_Topic.
            case XNodeData.XDataNodeType_Topic:
                return new TopicNaviViewVH(context, parent);
            case XNodeData.XDataNodeType_AppInfo:
                return new LinearVH(context, parent);
            case XNodeData.XDataNodeType_Uri_store:
            case XNodeData.XDataNodeType_Uri_mine:
            case XNodeData.XDataNodeType_Uri_about:
            case XNodeData.XDataNodeType_Uri_parser:
            case XNodeData.XDataNodeType_Uri_adConfig:
            case XNodeData.XDataNodeType_Uri_detail:
            case XNodeData.XDataNodeType_Uri_booklist:
            case XNodeData.XDataNodeType_Uri_readnovel:
            case XNodeData.XDataNodeType_Uri_pay:
            case XNodeData.XDataNodeType_Uri_inweb:
            case XNodeData.XDataNodeType_Uri_uri:
            case XNodeData.XDataNodeType_Uri_search:
            case XNodeData.XDataNodeType_Uri_feedbackReply:
            case XNodeData.XDataNodeType_Uri_userProperty:
            case XNodeData.XDataNodeType_Uri_openXPage:
                return new LinearVH(context, parent);
            // Each feed type has a matching holder, and onBindViewHolder casts the node data to
            // the matching NodeData_FeedTypeN class.
            case XNodeData.XDataNodeType_FeedType1:
                return new FeedViewVHType1(context, parent);
            case XNodeData.XDataNodeType_FeedType2:
                return new FeedViewVHType2(context, parent);
            case XNodeData.XDataNodeType_FeedType3:
                return new FeedViewVHType3(context, parent);
            case XNodeData.XDataNodeType_FeedType4:
                return new FeedViewVHType4(context, parent);
        }

        // Any type not matched above falls back to LinearVH, so an unrecognised data_type still
        // gets a row.
        return new LinearVH(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Shifts the adapter position past the title row so it indexes contents; for example,
        // adapter position 3 reads contents.get(2). The title row becomes -1 here but returns
        // before any list access.
        position = position - 1;

        // The title holder takes the whole record, not a single entry.
        if (holder instanceof TitleVH) {
            ((TitleVH) holder).bindData(fullRec);
            return;
        }

        // LinearVH accepts any BaseNodeData, so no cast is needed; when the node data is null,
        // binding is skipped.
        if (holder instanceof LinearVH) {
            LinearVH linearVH = (LinearVH) holder;
            XNodeData.BaseNodeData data = fullRec.getContents().get(position).getNodeData();
            if (data != null) {
                linearVH.bindData(data);
            }
            return;
        }

        if (holder instanceof FeedViewVHType1) {
            FeedViewVHType1 feedViewVHType1 = (FeedViewVHType1) holder;
            // The cast assumes a FeedType1 entry carries NodeData_FeedType1; any other class
            // throws ClassCastException. The three feed branches below have the same rule.
            XNodeData.NodeData_FeedType1 data = (XNodeData.NodeData_FeedType1) fullRec.getContents().get(position).getNodeData();
            if (data != null) {
                feedViewVHType1.bindData(data);
            }
            return;
        }
        if (holder instanceof FeedViewVHType2) {
            FeedViewVHType2 feedViewVHType2 = (FeedViewVHType2) holder;
            XNodeData.NodeData_FeedType2 data = (XNodeData.NodeData_FeedType2) fullRec.getContents().get(position).getNodeData();
            if (data != null) {
                feedViewVHType2.bindData(data);
            }
            return;
        }
        if (holder instanceof FeedViewVHType3) {
            FeedViewVHType3 feedViewVHType3 = (FeedViewVHType3) holder;
            XNodeData.NodeData_FeedType3 data = (XNodeData.NodeData_FeedType3) fullRec.getContents().get(position).getNodeData();
            if (data != null) {
                feedViewVHType3.bindData(data);
            }
            return;
        }
        if (holder instanceof FeedViewVHType4) {
            FeedViewVHType4 feedViewVHType4 = (FeedViewVHType4) holder;
            XNodeData.NodeData_FeedType4 data = (XNodeData.NodeData_FeedType4) fullRec.getContents().get(position).getNodeData();
            if (data != null) {
                feedViewVHType4.bindData(data);
            }
            return;
        }
        if (holder instanceof TopicNaviViewVH) {
            TopicNaviViewVH topicNaviViewVH = (TopicNaviViewVH) holder;
            // Same cast rule: a Topic entry must carry NodeData_Topic.
            XNodeData.NodeData_Topic data = (XNodeData.NodeData_Topic) fullRec.getContents().get(position).getNodeData();
            if (data != null) {
                topicNaviViewVH.bindData(data);
            }
        }

    }

    @Override
    public int getItemCount() {
        // One more than the contents size, for the title row. With an empty contents list the
        // count is 1 and only the title is shown.
        return fullRec.getContents().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the first row is the title, content rows follow it
        if (position == 0) {
            return 0;
        }

        // Subtracts one to skip the title row; adapter position 1 gives the data_type of
        // contents.get(0).
        return fullRec.getContents().get(position - 1).getData_type();
    }
}
