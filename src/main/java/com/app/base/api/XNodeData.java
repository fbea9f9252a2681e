/*
 * Defines the integer type codes for feed nodes and the typed payload classes that
 * XDataNode.getNodeData fills from a node's map with Gson. BaseNodeData carries the fields every
 * entry has (title, cover, brief and a typeId), and each subclass fixes its typeId through its
 * constructor. The four feed variants share all their fields through FeedNodeData and differ only
 * in that id, so the holder XFeedNodeAdapter picks for the code decides how they look. Field names
 * double as the JSON keys Gson reads, so renaming a field changes which map key fills it.
 */
package com.app.base.api;

import java.io.Serializable;
import java.util.List;

public class XNodeData {

  /**
   * Same fields as the other feed variants; only typeId 23 sets it apart.
   */
  public static class NodeData_FeedType4 extends FeedNodeData {
    public NodeData_FeedType4() {
      super(XDataNodeType_FeedType4);
    }
  }

  public static class NodeData_FeedType3 extends FeedNodeData {
    public NodeData_FeedType3() {
      super(XDataNodeType_FeedType3);
    }
  }

  public static class NodeData_FeedType2 extends FeedNodeData {
    public NodeData_FeedType2() {
      super(XDataNodeType_FeedType2);
    }
  }

  public static class NodeData_FeedType1 extends FeedNodeData {
    public NodeData_FeedType1() {
      super(XDataNodeType_FeedType1);
    }
  }

  /**
   * Shared by the four feed variants; XDataNode.onClick opens its uri_data when one of them is
   * tapped. Fields are public and also reachable through getters and setters.
   */
  public static abstract class FeedNodeData extends BaseNodeData {
    public String author;
    public int flag;
    public List<String> images;
    public String rank_num;
    public int rank_p;
    /**
     * Parsed with Uri.parse on click; if it is null, the resulting exception is caught there and
     * only logged.
     */
    public String uri_data;

    public FeedNodeData(int typeId) {
      super(typeId);
    }

    public String getAuthor() {
      return this.author;
    }

    public int getFlag() {
      return this.flag;
    }

    public List<String> getImages() {
      return this.images;
    }

    public String getRank_num() {
      return this.rank_num;
    }

    public int getRank_p() {
      return this.rank_p;
    }

    public String getUri_data() {
      return this.uri_data;
    }

    public void setAuthor(String author) {
      this.author = author;
    }

    public void setFlag(int flag) {
      this.flag = flag;
    }

    public void setImages(List<String> images) {
      this.images = images;
    }

    public void setRank_num(String rank_num) {
      this.rank_num = rank_num;
    }

    public void setRank_p(int rank_p) {
      this.rank_p = rank_p;
    }

    public void setUri_data(String uri_data) {
      this.uri_data = uri_data;
    }
  }


  /**
   * Its title and topicId are what onClick passes on to open a topic page.
   */
  public static class NodeData_Topic extends BaseNodeData {
    public String topicId;

    public NodeData_Topic() {
      super(XDataNodeType_Topic);
    }

    public String getTopicId() {
      return topicId;
    }

    /**
     * Returns this so calls can be chained, as do the other setters here that return their own
     * class.
     */
    public NodeData_Topic setTopicId(String topicId) {
      this.topicId = topicId;
      return this;
    }
  }
  /**
   * Shared by type codes 4 through 19, so unlike the other payloads its only constructor takes the
   * code instead of fixing it.
   */
  public static class NodeData_UriData extends BaseNodeData {
    private String uri_data;

    public NodeData_UriData(int typeId) {
      super(typeId);
    }

    public String getUri_data() {
      return uri_data;
    }

    public NodeData_UriData setUri_data(String uri_data) {
      this.uri_data = uri_data;
      return this;
    }
  }
  /**
   * App entries are drawn in the linear row, and on click they open their uri_data, not a screen
   * of their own.
   */
  public static final class NodeData_AppInfo extends BaseNodeData {
    private String adpiclist;
    private String appname;
    private String extinfo;
    private boolean ismyapp;
    private String pkg;
    private String short_brief;
    private String uri_data;
    private String vername;

    public NodeData_AppInfo() {
      super(XDataNodeType_AppInfo);
    }

    public String getAdpiclist() {
      return this.adpiclist;
    }

    public String getAppname() {
      return this.appname;
    }

    /**
     * Returns the same uri_data field as getUri_data under a second name.
     */
    public String getData_uri() {
      return this.uri_data;
    }

    public String getExtinfo() {
      return this.extinfo;
    }

    public String getPkg() {
      return this.pkg;
    }

    public String getShort_brief() {
      return this.short_brief;
    }

    public String getUri_data() {
      return this.uri_data;
    }

    public String getVername() {
      return this.vername;
    }

    public boolean isIsmyapp() {
      return this.ismyapp;
    }

    public NodeData_AppInfo setAdpiclist(String adpiclist) {
      this.adpiclist = adpiclist;
      return this;
    }

    public NodeData_AppInfo setAppname(String appname) {
      this.appname = appname;
      return this;
    }

    public NodeData_AppInfo setExtinfo(String extinfo) {
      this.extinfo = extinfo;
      return this;
    }

    public NodeData_AppInfo setIsmyapp(boolean ismyapp) {
      this.ismyapp = ismyapp;
      return this;
    }

    public NodeData_AppInfo setPkg(String pkg) {
      this.pkg = pkg;
      return this;
    }

    public NodeData_AppInfo setShort_brief(String short_brief) {
      this.short_brief = short_brief;
      return this;
    }

    public NodeData_AppInfo setUri_data(String uri_data) {
      this.uri_data = uri_data;
      return this;
    }

    public NodeData_AppInfo setVername(String vername) {
      this.vername = vername;
      return this;
    }
  }

  /**
   * Book entry; book_id and title are what onClick passes to the detail or reader screen. Some
   * setters return this and others return void, so only the former can be chained.
   */
  public static final class NodeData_Book extends BaseNodeData {
    private int action;

    private String author;
    private String book_id;
    private String bookCover;
    private String cateName;
    private int chapterCount;
    private String dirId;
    private int hasDir;
    /**
     * Stored as ints and returned as ints by the is-prefixed getters below, not as booleans.
     */
    private int isFinished;
    private String taglist;

    public NodeData_Book() {
      super(XDataNodeType_Book);
    }

    public int getAction() {
      return action;
    }

    public String getAuthor() {
      return author;
    }

    public String getBookCover() {
      return bookCover;
    }

    public String getBook_id() {
      return book_id;
    }

    public String getCateName() {
      return cateName;
    }

    public int getChapterCount() {
      return chapterCount;
    }

    public String getDirId() {
      return dirId;
    }

    public String getTaglist() {
      return taglist;
    }

    public int isFinished() {
      return isFinished;
    }

    public int isHasDir() {
      return hasDir;
    }

    public NodeData_Book setAction(int action) {
      this.action = action;
      return this;
    }

    public NodeData_Book setAuthor(String author) {
      this.author = author;
      return this;
    }

    public void setBookCover(String bookCover) {
      this.bookCover = bookCover;
    }

    public NodeData_Book setBook_id(String book_id) {
      this.book_id = book_id;
      return this;
    }

    public NodeData_Book setCateName(String cateName) {
      this.cateName = cateName;
      return this;
    }

    public void setChapterCount(int chapterCount) {
      this.chapterCount = chapterCount;
    }

    public void setDirId(String dirId) {
      this.dirId = dirId;
    }

    /**
     * Writes the isFinished field, which is read back through isFinished().
     */
    public NodeData_Book setFinished(int finished) {
      isFinished = finished;
      return this;
    }

    public void setHasDir(int hasDir) {
      this.hasDir = hasDir;
    }

    public NodeData_Book setTaglist(String taglist) {
      this.taglist = taglist;
      return this;
    }
  }

  /**
   * Root of every payload; typeId stays -1 until a constructor or setTypeId sets it.
   */
  public static abstract class BaseNodeData implements Serializable {
    private String brief;
    private String cover;
    private String title;
    protected int typeId = -1;

    /**
     * Leaves typeId at -1; the subclasses here use the int constructor instead.
     */
    public BaseNodeData() {
    }

    public String getBrief() {
      return brief;
    }

    public String getCover() {
      return cover;
    }

    public String getTitle() {
      return title;
    }

    public int getTypeId() {
      return typeId;
    }

    public BaseNodeData setBrief(String brief) {
      this.brief = brief;
      return this;
    }

    public BaseNodeData setCover(String cover) {
      this.cover = cover;
      return this;
    }

    public BaseNodeData setTitle(String title) {
      this.title = title;
      return this;
    }

    public BaseNodeData setTypeId(int typeId) {
      this.typeId = typeId;
      return this;
    }

    /**
     * Package-private, so only classes in this package can set the id at construction.
     */
    BaseNodeData(int typeId) {
      this.typeId = typeId;
    }
  }

  /**
   * Codes are read from the stored data_type attribute and used as RecyclerView view types, so
   * changing a value changes how existing nodes are parsed and drawn. Codes 1 to 3 have their own
   * payloads, 4 to 19 all map to NodeData_UriData, and 20 to 23 are the feed variants.
   */
  public final static int XDataNodeType_Book = 1;
  public final static int XDataNodeType_Topic = 2;
  public final static int XDataNodeType_AppInfo = 3;
  public final static int XDataNodeType_Uri_shelf = 4;
  public final static int XDataNodeType_Uri_store = 5;
  public final static int XDataNodeType_Uri_mine = 6;
  public final static int XDataNodeType_Uri_about = 7;
  public final static int XDataNodeType_Uri_parser = 8;
  public final static int XDataNodeType_Uri_adConfig = 9;
  public final static int XDataNodeType_Uri_detail = 10;
  public final static int XDataNodeType_Uri_booklist = 11;
  public final static int XDataNodeType_Uri_readnovel = 12;
  public final static int XDataNodeType_Uri_pay = 13;
  public final static int XDataNodeType_Uri_inweb = 14;
  public final static int XDataNodeType_Uri_uri = 15;
  public final static int XDataNodeType_Uri_search = 16;
  public final static int XDataNodeType_Uri_feedbackReply = 17;
  public final static int XDataNodeType_Uri_userProperty = 18;
  public final static int XDataNodeType_Uri_openXPage = 19;
  public final static int XDataNodeType_FeedType1 = 20;
  public final static int XDataNodeType_FeedType2 = 21;
  public final static int XDataNodeType_FeedType3 = 22;
  public final static int XDataNodeType_FeedType4 = 23;
}
