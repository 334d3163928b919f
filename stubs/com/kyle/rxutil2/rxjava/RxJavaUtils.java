// Stand-in for RxUtil2 (com.kyle.rxutil2.rxjava.RxJavaUtils): runs tasks on rxjava2's IO
// scheduler.
package com.kyle.rxutil2.rxjava;

import com.kyle.rxutil2.rxjava.task.RxIOTask;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxJavaUtils {
    public static <T> Disposable doInIOThread(RxIOTask<T> task) {
        return Completable.fromAction(() -> task.doInIOThread(task.getInData()))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, Throwable::printStackTrace);
    }
}
