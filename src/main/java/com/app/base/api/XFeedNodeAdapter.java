/*
 * Shows a list of XDataNode entries in a RecyclerView, using each node's data_type directly as the
 * view type. onCreateViewHolder maps that code to a holder class. onBindViewHolder converts the
 * node with getNodeData on every bind and hands the typed object to the holder. The same type code
 * picks both the holder and the class getNodeData builds, which keeps the casts in the bind
 * branches in step.
 */
package com.app.base.api;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.base.view.adapter.vh.FeedViewVHType1;
import com.app.base.view.adapter.vh.FeedViewVHType2;
import com.app.base.view.adapter.vh.FeedViewVHType3;
import com.app.base.view.adapter.vh.FeedViewVHType4;
import com.app.base.view.adapter.vh.LinearVH;
import com.app.base.view.adapter.vh.TopicNaviViewVH;

import java.util.ArrayList;
import java.util.List;

public class XFeedNodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  /**
   * Holds the caller's list itself, not a copy, so the caller's changes and clear() here are seen
   * on both sides.
   */
  private List<XDataNode> dataList = new ArrayList<>();

  public XFeedNodeAdapter(Context context, List<XDataNode> data) {
    this.context = context;
    this.dataList = data;
  }

  /**
   * Empties the shared list without notifying RecyclerView, so the caller has to signal the
   * change.
   */
  public void clear() {
    this.dataList.clear();
  }

  @Override
  public int getItemCount() {
    return dataList.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The raw type code becomes the view type, for example 21 for the second feed layout, and
    // onCreateViewHolder then receives it.
    return dataList.get(position).getData_type();
  }

  /**
   * Each branch parses the node's map again. A null result, from an unknown code or bad data,
   * leaves the holder unbound. The casts rely on the holder having been created for the same
   * data_type.
   */
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    final int curPos = position;
    // LinearVH takes any BaseNodeData, so Uri, app and book entries need no cast.
    if (holder instanceof LinearVH) {
      LinearVH vh = (LinearVH) holder;
      XNodeData.BaseNodeData nodeData = dataList.get(curPos).getNodeData();
      if (nodeData != null) {
        vh.bindData(nodeData);
      }
    } else if (holder instanceof FeedViewVHType1) {
      FeedViewVHType1 vh = (FeedViewVHType1) holder;
      XNodeData.BaseNodeData nodeData = dataList.get(curPos).getNodeData();
      if (nodeData != null) {
        vh.bindData((XNodeData.NodeData_FeedType1) nodeData);
      }
    } else if (holder instanceof FeedViewVHType2) {
      FeedViewVHType2 vh = (FeedViewVHType2) holder;
      XNodeData.BaseNodeData nodeData = dataList.get(curPos).getNodeData();
      if (nodeData != null) {
        vh.bindData((XNodeData.NodeData_FeedType2) nodeData);
      }
    } else if (holder instanceof FeedViewVHType3) {
      FeedViewVHType3 vh = (FeedViewVHType3) holder;
      XNodeData.BaseNodeData nodeData = dataList.get(curPos).getNodeData();
      if (nodeData != null) {
        vh.bindData((XNodeData.NodeData_FeedType3) nodeData);
      }
    } else if (holder instanceof FeedViewVHType4) {
      FeedViewVHType4 vh = (FeedViewVHType4) holder;
      XNodeData.BaseNodeData nodeData = dataList.get(curPos).getNodeData();
      if (nodeData != null) {
        vh.bindData((XNodeData.NodeData_FeedType4) nodeData);
      }
    } else if (holder instanceof TopicNaviViewVH) {
      TopicNaviViewVH vh = (TopicNaviViewVH) holder;
      XNodeData.BaseNodeData nodeData = dataList.get(curPos).getNodeData();
      if (nodeData != null) {
        vh.bindData((XNodeData.NodeData_Topic) nodeData);
      }
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Code 3 and codes 4 to 19 share the linear row, 2 gets the topic holder, and 20 to 23 get the
    // feed holders. Book (1) and any unlisted code fall through to LinearVH, so every code gets a
    // holder.
    switch (viewType) {
      case XNodeData.XDataNodeType_Uri_uri:
      case XNodeData.XDataNodeType_AppInfo:
      case XNodeData.XDataNodeType_Uri_readnovel:
      case XNodeData.XDataNodeType_Uri_detail:
      case XNodeData.XDataNodeType_Uri_booklist:
      case XNodeData.XDataNodeType_Uri_store:
      case XNodeData.XDataNodeType_Uri_shelf:
      case XNodeData.XDataNodeType_Uri_parser:
      case XNodeData.XDataNodeType_Uri_adConfig:
      case XNodeData.XDataNodeType_Uri_about:
      case XNodeData.XDataNodeType_Uri_mine:
      case XNodeData.XDataNodeType_Uri_inweb:
      case XNodeData.XDataNodeType_Uri_pay:
      case XNodeData.XDataNodeType_Uri_feedbackReply:
      case XNodeData.XDataNodeType_Uri_search:
      case XNodeData.XDataNodeType_Uri_userProperty:
      case XNodeData.XDataNodeType_Uri_openXPage:
        return new LinearVH(context, parent);
      case XNodeData.XDataNodeType_Topic:
        return new TopicNaviViewVH(context, parent);
      case XNodeData.XDataNodeType_FeedType1:
        return new FeedViewVHType1(context, parent);
      case XNodeData.XDataNodeType_FeedType2:
        return new FeedViewVHType2(context, parent);
      case XNodeData.XDataNodeType_FeedType3:
        return new FeedViewVHType3(context, parent);
      case XNodeData.XDataNodeType_FeedType4:
        return new FeedViewVHType4(context, parent);
      case XNodeData.XDataNodeType_Book:
      default:
        return new LinearVH(context, parent);
    }
  }
}
