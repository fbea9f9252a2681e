/*
 * Lets a reader report errors in a book, and optionally one chapter, and sends the report to a
 * remote store. Instance builds the launch intent with the book id and chapter. initData turns
 * those extras into the header and a JSON chapter string, and five checkbox handlers keep the list
 * of chosen error codes. submit checks that list and joins it with the phone and suggestion text
 * into a BookErrorDao. submitBookError then saves it on the app executor, closing the screen on
 * success or showing a toast on failure.
 */
package com.fenrivex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.aws.dao.BookErrorDao;
import com.aws.ddb.v1.DDBUtil;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.google.gson.Gson;
import com.library.radiusview.RadiusEditText;
import com.ss.base.mvp.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.utils.ToastUtil;
import lib.common.widget.XMViewUtil;

/**
 * 小说书籍报错
 */
public class ReportErrorActivity extends BaseActivity {

    @BindView(R.id.bookTitle)
    TextView mBookTitle;
    @BindView(R.id.chapterSort)
    TextView mChapterSort;
    @BindView(R.id.suggest)
    RadiusEditText mSugges;
    @BindView(R.id.phone)
    EditText mPhone;

    /**
     * Codes of the checked options, in the order they were checked; submit refuses to send while
     * this list is empty.
     */
    private List<String> error = new ArrayList();
    /**
     * The chapter as Gson JSON, or an empty string when no chapter was passed, so it is never null
     * after initData.
     */
    private String chapter;
    private String bookId;

    /**
     * The chapter extra is only added when cp is not null, so initData must handle its absence.
     * NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP removes activities
     * above an existing instance in the task.
     */
    public static Intent Instance(Context context, String bookId, Chapter cp) {
        Intent i = new Intent(context, ReportErrorActivity.class);
        i.putExtra("bookId", bookId);
        if (cp != null) {
            i.putExtra("chapter", cp);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @Override
    public void initView() {
        setSupportActionBar(toolbar);
        // Any exception here, such as a missing action bar, is only printed, so the screen still
        // opens without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportErrorActivity.this.finish();
            }
        });
    }

    @Override
    public void initData() {
        Intent it = getIntent();
        bookId = it.getStringExtra("bookId");
        Chapter cp = (Chapter) it.getSerializableExtra("chapter");
        if (cp != null) {
            mChapterSort.setVisibility(View.VISIBLE);
            chapter = new Gson().toJson(cp);
            XMViewUtil.setText(mChapterSort, cp.getTitle());
        } else {
            chapter = "";
            mChapterSort.setVisibility(View.GONE);
        }

        // A book missing from the local database hides the title row rather than showing an empty
        // one.
        AppDBHelper dbHelper = AppDBHelper.getHelper(XApp.getInstance());
        BookData book = dbHelper.getBookDataById(bookId);
        if (book != null) {
            mBookTitle.setVisibility(View.VISIBLE);
            XMViewUtil.setText(mBookTitle, book.getBookName());
        } else {
            mBookTitle.setVisibility(View.GONE);
        }

    }

    @Override
    public void initListener() {

    }

    /**
     * Each option handler adds or removes only its own code, so the list follows the checkboxes;
     * remove deletes one matching entry.
     */
    @OnCheckedChanged(R.id.option1)
    public void onOption1Changed(boolean isCheck) {
        if (isCheck) {
            error.add("1");
        } else {
            error.remove("1");
        }
    }

    @OnCheckedChanged(R.id.option2)
    public void onOption2Changed(boolean isCheck) {
        if (isCheck) {
            error.add("2");
        } else {
            error.remove("2");
        }
    }

    @OnCheckedChanged(R.id.option3)
    public void onOption3Changed(boolean isCheck) {
        if (isCheck) {
            error.add("3");
        } else {
            error.remove("3");
        }
    }

    @OnCheckedChanged(R.id.option4)
    public void onOption4Changed(boolean isCheck) {
        if (isCheck) {
            error.add("4");
        } else {
            error.remove("4");
        }
    }

    @OnCheckedChanged(R.id.option5)
    public void onOption5Changed(boolean isCheck) {
        if (isCheck) {
            error.add("5");
        } else {
            error.remove("5");
        }
    }

    @OnClick(R.id.submit)
    public void submit() {
        if (error.isEmpty()) {
            ToastUtil.showToast("请选择错误类型！");
            return;
        }
        // Null text becomes an empty string, so both fields are always sent, trimmed.
        Editable pe = mPhone.getText();
        String phon = pe == null ? "" : pe.toString().trim();
        Editable se = mSugges.getText();
        String sugg = se == null ? "" : se.toString().trim();
        //书籍错误类别
        StringBuilder builder = new StringBuilder();
        // Joins the codes with commas and no trailing separator; checking option 3 and then option
        // 1 gives "3,1".
        for (int i = 0; i < error.size(); i++) {
            builder.append(error.get(i));
            if (i != error.size() - 1) {
                builder.append(",");
            }
        }
        String errorContentStr = builder.toString();
        BookErrorDao bookError = BookErrorDao.createWithErrorContent(
                bookId,
                chapter,
                errorContentStr,
                sugg,
                phon, null);
        //书籍报错
        submitBookError(bookError);

    }

    /**
     * 书籍报错
     */
    private void submitBookError(final BookErrorDao bookError) {
        // The loading hint stays up until one of the callbacks dismisses it.
        showLoading(getResources().getString(R.string.ss_hint_subing));
        XApp.getInstance().getExecutor().async(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The value returned is always true; the callbacks below decide what the user
                // sees.
                DDBUtil.getInstance().saveBookErroData(bookError);
                return true;
            }
        }, new AsyncCallback<Boolean>() {
            @Override
            public void onStart(String taskName) {

            }

            @Override
            public void onSuccess(Boolean result) {
                // Once the activity is finishing, no dialog or toast is touched.
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                ToastUtil.showToast(R.string.report_book_error_success);
                finish();
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                String msg = null;
                // Only a NetErrorTimeoutException gets the timeout hint; every other failure falls
                // back to a general error string.
                if (throwable instanceof NetErrorTimeoutException) {
                    msg = getResources().getString(R.string.ss_hint_read_error_neterror_timeout);
                }
                ToastUtil.showToast(TextUtils.isEmpty(msg) ? getResources().getString(R.string.ss_hint_get_feedbacklist_error) : msg);

            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_report_error;
    }
}
