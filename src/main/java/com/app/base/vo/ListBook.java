/*
 * Serializable row describing one book in a list: ids, text, cover, category, counts, finish
 * state, update time, sort key, latest Chapter and two extra fields. Its setters return void,
 * unlike the chaining setters of the other classes in this package, so calls on it cannot be
 * chained.
 */
package com.app.base.vo;

import com.app.base.content.Chapter;

import java.io.Serializable;

public class ListBook implements Serializable {

	private String author;
	private String bookid;
	private String brief;
	/**
	 * Like words, it stays 0 until its setter is called.
	 */
	private int chaptercount;
	private String cover;
	private String cateName;
	private String dirId;
	/**
	 * An int flag rather than a boolean; this class puts no limit on its value.
	 */
	private int hasDir;
	/**
	 * The accessor pair isFinished() and setFinished() makes JavaBeans introspection see this as a
	 * property called finished.
	 */
	private boolean isFinished;
	private long lastUpdateTime;
	/**
	 * A long here, while CateMetaInfo keeps its sortid as an int.
	 */
	private long sortid;
	/**
	 * The setter stores the given Chapter reference itself, not a copy.
	 */
	private Chapter lastestChapter;
	private String title;
	private int words;
	private int src_type;
	private String note_data;

	public String getAuthor() {
		return author;
	}

	public String getBookid() {
		return bookid;
	}

	public String getBrief() {
		return brief;
	}

	public String getCateName() {
		return cateName;
	}

	public int getChaptercount() {
		return chaptercount;
	}

	public String getCover() {
		return cover;
	}

	public String getDirId() {
		return dirId;
	}

	public int getHasDir() {
		return hasDir;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public Chapter getLastestChapter() {
		return lastestChapter;
	}

	public String getNote_data() {
		return note_data;
	}

	public long getSortid() {
		return sortid;
	}

	public int getSrc_type() {
		return src_type;
	}

	public String getTitle() {
		return title;
	}

	public int getWords() {
		return words;
	}

	public boolean isFinished() {
		return isFinished;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public void setChaptercount(int chaptercount) {
		this.chaptercount = chaptercount;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	public void setHasDir(int hasDir) {
		this.hasDir = hasDir;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setLastestChapter(Chapter lastestChapter) {
		this.lastestChapter = lastestChapter;
	}

	public void setNote_data(String note_data) {
		this.note_data = note_data;
	}

	public void setSortid(long sortid) {
		this.sortid = sortid;
	}

	public void setSrc_type(int src_type) {
		this.src_type = src_type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWords(int words) {
		this.words = words;
	}
}
