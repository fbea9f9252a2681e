/*
 * Stores one feed entry as an integer type code plus an untyped key/value map, in a form the
 * DynamoDB mapper can nest inside other documents. getNodeData turns the map into a typed
 * BaseNodeData subclass chosen by data_type. The static onClick takes such a typed object and
 * starts the matching screen or opens its URI. Callers therefore go through getNodeData before
 * onClick, and the node keeps no parsed copy, so each call parses the map again.
 */
package com.app.base.api;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.app.base.js.UriHelper;
import com.google.gson.Gson;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.XPageActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@DynamoDBDocument
public class XDataNode implements Serializable {
  /**
   * Type code from XNodeData's constants. It alone selects the class getNodeData builds, and
   * XFeedNodeAdapter reuses it as the view type.
   */
  @DynamoDBAttribute
  private int data_type;
  /**
   * Raw payload whose keys must match the field names of the chosen BaseNodeData subclass, such as
   * book_id or uri_data, because Gson maps them by name.
   */
  @DynamoDBAttribute
  private Map<String, Object> data = new HashMap<>();
  @DynamoDBAttribute
  private int rec_order;

  /**
   * A null or unrecognised nodeData matches no branch, and nothing happens. Book, Topic, AppInfo,
   * FeedNodeData and UriData are separate subclasses of BaseNodeData, so at most one test
   * succeeds; all four feed variants land in the FeedNodeData branch.
   */
  public static void onClick(Context context, XNodeData.BaseNodeData nodeData) {
    if(nodeData instanceof XNodeData.NodeData_Book){
      XNodeData.NodeData_Book bookData = (XNodeData.NodeData_Book) nodeData;
      // Action 0 opens the book's detail page with its id and title; every other value, for
      // example 1, opens the reader at its directory.
      if(bookData.getAction() == 0) {
        UriHelper.startActivitySafty(context, NovelDetailActivity.Instance(context, bookData.getBook_id(), bookData.getTitle()));
      } else {
        UriHelper.startActivitySafty(context, ReadActivity.InstanceForDirectory(context, bookData.getBook_id(), null));
      }
    } else if(nodeData instanceof XNodeData.NodeData_Topic) {
      XNodeData.NodeData_Topic topicData = (XNodeData.NodeData_Topic) nodeData;
      UriHelper.startActivitySafty(context, XPageActivity.Instance(context, topicData.getTitle(), topicData.getTopicId()));
    } else if(nodeData instanceof XNodeData.NodeData_AppInfo) {
      String cmd = ((XNodeData.NodeData_AppInfo) nodeData).getUri_data();
      // A null uri_data makes Uri.parse throw. This catch, like the two below, only logs the
      // error, so the failure stays inside this method.
      try {
        UriHelper.openUri(context, Uri.parse(cmd), "feed-click-app");
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if(nodeData instanceof XNodeData.FeedNodeData) {
      String cmd = ((XNodeData.FeedNodeData) nodeData).getUri_data();
      try {
        // Feed entries report the tag feed-click, while app entries above use feed-click-app.
        UriHelper.openUri(context, Uri.parse(cmd), "feed-click");
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if(nodeData instanceof XNodeData.NodeData_UriData) {
      String cmd = ((XNodeData.NodeData_UriData) nodeData).getUri_data();
      try {
        UriHelper.openUri(context, Uri.parse(cmd), "feed-click");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  public Map<String, Object> getData() {
    return data;
  }

  public int getData_type() {
    return data_type;
  }

  public XNodeData.BaseNodeData getNodeData() {
    Class type = null;
    // Codes 4 through 19 all share NodeData_UriData, and 20 to 23 pick the matching feed variant.
    // Any other code, including 0 from a node never given a type, leaves type null, and the method
    // returns null.
    switch (data_type) {
      case XNodeData.XDataNodeType_Uri_parser:
      case XNodeData.XDataNodeType_Uri_shelf:
      case XNodeData.XDataNodeType_Uri_store:
      case XNodeData.XDataNodeType_Uri_mine:
      case XNodeData.XDataNodeType_Uri_about:
      case XNodeData.XDataNodeType_Uri_adConfig:
      case XNodeData.XDataNodeType_Uri_uri:
      case XNodeData.XDataNodeType_Uri_inweb:
      case XNodeData.XDataNodeType_Uri_openXPage:
      case XNodeData.XDataNodeType_Uri_search:
      case XNodeData.XDataNodeType_Uri_userProperty:
      case XNodeData.XDataNodeType_Uri_pay:
      case XNodeData.XDataNodeType_Uri_readnovel:
      case XNodeData.XDataNodeType_Uri_booklist:
      case XNodeData.XDataNodeType_Uri_detail:
      case XNodeData.XDataNodeType_Uri_feedbackReply:
        type = XNodeData.NodeData_UriData.class;
        break;
      case XNodeData.XDataNodeType_FeedType1:
        type = XNodeData.NodeData_FeedType1.class;
        break;
      case XNodeData.XDataNodeType_FeedType2:
        type = XNodeData.NodeData_FeedType2.class;
        break;
      case XNodeData.XDataNodeType_FeedType3:
        type = XNodeData.NodeData_FeedType3.class;
        break;
      case XNodeData.XDataNodeType_FeedType4:
        type = XNodeData.NodeData_FeedType4.class;
        break;
      case XNodeData.XDataNodeType_AppInfo:
        type = XNodeData.NodeData_AppInfo.class;
        break;
      case XNodeData.XDataNodeType_Book:
        type = XNodeData.NodeData_Book.class;
        break;
      case XNodeData.XDataNodeType_Topic:
        type = XNodeData.NodeData_Topic.class;
        break;
    }
    if(type != null) {
      try {
        // Writes the map out as JSON and reads it back as the chosen class, so each value is
        // converted by Gson's rules for its field. NodeData_UriData has no no-argument
        // constructor, so Gson creates it without running one, and its typeId comes only from a
        // typeId key in the map. A null map serialises to null and yields null; malformed values
        // are caught and also yield null.
        return (XNodeData.BaseNodeData) new Gson().fromJson(new Gson().toJson(data), type);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public int getRec_order() {
    return rec_order;
  }

  /**
   * Replaces the map by reference; passing null makes getNodeData return null.
   */
  public XDataNode setData(Map<String, Object> data) {
    this.data = data;
    return this;
  }

  public XDataNode setData_type(int data_type) {
    this.data_type = data_type;
    return this;
  }

  public XDataNode setRec_order(int rec_order) {
    this.rec_order = rec_order;
    return this;
  }
}
