/*
 * Singleton that returns Installation.id computed from the application context, so callers need no
 * context of their own.
 */
package com.lorlemex.gxexapp.utils;

import com.lorlemex.gxexapp.application.BaseApplication;

public class GetDeviceToken {

    private static GetDeviceToken instance = new GetDeviceToken();

    private GetDeviceToken() {

    }

    public static GetDeviceToken getInstance() {
        return instance;
    }

    public String getDeviceToken() {
        return Installation.id(BaseApplication.getContext());
    }
}
