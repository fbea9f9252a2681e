/*
 * Shows one book as a cover image with its title and opens that book's detail screen when tapped.
 * All three constructors inflate the same layout into this vertical LinearLayout and install the
 * click handler. The setData overloads then copy an id and a title from one of four book types
 * into the fields the handler reads. Until setData has supplied a non-empty id, a tap does
 * nothing.
 */
package com.milevia.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.base.vo.ListBook;
import com.aws.dao.ListBookDao;
import com.aws.dao.doc.ListBookDoc;
import com.milevia.db.RecommendBook;
import com.milevia.reader.R;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.widget.XMViewUtil;

public class SimpleBookItemView extends LinearLayout {
    private TextView txtBookName;
    private ImageView ivCover;
    /**
     * bookId and bookTitle are package-visible and are read by the click listener at tap time, so
     * the last setData call decides which book opens.
     */
    String bookId;
    String bookTitle;

    public SimpleBookItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.ss_simple_book_item_view, this, true);
        txtBookName = (TextView) findViewById(R.id.txt_name);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        // The listener reads the fields when the tap happens rather than capturing their values,
        // so later setData calls change where a tap goes without registering a new listener.
        setOnClickListener(v -> {
            if(!TextUtils.isEmpty(bookId)) {
                getContext().startActivity(
                        NovelDetailActivity
                                .Instance(getContext(), bookId, bookTitle));
            }
        });

    }

    /**
     * Dispatches on the runtime type to the matching overload. Any other type, including null,
     * falls through every branch and leaves the current book, text and cover unchanged.
     */
    public void setData(Object item){
        if(item instanceof ListBook)
            setData((ListBook)(item));
        else if(item instanceof ListBookDoc)
            setData((ListBookDoc) (item));
        else if(item instanceof ListBookDao)
            setData((ListBookDao) (item));
        else if(item instanceof RecommendBook)
            setData((RecommendBook) (item));
    }

    public SimpleBookItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SimpleBookItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setData(ListBookDoc book){
        bookId = (book.getBookid());
        bookTitle = book.getTitle();
        XMViewUtil.setText(txtBookName, book.getTitle());
        XMViewUtil.setCoverData(ivCover, book.getCover(), R.drawable.ic_default_cover);
    }

    public void setData(ListBook book){
        bookId = (book.getBookid());
        bookTitle = book.getTitle();
        XMViewUtil.setText(txtBookName, book.getTitle());
        XMViewUtil.setCoverData(ivCover, book.getCover(), R.drawable.ic_default_cover);
    }

    public void setData(ListBookDao book){
        bookId = (book.getBookid());
        bookTitle = book.getTitle();
        XMViewUtil.setText(txtBookName, book.getTitle());
        XMViewUtil.setCoverData(ivCover, book.getCover(), R.drawable.ic_default_cover);
    }

    public void setData(RecommendBook book){
        // RecommendBook gives its id through getSrcId and its title through getName, unlike the
        // other three book types.
        bookId = book.getSrcId();
        bookTitle = book.getName();
        XMViewUtil.setText(txtBookName, book.getName());
        XMViewUtil.setCoverData(ivCover, book.getCover(), R.drawable.ic_default_cover);
    }

}
