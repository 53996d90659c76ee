/*
 * Two-stage registration screen in one activity: phone number and SMS code in signupFL, then
 * username and passwords in signupSetFL. Getting a code checks the phone format with LegalNumber
 * and requests an SMS by GET; on success a 60-second countdown disables the get-code button. Next
 * checks the phone and a non-empty code and posts them for validation, and only a successful reply
 * swaps signupFL for signupSetFL. Submitting checks the name and both passwords, then posts the
 * registration with the phone still held in the hidden first-stage field and an optional
 * invitation code; success opens LoginActivity and finishes. Server failures are shown as a toast
 * of result.toString().
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;

/**
 * 注册界面
 * 手机号只按号段前缀的正则进行格式判断
 */
public class SignUpNowActivity extends BaseActivity implements View.OnClickListener {

    //获取验证码
    private TextView getSMSCodeTV;
    //立即注册
    private TextView signUpNowTV;
    //设置密码
    private Button SendsignupPassWordAndName;
    //下一步
    private Button signupNextButton;
    //获取验证码
    private LinearLayout signupGetSMSCODE;
    //返回
    private ImageView signupBack;
    //注册 布局
    private FrameLayout signupFL;
    //设置密码
    private FrameLayout signupSetFL;
    //密码输入框
    private EditText signupSetPassWordET;
    //用户名输入框
    private EditText singupSetName;
    //确认密码输入框
    private EditText signupSetPassWordAgainET;
    //验证码输入框
    private EditText signupSMSET;
    //手机号码输入框
    private EditText signupPhoneET;

    private ImageView signUpNowIV;

    /**
     * Optional invitation code; it is added to the registration request only when not empty.
     */
    private EditText InvitationCodeET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_now);

        bindingViews();

    }


    private boolean ivset = false;
    /**
     * 手机号正则
     */
    private String telRegex;


    /**
     * Binds every view once in onCreate; the inputs are only read later, when a click arrives, so
     * their text is taken as it is at that moment.
     */
    private void bindingViews() {
        getSMSCodeTV = findViewById(R.id.getSMSCodeTV);
        signUpNowTV = findViewById(R.id.signUpNowTV);
        signUpNowTV.setOnClickListener(this);
        SendsignupPassWordAndName = findViewById(R.id.SendsignupPassWordAndName);
        SendsignupPassWordAndName.setOnClickListener(this);
        signupNextButton = findViewById(R.id.signupNextButton);
        signupNextButton.setOnClickListener(this);
        signupGetSMSCODE = findViewById(R.id.signupGetSMSCODE);
        signupGetSMSCODE.setOnClickListener(this);
        signupSetPassWordAgainET = findViewById(R.id.signupSetPassWordAgainET);
        signupSetPassWordET = findViewById(R.id.signupSetPassWordET);
        singupSetName = findViewById(R.id.singupSetName);
        signupSMSET = findViewById(R.id.signupSMSET);
        signupPhoneET = findViewById(R.id.signupPhoneET);
        signupSetFL = findViewById(R.id.signupSetFL);
        signupFL = findViewById(R.id.signupFL);
        signupBack = findViewById(R.id.signupBack);
        signupBack.setOnClickListener(this);
        signUpNowIV = findViewById(R.id.signUpNowIV);
        signUpNowIV.setOnClickListener(this);
        InvitationCodeET = findViewById(R.id.InvitationCodeET);

    }


    @Override
    public void onClick(View view) {
        // Ids without a case fall to default and are ignored.
        switch (view.getId()) {
            case R.id.signupBack:
                finish();
                break;
            case R.id.signupNextButton:
                // The phone must pass the format check before the code is looked at; for example
                // "1381234567" (10 digits) shows the phone error even when a code was typed.
                if (!TextUtils.isEmpty(signupPhoneET.getText().toString())&&LegalNumber(signupPhoneET.getText().toString())){
                    if (!TextUtils.isEmpty(signupSMSET.getText().toString())){
                        validateSMSCode();
                    }else {
                        Toast.makeText(this,"请输入验证码",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(this,"手机号输入错误,请重新输入",Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.signupGetSMSCODE:
                // Only the phone format is checked here; repeated taps are blocked only once the
                // server has answered with success and the countdown has started.
                if (LegalNumber(signupPhoneET.getText().toString())){
                    getSMSCode();
                }else {
                    Toast.makeText(this,"手机号输入错误,请重新输入",Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.SendsignupPassWordAndName:


                // Checks run in order: name, password, confirmation, then equality; the first one
                // that fails shows its toast and stops. Equality is an exact string compare, so
                // "abc " and "abc" differ.
                if (!TextUtils.isEmpty(singupSetName.getText().toString())) {
                    if (!TextUtils.isEmpty(signupSetPassWordET.getText().toString())) {
                        if (!TextUtils.isEmpty(signupSetPassWordAgainET.getText().toString())) {
                            if (signupSetPassWordAgainET.getText().toString().equals(signupSetPassWordET.getText().toString())) {
                                sendPhoneLoginNamePasswordToApi();
                            } else {
                                Toast.makeText(this, "两次输入的密码不一致,请重新输入",Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "确认密码不能为空",Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "密码不能为空",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "用户名不能为空",Toast.LENGTH_LONG).show();
                }
                break;
            default:

                break;
        }
    }

    private void sendPhoneLoginNamePasswordToApi() {
        // The phone is read from the first-stage field, which stays filled after it is hidden, so
        // it holds the number that passed SMS validation.
        String url = "${webroot}/GXEx.AppServer/service/AppUsers.action?verb=put&target=registerAppUser";
        RequestParams requestParams = new RequestParams();
        requestParams.put("loginName", singupSetName.getText().toString());
        requestParams.put("password", signupSetPassWordET.getText().toString());
        requestParams.put("phone", signupPhoneET.getText().toString());
        if(!TextUtils.isEmpty(InvitationCodeET.getText().toString())){//只有邀请码不为空的时候才写入
            requestParams.put("invitationCode", InvitationCodeET.getText().toString());
        }
        RequestCenter.sendRequestwithPOST(url, requestParams, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                // A reply with isSuccess() false shows nothing and leaves the form as it is.
                if (result.isSuccess()){
                    Toast.makeText(SignUpNowActivity.this,"设置成功,请登录",Toast.LENGTH_LONG).show();
                    startActivity(new Intent(SignUpNowActivity.this,LoginActivity.class));
                    finish();
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                Toast.makeText(SignUpNowActivity.this,result.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void validateSMSCode() {
        String url = "${webroot}/GXEx.AppServer/service/AppUsers.action?verb=put&target=validateSMSCode";
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", signupPhoneET.getText().toString());
        requestParams.put("SMSCode", signupSMSET.getText().toString());
        requestParams.put("behavior", "register");
        RequestCenter.sendRequestwithPOST(url, requestParams, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                // The only place signupSetFL becomes visible, so the password stage is reached
                // only after the server accepts the SMS code.
                if (result.isSuccess()){
                    signupFL.setVisibility(View.GONE);
                    signupSetFL.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onFailure(ClientResult result) {
                Toast.makeText(SignUpNowActivity.this,result.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getSMSCode() {
        // The phone is appended to the query as typed; by this point LegalNumber has limited it to
        // 11 digits.
        String url = "${webroot}/GXEx.AppServer/service/AppUsers.action?verb=get&target=getSMSCode&behavior=register&phone="
                +signupPhoneET.getText().toString()+"&behavior=register";
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                if(result.isSuccess()){
                    // A new timer starts on each successful send: 60000 ms total with 1000 ms
                    // ticks, so the label counts down in whole seconds, e.g. 42999 / 1000 shows
                    // "42s".
                    new MyCountDownTime(60000, 1000).start();
                    Toast.makeText(SignUpNowActivity.this,"已发送",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                Toast.makeText(SignUpNowActivity.this,result.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    //验证手机格式
    private Boolean LegalNumber(String telPhone) {
        // Exactly 11 digits: a prefix group followed by 8 more digits. "13912345678" matches (13,
        // then 9, then 8 digits); "14612345678" fails because 14 allows only 5 or 7 next;
        // "17912345678" fails because 17 allows only 0-8; anything starting with 16 fails. The
        // telRegex field is set again on each call.
        telRegex = "^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-8])|(14[57])|(19[0-9]))\\d{8}$";
        // Null or empty input returns false before matching, so matches is never called on null.
        if (TextUtils.isEmpty(telPhone))
            return false;
        else
            return telPhone.matches(telRegex);
    }

    // 显示验证码60秒倒计时的函数
    private class MyCountDownTime extends CountDownTimer {

        public MyCountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)// 每一个countDownInterval回调一次onTick函数
        {
            // Set on every tick, so the get-code layout stays unclickable for the whole run until
            // onFinish turns it back on.
            signupGetSMSCODE.setClickable(false);
            getSMSCodeTV.setText(millisUntilFinished / 1000 + "s");// millisUntilFinished表示当前剩余的时间
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label changes to the retry text and the layout becomes
            // clickable again.
            getSMSCodeTV.setText("重新获取");
            signupGetSMSCODE.setClickable(true);
        }
    }

}
