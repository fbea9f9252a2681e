/*
 * Shows the user's past feedback entries in a list, sorted with the newest date first, and lets
 * the user submit a new question. onCreate builds the toolbar and list and then calls
 * loadFeedBacks, which fetches stored entries on the app executor and appends them to
 * mHistoryFeedBacks. submitNewFeedBack saves one entry the same way and puts it at the front of
 * the list on success. Every callback returns early while the activity is finishing, and each
 * change to the list goes through updateView, which re-sorts the list and refreshes the adapter.
 * FeedBackAdapter reads mHistoryFeedBacks directly, so that list is the state shared by the async
 * callbacks and the view.
 */
package com.fenrivex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.aws.dao.FeedBackDao;
import com.aws.ddb.v1.DDBUtil;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import lib.common.activity.BaseAppCompatActivity;
import lib.common.activity.StatusBarCompat;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.utils.ToastUtil;

public class FeedBackActivity extends BaseAppCompatActivity {

    /**
     * Built once, when the class loads, from a string resource, so the pattern follows the locale
     * in effect at that moment; SimpleDateFormat is not thread-safe, and in this file it is used
     * only from ViewHolder.setData on the UI thread.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(XApp.getInstance().getResources().getString(R.string.ss_txt_reply_data_format));

    /**
     * NEW_TASK lets this intent be started from a non-activity context, and CLEAR_TOP finishes any
     * activities above an existing instance of this screen.
     */
    public static Intent Instance(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }


    private ListView mListView;
    private FeedBackAdapter mAdapter;

    /**
     * Shared by the adapter and both async callbacks; a LinkedList keeps the add(0, ...) used for
     * new submissions cheap.
     */
    private final List<FeedBackDao> mHistoryFeedBacks = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ss_act_feedback_layout);
        StatusBarCompat.compat(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ss_title_left_item_feedback);
        setSupportActionBar(toolbar);

        // Any exception here only leaves the up arrow hidden; the toolbar's own navigation
        // listener is still set below.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mListView = (ListView) findViewById(R.id.content_list);
        mAdapter = new FeedBackAdapter();
        mListView.setAdapter(mAdapter);
        // Runs before any data has arrived, so the list starts empty until loadFeedBacks returns.
        updateView();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String question = ((TextView) findViewById(R.id.txt_question_content)).getText().toString().trim();
                // Text shorter than 15 characters after trimming is rejected. For example, "hello"
                // has 5 characters, so the short-content toast is shown and nothing is sent.
                if(TextUtils.isEmpty(question) || question.length() < 15){
                    ToastUtil.showToast(getResources().getString(R.string.ss_hint_tip_question_content_short));
                    return ;
                }
                // Only the question text is set here; every other field keeps the default of a new
                // FeedBackDao.
                FeedBackDao feedBack = new FeedBackDao();
                feedBack.setQcontent(question);
                submitNewFeedBack(feedBack);
            }
        });

        // Called after the listeners are attached, so the user can submit while the history is
        // still loading.
        loadFeedBacks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void updateView() {
        // Sorts by getrDate in descending order: dates 300, 100, 200 become 300, 200, 100. Equal
        // dates return 0, and Collections.sort is stable, so tied entries keep their relative
        // order.
        Collections.sort(mHistoryFeedBacks, new Comparator<FeedBackDao>() {
            @Override
            public int compare(FeedBackDao feedBack, FeedBackDao nextFeedBack) {
                if (feedBack.getrDate() > nextFeedBack.getrDate()) {
                    return -1;
                } else if (feedBack.getrDate() == nextFeedBack.getrDate()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void loadFeedBacks() {
        XApp.getInstance().getExecutor()
                .async(new Callable<List<FeedBackDao>>() {
                    @Override
                    public List<FeedBackDao> call() throws Exception {
                        // Runs off the UI thread; the result reaches the list only through
                        // onSuccess.
                        return DDBUtil.getInstance().getFeedBackList(FeedBackDao.getFId());
                    }
                }, new AsyncCallback<List<FeedBackDao>>() {

                    @Override
                    public void onStart(String posKey) {
                    }

                    @Override
                    public void onSuccess(List<FeedBackDao> result) {
                        // The callback can arrive after the user has left the screen; returning
                        // here avoids touching the views of a finishing activity.
                        if (isFinishing()) {
                            return;
                        }
                        dismissLoading();

                        // Entries are appended, not replaced, so each successful call adds the
                        // whole fetched list again; a null result would make addAll throw.
                        mHistoryFeedBacks.addAll(result);
                        updateView();
                    }

                    @Override
                    public void onFailed(Throwable exp) {
                        if (isFinishing()) {
                            return;
                        }
                        dismissLoading();

                        String errorTip = null;
                        // Only a timeout gets its own message; any other failure falls through to
                        // the generic error text below.
                        if(exp instanceof NetErrorTimeoutException){
                            errorTip = getResources().getString(R.string.ss_hint_read_error_neterror_timeout);
                        }
                        if(TextUtils.isEmpty(errorTip)) {
                            errorTip = getResources().getString(R.string.ss_hint_get_feedbacklist_error);
                        }
                        ToastUtil.showToast(errorTip);
                    }

                }
        );
    }

    private void submitNewFeedBack(final FeedBackDao feedBack){
        showLoading(getResources().getString(R.string.ss_hint_subing));
        XApp.getInstance().getExecutor()
            .async(new Callable<Boolean>() {
                       @Override
                       public Boolean call() throws Exception {
                           // A save that throws is routed to onFailed, so reaching the return
                           // means the entry was stored.
                           DDBUtil.getInstance().saveFeedBack(feedBack);
                           return true;
                       }
                   }, new AsyncCallback<Boolean>() {

                       @Override
                       public void onStart(String posKey) {
                       }

                       @Override
                       public void onSuccess(Boolean result) {
                           if (isFinishing()) {
                               return;
                           }
                           dismissLoading();
                           ToastUtil.showToast(R.string.ss_hint_new_feedback_tip);

                           // Inserted at the head, then updateView re-sorts, so the entry's final
                           // position depends on its rDate.
                           mHistoryFeedBacks.add(0, feedBack);
                           updateView();
                       }

                       @Override
                       public void onFailed(Throwable exp) {
                           if (isFinishing()) {
                               return;
                           }
                           dismissLoading();

                           String errorTip = null;
                           if(exp instanceof NetErrorTimeoutException){
                               errorTip = getResources().getString(R.string.ss_hint_read_error_neterror_timeout);
                           }
                           if(TextUtils.isEmpty(errorTip)) {
                               errorTip = getResources().getString(R.string.ss_hint_get_feedbacklist_error);
                           }
                           ToastUtil.showToast(errorTip);
                       }

                   }
            );

    }

    /**
     * Backs the ListView straight from mHistoryFeedBacks, so it shows whatever order updateView
     * last produced.
     */
    private class FeedBackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mHistoryFeedBacks.size();
        }

        @Override
        public FeedBackDao getItem(int position) {
            return mHistoryFeedBacks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids change whenever the list is re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated and its holder stored as the tag only when convertView is
            // null; a recycled row reuses the holder from its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent means the root layout params from the XML are not
                // applied to the row.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ss_feedback_list_item_layout, null);
                viewHolder.initViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.setData(getItem(position));
            return convertView;
        }

        private class ViewHolder {
            View replyLayout;
            TextView questionText;
            TextView replyText;
            TextView dateText;

            void initViewHolder(View parent) {
                replyLayout = parent.findViewById(R.id.v_reply);
                questionText = (TextView) parent.findViewById(R.id.txt_question_content);
                replyText = (TextView) parent.findViewById(R.id.txt_reply_content);
                dateText = (TextView) parent.findViewById(R.id.txt_reply_date);
            }

            public void setData(final FeedBackDao feedBack) {

                // Returns without touching the row for a null entry or an empty question, so a
                // recycled row keeps whatever text it showed before.
                if (feedBack == null) {
                    return;
                }

                if (TextUtils.isEmpty(feedBack.getQcontent())) {
                    return;
                }

                String question = feedBack.getQcontent();

                questionText.setText(question);
                // Both branches set visibility, because a recycled row may still have the reply
                // block shown or hidden from its previous item.
                if (TextUtils.isEmpty(feedBack.getReplyContent())) {
                    replyLayout.setVisibility(View.GONE);
                } else {
                    replyText.setText(feedBack.getReplyContent());
                    replyLayout.setVisibility(View.VISIBLE);
                }


                // The Date constructor treats getrDate as milliseconds since the epoch.
                Date date = new Date(feedBack.getrDate());
                dateText.setText(dateFormat.format(date));
            }
        }
    }
}
