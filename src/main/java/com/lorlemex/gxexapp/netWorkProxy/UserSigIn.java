/*
 * Records a sign-in for a booking by POSTing its ID and a distance, and reports the server's
 * answer to the listener.
 */
package com.lorlemex.gxexapp.netWorkProxy;

import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;

public class UserSigIn {
    public static void userSigIn(String orderId, int distance, DisposeDataListener listener){
        RequestParams params = new RequestParams();
        params.put("bookingId", orderId);
        // Joining with an empty string turns the int into its decimal text, so 350 is sent as
        // "350".
        params.put("distance", "" + distance);
        RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/UserBookingOrder.action?verb=put&target=userSignIn", params, listener);
    }
}
