/*
 * Reports one add-to-shelf request on the reader screen: subscribing shows a loading indicator,
 * and each emitted value, whatever its Boolean, dismisses it, toasts the book name with a success
 * hint, posts a Message with code 257 on the default EventBus and then runs the optional
 * follow-up.
 */
package com.milevia.ui;

import android.os.Message;

import com.app.base.rx2.EmptyObserver;
import com.milevia.db.FavBook;
import com.milevia.reader.R;
import com.milevia.xw.ui.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

class AddToShelfObserver extends EmptyObserver<Boolean> {
    final ReadActivity activity;
    final FavBook book;
    final Runnable afterAdd;

    AddToShelfObserver(ReadActivity a, FavBook fav, Runnable r) {
        activity = a;
        book = fav;
        afterAdd = r;
    }

    @Override
    public void onSubscribe(Disposable d) {
        activity.showLoading(R.string.txt_loading, d);
    }

    @Override
    public void onNext(Boolean t) {
        activity.dismissLoading();
        ToastUtil.showToast("《" + book.getBookName() + "》" + activity.getResources().getString(R.string.hint_shelf_add_book_success));
        EventBus.getDefault().post(Message.obtain(null, 257));
        // afterAdd may be null; when set it runs only after the broadcast has been posted.
        if (null != afterAdd) {
            afterAdd.run();
        }
    }
}
