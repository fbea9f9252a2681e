/*
 * Holds a search response: an error flag, a count and a list of books.
 */
package com.fenrivex.store.bean;

import com.aws.bb.S3BaseBook;

import java.util.List;

public class SearchResult{
    public boolean error;
    public int count;
    public List<S3BaseBook> results;
}
