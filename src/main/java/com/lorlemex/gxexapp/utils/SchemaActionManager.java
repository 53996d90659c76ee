/*
 * Dispatches named scheme actions to screens. One shared instance fills a map from action name to
 * handler in its constructor, and doAction looks the name up and runs the handler with the calling
 * Activity and the scheme Uri. Handlers read their inputs from the Uri's query parameters and
 * start one Activity with them as extras. isSupport lets a caller check a name before dispatching,
 * and unknown names are ignored silently.
 */
package com.lorlemex.gxexapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lorlemex.gxexapp.entity.bookingEntity;
import com.lorlemex.gxexapp.ui.Auction.AMapActivity;
import com.lorlemex.gxexapp.ui.Auction.BookingActivity;
import com.lorlemex.gxexapp.ui.CopyToReissue.SendApplyActivity;
import com.lorlemex.gxexapp.ui.Inquiry.ComplaintActivity;
import com.lorlemex.gxexapp.ui.OnlinePayments.PaymentActivity;
import com.lorlemex.gxexapp.ui.Resercation.IWantReservationActivity;
import com.lorlemex.gxexapp.ui.ThirdParty.PhotoViewActivity;
import com.lorlemex.gxexapp.ui.UserCenter.CertificateUserActivity;
import com.lorlemex.gxexapp.ui.UserCenter.Invoice.PDFActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.ui.Xmpp.XmppActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Schema处理帮助类.
 */
public class SchemaActionManager {

  private static SchemaActionManager instance = new SchemaActionManager();
  /**
   * Keyed by action name; registering the same name again replaces the earlier handler.
   */
  private Map<String, SchemaAction> mActions = new HashMap<>();

  /**
   * Receives the raw Uri, so each handler picks the query parameters it needs.
   */
  public interface SchemaAction {
    void doAction(Activity activity, Uri uri);
  }

  private SchemaActionManager() {
    registerAction("location", new SchemaAction() {
      @Override public void doAction(Activity activity, Uri uri) {
        // parseDouble throws if longitude or latitude is missing or not numeric: "113.3" parses,
        // while "abc" throws NumberFormatException, which reaches doAction's caller.
        Double longitude = Double.parseDouble(uri.getQueryParameter("longitude"));
        Double latitude = Double.parseDouble(uri.getQueryParameter("latitude"));
        String name = uri.getQueryParameter("name");
        activity.startActivity(new Intent(activity, AMapActivity.class)
            .putExtra("latitude", latitude)
            .putExtra("longitude", longitude)
            .putExtra("address", name)
            .putExtra("type", 4));
      }
    });
    registerAction("openMap", new SchemaAction() {
      @Override public void doAction(Activity activity, Uri uri) {
        String model = uri.getQueryParameter("model");
        String id = uri.getQueryParameter("id");
        // Only the justiceAuction model opens the map; other models do nothing, and a missing
        // model throws because a switch on a null String fails.
        switch (model) {
          case "justiceAuction":
            activity.startActivity(new Intent(activity, AMapActivity.class)
                .putExtra("id", id)
                .putExtra("type", 3));
        }
      }
    });
    registerAction("attachments", new SchemaAction() {
      @Override public void doAction(Activity activity, Uri uri) {
        String fileType = uri.getQueryParameter("fileType");
        // The comparison ignores case, so "PDF" also goes to PDFActivity; every other file type,
        // including a missing one, opens the photo viewer with the same downloadURL.
        if ("pdf".equalsIgnoreCase(fileType)) {
          activity.startActivity(new Intent(activity, PDFActivity.class)
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              .putExtra("pdfDownloadUrl", uri.getQueryParameter("downloadURL"))
              .putExtra("title", "PDF查看器"));
        } else {
          activity.startActivity(new Intent(activity, PhotoViewActivity.class)
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              .putExtra("downloadURL", uri.getQueryParameter("downloadURL"))
              .putExtra("attachments", true));
        }
      }
    });
    // complaint and evaluate open the same screen with the same five parameters and differ only in
    // the title extra.
    registerAction("complaint", new SchemaAction() {
      @Override public void doAction(Activity activity, Uri uri) {
        activity.startActivity(new Intent(activity, ComplaintActivity.class)
            .putExtra("title", "投诉")
            .putExtra("bizSource", uri.getQueryParameter("bizSource"))
            .putExtra("bizName", uri.getQueryParameter("bizName"))
            .putExtra("handleUserName", uri.getQueryParameter("handleUserName"))
            .putExtra("bizId", uri.getQueryParameter("bizId"))
            .putExtra("handleUserId", uri.getQueryParameter("handleUserId")));
      }
    });
    registerAction("evaluate", new SchemaAction() {
      @Override public void doAction(Activity activity, Uri uri) {
        activity.startActivity(new Intent(activity, ComplaintActivity.class)
            .putExtra("title", "评价")
            .putExtra("bizSource", uri.getQueryParameter("bizSource"))
            .putExtra("bizName", uri.getQueryParameter("bizName"))
            .putExtra("handleUserName", uri.getQueryParameter("handleUserName"))
            .putExtra("bizId", uri.getQueryParameter("bizId"))
            .putExtra("handleUserId", uri.getQueryParameter("handleUserId")));
      }
    });
    registerAction("webOrderPay", new SchemaAction() {
      @Override public void doAction(Activity activity, Uri uri) {
        // The Uri is ignored; the payment screen opens with no extras.
        activity.startActivity(new Intent(activity, PaymentActivity.class));
      }
    });
    registerAction("gotoCertification", new SchemaAction() {
      @Override public void doAction(Activity activity, Uri uri) {
        activity.startActivity(new Intent(activity, CertificateUserActivity.class));
      }
    });
    registerAction("copyToReissue", new SchemaAction() {
      @Override public void doAction(Activity activity, Uri uri) {
        // copyTime keeps the first ten characters of stateTime, so a 19-character value is cut to
        // its first 10; a missing or shorter stateTime throws before the screen opens. The other
        // values pass through as strings.
        activity.startActivity(new Intent(activity, SendApplyActivity.class)
        .putExtra("bizName", uri.getQueryParameter("bizName"))
        .putExtra("propertyLayout", uri.getQueryParameter("propertyLayout"))
        .putExtra("copyFee", uri.getQueryParameter("copyFee"))
        .putExtra("certRequestId", uri.getQueryParameter("certRequestId"))
        .putExtra("certItemId", uri.getQueryParameter("certItemId"))
        .putExtra("copyTime", uri.getQueryParameter("stateTime").substring(0, 10)));
      }
    });
    registerAction("requestBooking", new SchemaAction() {
      @Override public void doAction(Activity activity, Uri uri) {
        // The bookingType parameter is sent under the bizName extra, and bizSource is always the
        // int 5 rather than a query value.
        activity.startActivity(new Intent(activity, IWantReservationActivity.class)
        .putExtra("bizName", uri.getQueryParameter("bookingType"))
        .putExtra("gxmisUserId", uri.getQueryParameter("gxmisUserId"))
        .putExtra("bizSource", 5));
      }
    });
    registerAction("booking", new SchemaAction() {
      @Override public void doAction(Activity activity, Uri uri) {
        // Copies four query parameters into one bookingEntity passed as a single extra; absent
        // parameters stay null.
        bookingEntity entity = new bookingEntity();
        entity.bizId = uri.getQueryParameter("bizId");
        entity.bizSource = uri.getQueryParameter("bizSource");
        entity.price = uri.getQueryParameter("price");
        entity.title = uri.getQueryParameter("title");
        activity.startActivity(new Intent(activity, BookingActivity.class)
            .putExtra("bookingEntity", entity));
      }
    });
    registerAction("consultion", new SchemaAction() {
      @Override public void doAction(Activity activity, Uri uri) {
        activity.startActivity(new Intent(activity, XmppActivity.class));
      }
    });
    //打开webview
    registerAction("openWeb", new SchemaAction() {
      @Override public void doAction(Activity activity, Uri uri) {
        // A missing url parameter is passed on as a null extra.
        activity.startActivity(new Intent(activity, WebViewActivity.class)
            .putExtra("url", uri.getQueryParameter("url"))
            .putExtra("button", false));
      }
    });
  }

  public static SchemaActionManager getInstance() {
    return instance;
  }

  /**
   * Public, so other code can add actions or replace the built-in ones after construction.
   */
  public void registerAction(final String eventName, SchemaAction action) {
    mActions.put(eventName, action);
  }

  /**
   * Unknown names return without effect; otherwise the handler runs on the caller's thread with
   * the given Activity and Uri.
   */
  public void doAction(Activity activity, String eventName, final Uri uri) {
    if (!mActions.containsKey(eventName)) {
      return;
    }
    SchemaAction action = mActions.get(eventName);
    action.doAction(activity, uri);
  }

  /**
   * Lets a caller decide whether to hand a Uri to doAction or handle it elsewhere.
   */
  public boolean isSupport(String eventName) {
    return mActions.containsKey(eventName);
  }
}
