// Stand-in for RxUtil2 (com.kyle.rxutil2.rxjava.DisposablePool): keeps disposables by tag;
// removing a tag disposes what it holds.
package com.kyle.rxutil2.rxjava;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DisposablePool {
    private static final DisposablePool INSTANCE = new DisposablePool();
    private final Map<String, CompositeDisposable> pool = new ConcurrentHashMap<>();

    public static DisposablePool get() {
        return INSTANCE;
    }

    public void add(String tag, Disposable disposable) {
        pool.computeIfAbsent(tag, t -> new CompositeDisposable()).add(disposable);
    }

    public void remove(String tag) {
        CompositeDisposable disposables = pool.remove(tag);
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
