package com.app.base.rx2;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Thread switching for the app's background work: the source runs off the main thread and the
 * subscriber is called back on the main thread.
 */
public class RxUtil {

    public static <T> Observable<T> IO2Main(ObservableOnSubscribe<T> source) {
        return Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<T> NewThread2Main(ObservableOnSubscribe<T> source) {
        return Observable.create(source)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A Retrofit call made on the io thread, answered on the main thread.
     */
    public static <T> Observable<T> wrapRestCall(Observable<T> src) {
        return src.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * As above, with mapper run on the io thread before the result reaches the main thread (the
     * repository writes its cache files there).
     */
    public static <T> Observable<T> wrapRestCall(Function<T, ObservableSource<T>> mapper, Observable<T> src) {
        return src.subscribeOn(Schedulers.io())
                .flatMap(mapper)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
