/*
 * Sends a user's name, ID card number and uploaded item list to the server in one POST, and the
 * caller's listener receives the reply.
 */
package com.lorlemex.gxexapp.netWorkProxy;

import com.google.gson.Gson;
import com.lorlemex.gxexapp.entity.UploadItemInfo;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;

public class Certificated {
    public static void certificatedAppUser(String name, String idcardNo, UploadItemInfo[] uiiArray, DisposeDataListener listener){
        //请求参数
        RequestParams params = new RequestParams();
        // The whole array travels as a single JSON string under one parameter rather than as
        // separate fields.
        params.put("uiiArray", new Gson().toJson(uiiArray));
        params.put("name", name);
        params.put("idcardNo", idcardNo);
        RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=put&target=certificatedAppUser", params, listener);
    }
}
