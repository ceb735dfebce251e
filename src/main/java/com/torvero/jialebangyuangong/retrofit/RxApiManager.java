/*
 * Keeps a process-wide map from a caller-chosen tag to the RxJava Subscription it started, so that
 * work can be cancelled later by tag or all at once. The single instance is created lazily in
 * get() under a class lock. The map is created only on KitKat and later, and every method checks
 * the same version, so below that each call does nothing.
 */
package com.torvero.jialebangyuangong.retrofit;

import android.os.Build;
import android.util.ArrayMap;

import com.torvero.jialebangyuangong.interf.RxActionManager;

import java.util.ArrayList;

import rx.Subscription;

public class RxApiManager implements RxActionManager<Object> {
    private static RxApiManager sInstance = null ;

    private ArrayMap<Object, Subscription> maps ;
    public static RxApiManager get(){
        if (sInstance == null) {
            synchronized (RxApiManager.class){
                if (sInstance == null) {
                    sInstance = new RxApiManager() ;
                }
            }
        }
        return sInstance ;
    }

    private RxApiManager(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            maps = new ArrayMap<>();
        }
    }

    @Override
    public void add(Object tag, Subscription subscription) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            maps.put(tag,subscription) ;
        }
    }

    @Override
    public void remove(Object tag) {
        // Forgets the tag without unsubscribing its subscription.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!maps.isEmpty()){
                maps.remove(tag);
            }
        }
    }

    /**
     * Drops every entry without unsubscribing anything, unlike cancelAll.
     */
    public void removeAll() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!maps.isEmpty()){
                maps.clear();
            }
        }
    }

    /**
     * Only a subscription that is still active is unsubscribed and removed. One that has already
     * ended stays mapped until remove or removeAll.
     */
    @Override
    public void cancel(Object tag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (maps.isEmpty()){
                return;
            }
            if (maps.get(tag)==null){
                return;
            }
            if (!maps.get(tag).isUnsubscribed()){
                maps.get(tag).unsubscribe();
                maps.remove(tag) ;
            }
        }
    }

    @Override
    public void cancelAll() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (maps.isEmpty()){
                return;
            }
            // Iterates over a copy of the keys because cancel removes entries from the map during
            // the loop.
            for (Object apiKey:new ArrayList<>(maps.keySet())) {
                cancel(apiKey) ;
            }
        }
    }
}
