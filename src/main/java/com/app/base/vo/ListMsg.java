/*
 * Generic paged list response holding a data list, next and prev cursors and a total count.
 */
package com.app.base.vo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ListMsg<T> extends BaseMsg {

	protected List<T> data = new ArrayList<>();
	protected String next;
	protected String prev;
	/**
	 * Stays -1 until setTotal is called, so it can be told apart from a real count of zero.
	 */
	protected int total = -1;

	public List<T> getData() {
		return data;
	}

	/**
	 * Returns the same list as getData.
	 */
	public List<T> getList() {
		return data;
	}

	public String getNext() {
		return next;
	}

	public String getPrev() {
		return prev;
	}

	public int getTotal() {
		return total;
	}

	public boolean hasData() {
		// False for both a null list and an empty one.
		return data != null && !data.isEmpty();
	}

	public boolean hasNext() {
		// True only when next is neither null nor empty, as TextUtils.isEmpty checks both.
		return !TextUtils.isEmpty(next);
	}

	public ListMsg<T> setData(List<T> data) {
		this.data = data;
		return this;
	}

	public ListMsg<T> setNext(String next) {
		this.next = next;
		return this;
	}

	public ListMsg<T> setPrev(String prev) {
		this.prev = prev;
		return this;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
