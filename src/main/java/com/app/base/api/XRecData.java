/*
 * Holds one recommendation section for the DynamoDB mapper: display fields such as title and
 * cover, ordering and style numbers, and a list of XDataNode entries. hasData and
 * hasFeedListMoreData report whether entries are present and whether a further feed path is set.
 */
package com.app.base.api;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DynamoDBDocument
public class XRecData implements Serializable,Cloneable {
  @DynamoDBAttribute
  private int styleid = 0;
  @DynamoDBAttribute
  private String cover = "";
  @DynamoDBAttribute
  private String title = "";
  @DynamoDBAttribute
  private String sub_title = "";
  @DynamoDBAttribute
  private int rflag = 0;
  @DynamoDBAttribute
  private int p_order = 0;
  @DynamoDBAttribute
  private String moredata = "";
  /**
   * Unlike the other strings it has no default, so it is null until set.
   */
  @DynamoDBAttribute
  private String feedContentsPath;
  @DynamoDBAttribute
  private List<XDataNode> contents = new ArrayList<>();

  /**
   * Shallow copy from Object.clone, so the copy shares the same contents list and XDataNode
   * objects, and editing the list through one edits both. The class implements Cloneable, so the
   * catch and the null return are not reached.
   */
  public XRecData Clone() {
    try {
      return (XRecData) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return null;
  }

  public List<XDataNode> getContents() {
    return contents;
  }

  public String getCover() {
    return cover;
  }

  public String getFeedContentsPath() {
    return feedContentsPath;
  }

  public String getMoredata() {
    return moredata;
  }

  public int getP_order() {
    return p_order;
  }

  public int getRflag() {
    return rflag;
  }

  public int getStyleid() {
    return styleid;
  }

  public String getSub_title() {
    return sub_title;
  }

  public String getTitle() {
    return title;
  }

  /**
   * False both for a null list and for an empty one.
   */
  public boolean hasData() {
    return contents != null && !contents.isEmpty();
  }

  /**
   * True only for a non-null, non-empty path; an empty string counts as absent.
   */
  public boolean hasFeedListMoreData() {
    return !TextUtils.isEmpty(feedContentsPath);
  }

  public XRecData setContents(List<XDataNode> contents) {
    this.contents = contents;
    return this;
  }

  public XRecData setCover(String cover) {
    this.cover = cover;
    return this;
  }

  public XRecData setFeedContentsPath(String feedContentsPath) {
    this.feedContentsPath = feedContentsPath;
    return this;
  }

  public XRecData setMoredata(String moredata) {
    this.moredata = moredata;
    return this;
  }

  public XRecData setP_order(int p_order) {
    this.p_order = p_order;
    return this;
  }

  public XRecData setRflag(int rflag) {
    this.rflag = rflag;
    return this;
  }

  public XRecData setStyleid(int styleid) {
    this.styleid = styleid;
    return this;
  }

  public XRecData setSub_title(String sub_title) {
    this.sub_title = sub_title;
    return this;
  }

  public XRecData setTitle(String title) {
    this.title = title;
    return this;
  }
}
