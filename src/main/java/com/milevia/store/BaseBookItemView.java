/*
 * Shows one book as a card with name, author, category, brief and cover, and opens the book's
 * detail screen on tap. Each constructor inflates the card layout into this view and looks up its
 * children. setData then fills those children from any one of five book record types and keeps the
 * id and title for the tap handler. The tap uses whatever id and title the latest matching setData
 * left, which are null before any call.
 */
package com.milevia.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.base.PApp;
import com.app.base.vo.ListBook;
import com.aws.dao.ListBookDao;
import com.aws.dao.doc.ListBookDoc;
import com.milevia.db.BookData;
import com.milevia.db.RecommendBook;
import com.milevia.reader.R;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.widget.XMViewUtil;

public class BaseBookItemView extends ConstraintLayout {
    private TextView txtName;
    private TextView txtAuthor;
    private TextView txtBrief;
    private TextView txtCategory;
    private ImageView ivCover;

    /**
     * Set only by setData and read by the click handler.
     */
    String title;
    String bookId;

    public BaseBookItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // With attachToRoot true, the inflated children are added to this layout and the returned
        // view is this layout itself. That is why findViewById on it finds the children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sq_base_book_item_view, this, true);
        // Builds the detail intent with the application context from PApp, but starts it from this
        // view's context.
        setOnClickListener(v -> getContext().startActivity(NovelDetailActivity.Instance(PApp.getApp(), bookId, title)));
        txtName = view.findViewById(R.id.txt_name);
        txtAuthor = view.findViewById(R.id.txt_author);
        txtBrief = view.findViewById(R.id.txt_brief);
        txtCategory = view.findViewById(R.id.txt_category);
        ivCover = view.findViewById(R.id.iv_cover);
    }

    /**
     * Picks a branch by runtime type. Every branch fills the same five views and passes the same
     * default cover drawable. Data of any other type, or null, matches no branch and leaves the
     * views and the stored id and title as they were.
     */
    public void setData(Object data){
        if(data instanceof BookData){
            BookData book = (BookData)data;
            bookId = book.getSrcId();
            title = book.getTitle();
            XMViewUtil.setText(txtName,book.getTitle());
            XMViewUtil.setText(txtAuthor,book.getAuthor());
            XMViewUtil.setText(txtCategory,book.getCateName());
            XMViewUtil.setText(txtBrief,book.getBrief());
            XMViewUtil.setCoverData(ivCover,book.getCover(),R.drawable.ic_default_cover);
        }else if(data instanceof ListBookDao){
            ListBookDao book = (ListBookDao)data;
            bookId = book.getBookid();
            title = book.getTitle();
            XMViewUtil.setText(txtName,book.getTitle());
            XMViewUtil.setText(txtAuthor,book.getAuthor());
            XMViewUtil.setText(txtCategory,book.getCateName());
            XMViewUtil.setText(txtBrief,book.getBrief());
            XMViewUtil.setCoverData(ivCover,book.getCover(),R.drawable.ic_default_cover);
        }else if(data instanceof RecommendBook){
            RecommendBook book = (RecommendBook) data;
            bookId = book.getSrcId();
            // RecommendBook supplies its title through getName, so both the stored title and the
            // name view use it.
            title = book.getName();
            XMViewUtil.setText(txtName,book.getName());
            XMViewUtil.setText(txtAuthor,book.getAuthor());
            XMViewUtil.setText(txtCategory,book.getCateName());
            XMViewUtil.setText(txtBrief,book.getBrief());
            XMViewUtil.setCoverData(ivCover,book.getCover(),R.drawable.ic_default_cover);
        }else if(data instanceof ListBook){
            ListBook book = (ListBook) data;
            bookId = book.getBookid();
            title = book.getTitle();
            XMViewUtil.setText(txtName,book.getTitle());
            XMViewUtil.setText(txtAuthor,book.getAuthor());
            XMViewUtil.setText(txtCategory,book.getCateName());
            XMViewUtil.setText(txtBrief,book.getBrief());
            XMViewUtil.setCoverData(ivCover,book.getCover(),R.drawable.ic_default_cover);
        }else if(data instanceof ListBookDoc){
            ListBookDoc book = (ListBookDoc)data;
            bookId = book.getBookid();
            title = book.getTitle();
            XMViewUtil.setText(txtName,book.getTitle());
            XMViewUtil.setText(txtAuthor,book.getAuthor());
            XMViewUtil.setText(txtCategory,book.getCateName());
            XMViewUtil.setText(txtBrief,book.getBrief());
            XMViewUtil.setCoverData(ivCover,book.getCover(),R.drawable.ic_default_cover);
        }
    }

    /**
     * Constructor used when inflating from XML. Like the others it runs initView, so the child
     * views exist before setData is called.
     */
    public BaseBookItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseBookItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
