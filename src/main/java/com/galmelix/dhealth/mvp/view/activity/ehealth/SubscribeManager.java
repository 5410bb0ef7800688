package com.galmelix.dhealth.mvp.view.activity.ehealth;

import io.reactivex.d0.b_2;
import io.reactivex.o;
import io.reactivex.x.b.a_2;

import java.util.HashMap;

public abstract class SubscribeManager{
    private static HashMap maps= new HashMap();
    public static <T> o<T> observe(o<T> o) {
        return o.b(b_2.b())
                .c(b_2.b())
                .a(a_2.a());
    }
    public static void addSubscribe(Object tag, io.reactivex.disposables.b_2 b){
        maps.put(tag,b);
    }
    public static void unSubscribe(Object tag){
        io.reactivex.disposables.b_2 b= (io.reactivex.disposables.b_2) maps.get(tag);
        if(b!=null&&!b.isDisposed()){
            b.dispose();
            maps.remove(tag);
        }
    }
    public void unSubscribeAll(){
    }
}
