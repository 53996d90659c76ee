/*
 * Asks the server for the current user's information with a GET that has no parameters, and the
 * listener receives the outcome.
 */
package com.lorlemex.gxexapp.netWorkProxy;

import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;

public class GetUserInfo {
    public static void getUserInfo(DisposeDataListener listener){

        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=get&target=getUserInfo", null, listener);

    }
}
