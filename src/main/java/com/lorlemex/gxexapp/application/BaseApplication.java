/*
 * Captures the application context when the process starts and hands it to SessionManager and
 * CookieKeeper, so later code finds both ready; getContext returns that same object statically and
 * is null until onCreate has run.
 */
package com.lorlemex.gxexapp.application;

import android.app.Application;
import android.content.Context;

import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.utils.CookieKeeper;

/**
 * 应用入口：保存全局Context，并在任何使用之前交给SessionManager与CookieKeeper。
 */
public class BaseApplication extends Application {

    private static Context context;

    // 聊天页面是否在前台
    public static boolean isInChatPager = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SessionManager.getInstance().setContext(context);
        CookieKeeper.getInstance().setContext(context);
    }

    public static Context getContext() {
        return context;
    }
}
