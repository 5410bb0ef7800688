/*
 * Static helpers that run an Observable's work and its unsubscription on the io scheduler and
 * deliver results on the Android main thread, plus a tag-keyed map of Disposables so callers can
 * cancel a request by the tag they stored it under.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public abstract class SubscribeManager{
    /**
     * Shared by all callers and holds one Disposable per tag, so a later add under the same tag
     * replaces the stored entry.
     */
    private static HashMap maps= new HashMap();
    public static <T> Observable<T> observe(Observable<T> o) {
        return o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public static void addSubscribe(Object tag, Disposable b){
        maps.put(tag,b);
    }
    public static void unSubscribe(Object tag){
        Disposable b= (Disposable) maps.get(tag);
        if(b!=null&&!b.isDisposed()){
            b.dispose();
            maps.remove(tag);
        }
    }
    public void unSubscribeAll(){
    }
}
