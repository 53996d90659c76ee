/*
 * Drives the user-center screen: a header that mirrors the login and certification state held by
 * SessionManager, three badge counts fetched from the server, and a set of entries that open other
 * screens. onCreateView inflates the layout and bindingView wires every entry to onClick. onStart
 * and onHiddenChanged rebuild the header from the session and, for a logged-in user, call
 * getUserInfo, which refreshes the session user and the badges asynchronously. Most entries open
 * LoginActivity for a result with REQUESTCODE when nobody is logged in, and onActivityResult
 * re-runs onStart on result code 3. The phone-state permission is requested in onStart and from
 * the login button; when it is granted, onRequestPermissionsResult opens login and may register
 * for push.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lorlemex.gxexapp.BaseFragment.BaseFragment;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.DeviceInfoEntity;
import com.lorlemex.gxexapp.entity.UserInfo;
import com.lorlemex.gxexapp.netWorkProxy.GetUserInfo;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.Inquiry.InquiryActivity;
import com.lorlemex.gxexapp.ui.OnlinePayments.PaymentActivity;
import com.lorlemex.gxexapp.ui.ThirdParty.AgencyBusinessInquiryActivity;
import com.lorlemex.gxexapp.ui.UserCenter.Invoice.UserInvoiceActivity;
import com.lorlemex.gxexapp.utils.BottomDialog;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.StringUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserFragment extends BaseFragment implements View.OnClickListener, BottomDialog.OnCenterItemClickListener {

    /**
     * Request code for login screens started from this fragment. It is kept distinct from
     * SET_REQUESTCODE so the two returns can be told apart.
     */
    private static final int REQUESTCODE = 2;
    /**
     * Root view inflated in onCreateView; bindingView looks up every field below from it.
     */
    private View view;

    /**
     * Header views: display name, certification icon and avatar. They are shown or hidden together
     * depending on the login state.
     */
    private TextView userName;
    private ImageView isRealName;
    private CircleImageView userPicture;

    private LinearLayout userPayments;
    private LinearLayout userAttention;

    /**
     * Entry shown only to a logged-in user whose userIdentity is 2; it has its own click listener
     * instead of going through onClick.
     */
    private FrameLayout ToAgencyInqire;
    private FrameLayout myFundSupervision;

    private FrameLayout myCommissionBusinesses;

    private FrameLayout userBill;
    private FrameLayout userInvoice;
    private FrameLayout userBusiness;
    private FrameLayout userReservation;
    private FrameLayout MyEvaluate;
    private FrameLayout userComplaint;

    private FrameLayout userSet;

    private ImageView IVCertificateUser;

    /**
     * Visible only while logged out; its click goes through the permission check before login
     * opens.
     */
    private Button pleaseLogin;
    //计数
    private TextView messageCount;//消息
    /**
     * Badges for followed items and unpaid bills; like messageCount, each is hidden whenever its
     * count is zero or below.
     */
    private TextView focusItemsCount;//关注
    private TextView userCount;//账单
    /**
     * Request code passed with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    public int REQUEST_READ_PHONE_STATE = 99;
    /**
     * App id and key handed to MiPushClient.registerPush when the permission is granted and no
     * device token is stored yet.
     */
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    private boolean isFastOpenThisFragment = true;
    /**
     * Created by showDialog; OnCenterItemClick dismisses it through this field, so that callback
     * depends on showDialog having run first.
     */
    private BottomDialog mBottomDialog;
    /**
     * Request code for SetActivity, kept apart from REQUESTCODE so onActivityResult can tell the
     * two returns apart.
     */
    private static final int SET_REQUESTCODE = 1;

    /**
     * Only delegates to the base class; all view setup happens in onCreateView and onStart.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);


    }

    /**
     * Fetches the current user's profile and counters, stores the user in SessionManager and
     * updates the certification icon and the three badges from the reply.
     */
    private void getUserInfo() {


        GetUserInfo.getUserInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                // Any exception while parsing the reply or touching the views is logged, and the
                // views keep whatever state they had.
                try {
                    if (clientResult.isSuccess()) {
                        // The params payload is turned back into a JSON string and parsed into
                        // UserInfo; its nested userInfo is what gets stored in the session.
                        UserInfo data = (new Gson()).fromJson(clientResult.getParams().toString(), UserInfo.class);
                        // The session is updated before the certification check below, so the icon
                        // reflects the freshly fetched user rather than the stale one.
                        SessionManager.getInstance().userLogin(data.userInfo);
                        if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
                            // Same mapping as in onStart: user02 for a certified user, user01
                            // otherwise.
                            isRealName.setImageDrawable(BaseApplication.getContext().getResources().getDrawable(R.drawable.user02, null));
                        } else {
                            isRealName.setImageDrawable(BaseApplication.getContext().getResources().getDrawable(R.drawable.user01, null));
                        }

                        // Example: unreadMessageCount 3 shows the badge with text "3"; 0 or a
                        // negative value hides it. The + "" turns the int into text, because
                        // setText with a bare int would be read as a string resource id.
                        if (data.unreadMessageCount > 0) {
                            messageCount.setVisibility(View.VISIBLE);
                            messageCount.setText(data.unreadMessageCount + "");
                        } else {
                            messageCount.setVisibility(View.GONE);
                        }

                        if (data.focusItemsCount > 0) {
                            focusItemsCount.setVisibility(View.VISIBLE);
                            focusItemsCount.setText(data.focusItemsCount + "");
                        } else {
                            focusItemsCount.setVisibility(View.GONE);
                        }
                        if (data.unpaidBillCount > 0) {
                            userCount.setVisibility(View.VISIBLE);
                            userCount.setText(data.unpaidBillCount+"");
                        } else {
                            userCount.setVisibility(View.GONE);
                        }
                    } else {
                        // An unsuccessful reply hides all three badges but leaves the name and
                        // certification icon as onStart set them.
                        messageCount.setVisibility(View.GONE);
                        focusItemsCount.setVisibility(View.GONE);
                        userCount.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LogCat.e(e.getMessage());
                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {

                // A transport failure is only logged; badges keep their previous visibility and
                // text.
                LogCat.e("UserFragmentGetUserInfoErr");
            }
        });

    }

    /**
     * Rebuilds the whole header from SessionManager each time the fragment starts.
     * onActivityResult also calls this method directly to refresh after login or settings.
     */
    public void onStart() {
        super.onStart();
        try {
            // Hidden first so nothing stale shows; both logged-in branches below make the
            // certification icon visible again.
            isRealName.setVisibility(View.GONE);
            userCount.setVisibility(View.GONE);
            // Only READ_PHONE_STATE is checked, but all three permissions are requested together
            // under REQUEST_READ_PHONE_STATE.
            if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_READ_PHONE_STATE);
            }
            if (SessionManager.getInstance().isUserLogon()) {

                // Started before the views below are filled; its reply arrives later and may
                // overwrite the certification icon and the badges.
                getUserInfo();
                IVCertificateUser.setVisibility(View.VISIBLE);
                userPicture.setVisibility(View.VISIBLE);
                pleaseLogin.setVisibility(View.GONE);
                userSet.setVisibility(View.VISIBLE);
                pleaseLogin.setVisibility(View.GONE);
                userName.setVisibility(View.VISIBLE);
                userName.setText(SessionManager.getInstance().getCurrentUser().name);
                userName.setVisibility(View.VISIBLE);

                // Certified users see their name; others see loginName, or a fixed prompt when
                // loginName is null or empty.
                if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
                    userName.setText(SessionManager.getInstance().getCurrentUser().name);
                } else {
                    String loginName = SessionManager.getInstance().getCurrentUser().loginName;
                    userName.setText(StringUtils.isNullOrEmpty(loginName) ? "请设置用户名" : loginName);
                    userCount.setVisibility(View.GONE);
                }
                // Both branches make the icon visible; only the drawable differs, matching
                // getUserInfo.
                if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
                    isRealName.setVisibility(View.VISIBLE);
                    isRealName.setImageDrawable(BaseApplication.getContext().getResources().getDrawable(R.drawable.user02, null));
                } else {
                    isRealName.setVisibility(View.VISIBLE);
                    isRealName.setImageDrawable(BaseApplication.getContext().getResources().getDrawable(R.drawable.user01, null));
                }

            } else {
                //未登录
                focusItemsCount.setVisibility(View.GONE);
                // In the logged-out state only the login button stays visible; avatar, name,
                // certification icon, settings entry and all badges are hidden.
                messageCount.setVisibility(View.GONE);
                IVCertificateUser.setVisibility(View.GONE);
                userPicture.setVisibility(View.GONE);
                pleaseLogin.setVisibility(View.VISIBLE);
                userName.setVisibility(View.GONE);
                isRealName.setVisibility(View.GONE);
                userSet.setVisibility(View.GONE);
                userCount.setVisibility(View.GONE);
            }

            // The login check comes first, so getCurrentUser is read only when a user is logged
            // in. Example: logged in with userIdentity 2 shows the entry; identity 1, or no login,
            // hides it.
            if (SessionManager.getInstance().isUserLogon() && SessionManager.getInstance().getCurrentUser().userIdentity == 2) {
                ToAgencyInqire.setVisibility(View.VISIBLE);
            } else {
                ToAgencyInqire.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any failure while updating the header, such as views not yet bound, is logged and
            // the remaining steps are skipped.
            LogCat.e(ex.getMessage());
        }
    }

    /**
     * Called when the fragment is shown or hidden without being restarted. On becoming visible, a
     * logged-in user only gets fresh badges and icon through getUserInfo; name and view visibility
     * stay as onStart left them.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {

            if (SessionManager.getInstance().isUserLogon()) {

                getUserInfo();

            } else {
                //未登录
                focusItemsCount.setVisibility(View.GONE);
                messageCount.setVisibility(View.GONE);
                IVCertificateUser.setVisibility(View.GONE);
                userPicture.setVisibility(View.GONE);
                pleaseLogin.setVisibility(View.VISIBLE);
                userName.setVisibility(View.GONE);
                isRealName.setVisibility(View.GONE);
                userSet.setVisibility(View.GONE);
                userCount.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Builds a centered, full-width dialog whose two clickable ids report to OnCenterItemClick,
     * and keeps it in mBottomDialog so that callback can dismiss it.
     */
    private void showDialog() {
        mBottomDialog = new BottomDialog(getActivity(), R.layout.dialog_to_certifcate, new int[]{R.id.toCertifcate, R.id.toCertifcateCloss}, ViewGroup.LayoutParams.MATCH_PARENT, "center");
        mBottomDialog.setOnCentItemClickListener(this);
        mBottomDialog.show();
    }

    /**
     * Inflated with attachToRoot false, so the container only supplies layout params and the
     * fragment manager attaches the returned view.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.view = layoutInflater.inflate(R.layout.fragment_user_layout, viewGroup, false);
        bindingView(view);
        return view;
    }

    /**
     * 绑定视图
     *
     * @param view
     */
    private void bindingView(View view) {
        // Spacer at the top of the layout whose height is set below to the system status bar
        // height.
        View statusbar = view.findViewById(R.id.tab_bar);
        //关注
        focusItemsCount = (TextView) view.findViewById(R.id.focusItemsCount);//关注
        messageCount = (TextView) view.findViewById(R.id.messageCount);//消息
        userCount = (TextView) view.findViewById(R.id.userCount);
        //支付
        userPayments = (LinearLayout) view.findViewById(R.id.userPayments);
        userPayments.setOnClickListener(this);
        userAttention = (LinearLayout) view.findViewById(R.id.userAttention);
        userAttention.setOnClickListener(this);

        myFundSupervision = (FrameLayout) view.findViewById(R.id.myFundSupervision);
        myFundSupervision.setOnClickListener(this);
        myCommissionBusinesses = (FrameLayout) view.findViewById(R.id.myCommissionBusinesses);
        myCommissionBusinesses.setOnClickListener(this);

        isRealName = (ImageView) view.findViewById(R.id.isRealName);
        isRealName.setOnClickListener(this);

        IVCertificateUser = (ImageView) view.findViewById(R.id.IVCertificateUser);
        IVCertificateUser.setOnClickListener(this);

        userName = (TextView) view.findViewById(R.id.userName);
        pleaseLogin = (Button) view.findViewById(R.id.pleaseLogin);
        pleaseLogin.setOnClickListener(this);
        userPicture = (CircleImageView) view.findViewById(R.id.userPicture);
        userPicture.setOnClickListener(this);
        ToAgencyInqire = view.findViewById(R.id.ToAgencyInqire);
        ToAgencyInqire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No login check here; the entry is only visible to a logged-in user with
                // userIdentity 2.
                startActivity(new Intent(BaseApplication.getContext(), AgencyBusinessInquiryActivity.class));
            }
        });
        userBill = (FrameLayout) view.findViewById(R.id.userBill);
        userBill.setOnClickListener(this);
        userInvoice = (FrameLayout) view.findViewById(R.id.userInvoice);
        userInvoice.setOnClickListener(this);
        userBusiness = (FrameLayout) view.findViewById(R.id.userBusiness);
        userBusiness.setOnClickListener(this);
        userReservation = (FrameLayout) view.findViewById(R.id.userReservation);
        userReservation.setOnClickListener(this);
        MyEvaluate = (FrameLayout) view.findViewById(R.id.MyEvaluate);
        MyEvaluate.setOnClickListener(this);
        userComplaint = (FrameLayout) view.findViewById(R.id.userComplaint);
        userComplaint.setOnClickListener(this);
        userSet = (FrameLayout) view.findViewById(R.id.userSet);
        userSet.setOnClickListener(this);


        // Looks up the platform dimension by name. If it is absent the id is 0, height stays 0 and
        // the spacer collapses.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        int height = 0;

        if (resourceId > 0) {

            height = getResources().getDimensionPixelSize(resourceId);

        }

        /**
         * 获取状态栏高度并且设置 View 高度
         */

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusbar.getLayoutParams();

        // The cast above requires the spacer's parent to be a LinearLayout; any other parent
        // throws ClassCastException here.
        layoutParams.height = height;

        statusbar.setLayoutParams(layoutParams);

        // The privacy notice entry is bound last and handled in onClick without any login
        // requirement.
        view.findViewById(R.id.fl_warranty_notice).setOnClickListener(this);
    }

    /***
     * 监听页面事件
     * @param view
     */
    @Override
    public void onClick(View view) {

        // Most cases follow one pattern: a logged-in user goes straight to the target screen,
        // otherwise LoginActivity starts for a result with REQUESTCODE, and onActivityResult
        // refreshes the header when login returns result code 3.
        switch (view.getId()) {
            case R.id.IVCertificateUser:
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), MessagesActivity.class));
                } else {
                    // Logged in, this opens MessagesActivity.
                    this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                }
                break;
            case R.id.MyEvaluate:
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), UserAppraisalActivity.class));
                } else {
                    this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                }

                break;
            case R.id.fl_warranty_notice:
                // 隐私保护声明
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Not cancelable by back or outside taps, so only the close button below dismisses
                // the dialog.
                builder.setCancelable(false);
                WebView webView = new WebView(getContext());
                webView.loadUrl("http://app.example/privacy-policy.html");

                // Links inside the page load in the same WebView; returning true after loadUrl
                // stops the system from passing them to another app.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                builder.setView(webView);
                builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.isRealName:
                // Opens certification only for a logged-in user who is not yet certified; for a
                // certified or logged-out user the tap does nothing.
                if (SessionManager.getInstance().isUserLogon() && !SessionManager.getInstance().getCurrentUser().isCertifited()) {
                    startActivity(new Intent(BaseApplication.getContext(), CertificateUserActivity.class));
                }
                break;
            case R.id.myCommissionBusinesses:
                if (SessionManager.getInstance().isUserLogon()) {
                    // InquiryActivity serves three entries, told apart only by the title extra.
                    startActivity(new Intent(BaseApplication.getContext(), InquiryActivity.class).putExtra("title", "我的代办"));
                } else {
                    this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                }
                break;
            case R.id.myFundSupervision:
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), MyFinRequlatoryActivity.class));
                } else {
                    this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                }
                break;
            case R.id.pleaseLogin:
                // While the permission is missing, the button only requests it and login is not
                // opened here; onRequestPermissionsResult opens login once it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_READ_PHONE_STATE);
                } else {
                    this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                }
                break;
            case R.id.userAttention:
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), MyAttentionActivity.class));
                } else {
                    this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                }
                break;
            case R.id.userBill:
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), MyBillActivity.class));
                } else {
                    this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                }
                break;
            case R.id.userBusiness:
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), InquiryActivity.class).putExtra("title", "我的公证"));
                } else {
                    this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                }

                break;
            case R.id.userComplaint:
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), UserComplaintActivtiy.class));
                } else {
                    this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                }
                break;
            case R.id.userInvoice:
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), UserInvoiceActivity.class));
                } else {
                    this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                }
                break;
            case R.id.userPayments:
                if (SessionManager.getInstance().isUserLogon()) {

                    startActivity(new Intent(BaseApplication.getContext(), PaymentActivity.class));
                } else {
                    this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                }

                break;
            case R.id.userReservation:
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), InquiryActivity.class).putExtra("title", "我的预约"));
                } else {
                    this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                }
                break;
            case R.id.userSet:

                // No login check; this entry is hidden while logged out, and its return uses
                // SET_REQUESTCODE.
                this.startActivityForResult(new Intent(BaseApplication.getContext(), SetActivity.class), SET_REQUESTCODE);

                break;
            default:
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 3 refreshes the header, for both the login (REQUESTCODE) and settings
        // (SET_REQUESTCODE) returns. Any other code, including RESULT_OK (-1) and RESULT_CANCELED
        // (0), leaves the views as they were. The refresh works by calling onStart() again, which
        // rebuilds the header from SessionManager.
        if (resultCode == 3) {
            if (requestCode == REQUESTCODE) {
                onStart();
            } else if (requestCode == SET_REQUESTCODE) {
                onStart();
            }
        }
    }

    /**
     * Handles the reply to REQUEST_READ_PHONE_STATE. Only grantResults[0], the READ_PHONE_STATE
     * result, is read; the other two permissions do not affect the outcome. An empty array, as
     * when the request is cancelled, counts as a denial.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // 如果请求被取消，则结果数组为空
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.startActivityForResult(new Intent(BaseApplication.getContext(), LoginActivity.class), REQUESTCODE);
                // Push registration runs only when no device token has been stored yet, so a
                // repeat grant does not register again.
                if (TextUtils.isEmpty(DeviceInfoEntity.instance.deviceToken)) {
                    MiPushClient.registerPush(getActivity(), APP_ID, APP_KEY);
                }
            } else {
                // On denial the login screen is not opened; a long toast explains why the
                // phone-information permission is wanted.
                Toast.makeText(BaseApplication.getContext(), "公证业务状态变更时会收到消息推送,消息推送需要获取设备信息权限,请同意获取手机信息权限", Toast.LENGTH_LONG).show();

            }
        }
    }


    @Override
    public void OnCenterItemClick(BottomDialog dialog, View view) {
        // The certificate button opens CertificateUserActivity and then dismisses; any other id,
        // such as the close button, only dismisses.
        if (view.getId() == R.id.toCertifcate) {
            startActivity(new Intent(getActivity(), CertificateUserActivity.class));
            mBottomDialog.dismiss();
        } else {
            mBottomDialog.dismiss();
        }
    }
}
