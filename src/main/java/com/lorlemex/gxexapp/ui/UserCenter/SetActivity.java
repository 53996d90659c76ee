/*
 * Settings screen that shows the cache size and the signed-in user's phone, email and real-name
 * status, and routes every row and button through one click handler. onCreate keeps the launching
 * Intent, then initView binds the views and fills them from SessionManager's current user; when no
 * user is logged in, the logout and delete buttons are hidden instead. Deleting the account asks
 * for confirmation in a dialog, sends a removal GET request, and on success goes through the same
 * logout path as the logout button. Logout posts the device token; a successful reply, or a failed
 * request, clears the session, returns result code 3 with the launching intent and closes the
 * page.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.DeviceInfoEntity;
import com.lorlemex.gxexapp.entity.LogInEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.utils.ClearAllcache;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置页
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 返回按钮
     */
    private ImageView setBack;
    /**
     * 清除缓存项
     */
    private FrameLayout clearCache;
    /**
     * 修改密码项
     */
    private FrameLayout revisePassword;
    /**
     * 关于app项
     */
    private FrameLayout aboutApp;
    /**
     * 意见反馈项
     */
    private FrameLayout ideaForApp;
    /**
     * 当前缓存大小
     */
    private TextView CacheSize;
    /**
     * 认证按钮
     */
    private ImageView IVtoCertificate;
    //界面顶端标题
    private TextView activityTopTV;
    //账号设置项中的实名认证选项
    private FrameLayout setLayoutRealname;
    //实名认证选项中的图标
    private ImageView setLayoutRealnameIV;
    /**
     * Label of the real-name row: it shows entity.name when the user is certified, and
     * entity.loginName otherwise.
     */
    private TextView setLayoutRealnameUserNameTV;
    //账户设置中手机号一栏
    private TextView tvPhone;
    /**
     * Filled only when the current user's email is non-empty; otherwise it keeps whatever text the
     * layout gives it.
     */
    private TextView userMail;
    //退出按钮
    private Button btnLogout;
    //注销账户按钮
    private Button btnDeleteAccount;
    //收/寄件地址
    private FrameLayout setLayoutAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_layout);
        // Stored before initView so the logout callbacks can hand the same Intent back through
        // setResult(3, intent).
        intent = getIntent();
        initView();
    }

    /**
     * Launching Intent, assigned in onCreate and read only when sendAppUserLogout finishes the
     * page.
     */
    private Intent intent;

    private void initView() {

        userMail = findViewById(R.id.userMail);
        revisePassword = findViewById(R.id.revisePassword);
        revisePassword.setOnClickListener(this);
        ideaForApp = findViewById(R.id.ideaForApp);
        ideaForApp.setOnClickListener(this);
        aboutApp = findViewById(R.id.aboutApp);
        aboutApp.setOnClickListener(this);
        setBack = findViewById(R.id.setBack);
        setBack.setOnClickListener(this);
        clearCache = findViewById(R.id.clearCache);
        clearCache.setOnClickListener(this);
        CacheSize = findViewById(R.id.CacheSize);
        // getTotalCacheSize may throw; the exception is only printed, so the label keeps its
        // layout text and the screen still opens.
        try {
            CacheSize.setText(ClearAllcache.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        IVtoCertificate = findViewById(R.id.IVtoCertificate);

        setLayoutRealnameIV = findViewById(R.id.setLayoutRealnameIV);
        setLayoutRealnameUserNameTV = findViewById(R.id.setLayoutRealnameUserNameTV);
        tvPhone = findViewById(R.id.tv_phone);
        btnLogout = findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        btnDeleteAccount = findViewById(R.id.btn_delete_account);
        btnDeleteAccount.setOnClickListener(this);
        setLayoutRealname = findViewById(R.id.setLayoutRealname);
        setLayoutRealname.setOnClickListener(this);
        setLayoutAddress = findViewById(R.id.setLayoutAddress);
        setLayoutAddress.setOnClickListener(this);
        // getCurrentUser() is read only after isUserLogon() returns true; the logged-out branch
        // reads no user fields and just hides both account buttons.
        if (SessionManager.getInstance().isUserLogon()) {
            btnLogout.setVisibility(View.VISIBLE);
            btnDeleteAccount.setVisibility(View.VISIBLE);
            LogInEntity entity = SessionManager.getInstance().getCurrentUser();
            tvPhone.setText(entity.phone);
            if (!TextUtils.isEmpty(entity.email))  {
                userMail.setText(entity.email);
            }

            // Certified users see their real name, the user02 icon, and a hidden IVtoCertificate;
            // otherwise the login name is shown and IVtoCertificate keeps its layout visibility.
            if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
                setLayoutRealnameUserNameTV.setText(entity.name);
                setLayoutRealnameIV.setVisibility(View.VISIBLE);
                setLayoutRealnameIV.setImageDrawable(getResources().getDrawable(R.drawable.user02));
                IVtoCertificate.setVisibility(View.GONE);
            } else {
                setLayoutRealnameUserNameTV.setText(entity.loginName);
                setLayoutRealnameIV.setVisibility(View.VISIBLE);
            }
        } else {
            btnLogout.setVisibility(View.GONE);
            btnDeleteAccount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only views that registered this activity as listener in initView reach here; an id with
        // no case does nothing.
        switch (v.getId()) {
            case R.id.setBack:
                finish();
                break;
            case R.id.clearCache:
                clearCache();
                break;
            case R.id.revisePassword:
                //修改密码复用忘记密码界面，通过类型区分
                startActivity(new Intent(SetActivity.this, ForGetPassWordActivity.class).putExtra("type", "重置"));
                break;
            case R.id.aboutApp:
                startActivity(new Intent(SetActivity.this, AboutAppActivity.class));
                break;
            case R.id.ideaForApp:
                startActivity(new Intent(SetActivity.this, ideaForAppActivity.class));
                break;
            case R.id.btn_logout:
                // The logout request is asynchronous, so the analytics onKillProcess call below
                // runs right after the request is sent, before any reply arrives.
                sendAppUserLogout();

                // 友盟统计
                MobclickAgent.onKillProcess(BaseApplication.getContext());
                break;
            case R.id.btn_delete_account:
                sendDeleteUserRequest();
                break;
            // Login is checked again at click time: certified users get a toast, uncertified users
            // open CertificateUserActivity, and logged-out users get a toast and the page closes.
            case R.id.setLayoutRealname:
                //已登录时才能进行实名认证
                if (SessionManager.getInstance().isUserLogon()) {
                    if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
                        Toast.makeText(this, "已实名,谢谢", Toast.LENGTH_LONG).show();
                    } else {
                        startActivity(new Intent(SetActivity.this, CertificateUserActivity.class));
                    }
                } else {
                    Toast.makeText(BaseApplication.getContext(), "请重新登录", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case R.id.setLayoutAddress:
                startActivity(new Intent(SetActivity.this, AddressActivity.class));
                break;
        }
    }

    private void sendDeleteUserRequest() {
        // Nothing is sent while the dialog is only built; the removal request goes out only from
        // the positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("删除账号")
                .setMessage("您确定要删除账户吗？\n*删除账户您将无法使用该账号关联的信息;\n*我们也无法再为您提供服务。\n\n是否继续删除账号？");

        builder.setPositiveButton("删除账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = "${webroot}/GXEx.AppServer/service/AppUsers.action?verb=remove&target=removeAccount";
                // GET with no parameters; a successful reply reuses sendAppUserLogout, so the
                // session is cleared and the page closed exactly as for a normal logout.
                RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult result) {
                        if (result.isSuccess()) {
                            sendAppUserLogout();
                            // 友盟统计
                            MobclickAgent.onKillProcess(BaseApplication.getContext());
                        } else {
                            // The server answered but reported failure; the toast text comes from
                            // result.toString(), while the transport-failure branch below uses
                            // getMessage().
                            Toast.makeText(SetActivity.this, "删除账户失败，原因：" + result.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(ClientResult result) {
                        Toast.makeText(SetActivity.this, "删除账户失败，原因：" + result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void sendAppUserLogout() {
        // The device token is read from the DeviceInfoEntity singleton and posted with the logout
        // call.
        String url = "${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=put&target=appUserLogout";
        RequestParams params = new RequestParams();
        params.put("deviceToken", DeviceInfoEntity.instance.deviceToken);
        RequestCenter.sendRequestwithPOST(url, params, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                // Only a reply with isSuccess() true clears the session here; a reply with
                // isSuccess() false leaves the user logged in and the page open.
                if (result.isSuccess()) {
                    SessionManager.getInstance().userLogout();
                    setResult(3, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                /**
                 * 退出请求失败时也清空当前用户信息并关闭页面
                 */
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SessionManager.getInstance().userLogout();
                        // Same result code 3 and intent as the success path, so the caller sees
                        // one outcome whichever way logout ended.
                        setResult(3, intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * The size in the dialog message is measured again when the dialog opens; confirming clears
     * the cache and sets the label to "0MB" without measuring again.
     */
    private void clearCache() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("是否确定清除缓存?");
            alertDialogBuilder.setMessage("    当前缓存大小为:   " + ClearAllcache.getTotalCacheSize(getApplicationContext()));
            // Back or an outside tap dismisses the dialog without clearing anything.
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClearAllcache.clearAllCache(getApplicationContext());
                    CacheSize.setText("0MB");
                }
            });
            // The empty handler only gives the cancel button; the dialog closes on its own after
            // the click.
            alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                }
            });
            //显示提示框
            alertDialogBuilder.show();
        } catch (Exception e) {
            // If getTotalCacheSize throws while the message is built, show() is never reached and
            // no dialog appears.
            e.printStackTrace();
        }
    }

}
