/*
 * Runs the two-step password recovery or reset flow by phone number. getSMSCode requests a code
 * and starts a 60-second countdown on the code button; the submit button sends phone and code to
 * validateSMSCode, whose success hides the code layout and shows the new-password layout. The send
 * button in that layout posts the new password, and on success logs the session out, caches the
 * password and opens LoginActivity. The type extra, read once in onCreate, picks the endpoint or
 * behavior value in all three requests.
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
import android.widget.TextView;
import android.widget.Toast;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;

/**
 * 用户找回密码和重置密码窗口
 */
public class ForGetPassWordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Serves as both the request button and the countdown label driven by MyCountDownTime.
     */
    private TextView getSMSCode;
    private ImageView forgetPasswordBack;
    /**
     * The first layout holds phone and code entry, the second the new-password entry;
     * validateSMSCode switches between them.
     */
    private FrameLayout forgetPasswordFL,setNewPassWordFL;
    private EditText forgetPasswordPhoneET,forgetPasswordSMSCodeET, setPasswordET, setPasswordAgain;
    private Button forgetPasswordSetPasswordSend,forgetPasswordButton;

    /**
     * Only the exact value "找回密码" selects recovery; any other value, null included, selects reset,
     * because every check calls equals on the constant.
     */
    private String type;//类型 : "找回密码" 或 重置密码

    //手机号
    private String phoneNumber;
    /**
     * Reassigned on every LegalNumber call rather than once.
     */
    private String telRegex;
    /**
     * Replaced with a fresh 60-second timer each time a code request succeeds.
     */
    private MyCountDownTime myCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_get_pass_word);
        type = this.getIntent().getStringExtra("type");
        bindindViews();
    }

    private void bindindViews() {
        getSMSCode = (TextView) findViewById(R.id.getSMSCode);
        getSMSCode.setOnClickListener(this);

        forgetPasswordBack = (ImageView) findViewById(R.id.forgetPasswordBack);
        forgetPasswordBack.setOnClickListener(this);

        forgetPasswordFL = (FrameLayout) findViewById(R.id.forgetPasswordFL);
        setNewPassWordFL = (FrameLayout) findViewById(R.id.setNewPassWordFL);

        forgetPasswordPhoneET = (EditText) findViewById(R.id.forgetPasswordPhoneET);//手机号
        forgetPasswordSMSCodeET = (EditText)findViewById(R.id.forgetPasswordSMSCodeET);//验证码
        setPasswordET = (EditText) findViewById(R.id.setPasswordET);//新密码
        setPasswordAgain = (EditText) findViewById(R.id.setPasswordAgain);//重新输入新密码


        //添加发送按钮监听
        forgetPasswordSetPasswordSend = (Button) findViewById(R.id.forgetPasswordSetPasswordSend);
        forgetPasswordSetPasswordSend.setOnClickListener(this);

        //添加提交按钮监听
        forgetPasswordButton = (Button) findViewById(R.id.forgetPasswordButton);
        forgetPasswordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.forgetPasswordBack:{
                finish();
                break;
            }
            case R.id.getSMSCode:{
                getSMSCode();
                break;
            }
            case R.id.forgetPasswordButton:{
                // Phone is checked before code, so an empty phone is reported even when the code
                // is empty too.
                if(!TextUtils.isEmpty(forgetPasswordPhoneET.getText())) {
                    if(!TextUtils.isEmpty(forgetPasswordSMSCodeET.getText())){
                        validateSMSCode();
                    }else {
                        Toast.makeText(BaseApplication.getContext(),"请输入验证码",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(BaseApplication.getContext(),"请输入手机号码",Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.forgetPasswordSetPasswordSend:{
                sendNewPassWordToApi();
                break;
            }

            default:break;
        }
    }
    //发送重置密码或忘记密码调用
    private void sendNewPassWordToApi() {
        String apiURL;//定义URL
        if("找回密码".equals(type)){
            apiURL = "${webroot}/GXEx.AppServer/service/AppUsers.action?verb=put&target=userFindbackPassword";
        }else{
            apiURL = "${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=put&target=resetAppUserPassword";
        }
        // Only equality is tested; two empty fields count as matching and are sent.
        if(setPasswordET.getText().toString().equals(setPasswordAgain.getText().toString())){
            RequestParams requestParams = new RequestParams();
            requestParams.put("phone",forgetPasswordPhoneET.getText().toString());
            requestParams.put("password",setPasswordET.getText().toString());
            RequestCenter.sendRequestwithPOST(apiURL, requestParams, new DisposeDataListener() {
                @Override
                public void onSuccess(ClientResult clientResult) {
                    // A result without isSuccess does nothing visible; the screen stays on the
                    // password layout.
                    if(clientResult.isSuccess()){
                        // Logout comes before caching, so the stored password belongs to no active
                        // session when LoginActivity opens.
                        SessionManager.getInstance().userLogout();//注销当前登陆信息

                        //缓存新密码
                        SharePreferencesUtils.putString(ForGetPassWordActivity.this,"password",setPasswordET.getText().toString());
                        startActivity(new Intent(ForGetPassWordActivity.this,LoginActivity.class));
                        finish();
                    }

                }

                @Override
                public void onFailure(ClientResult failureResult) {
                    LogCat.e(failureResult.toString());
                }
            });

        }else{
            Toast.makeText(this,"两次输入的密码不一致,请重新输入",Toast.LENGTH_LONG).show();
        }
    }

    //发送验证码获取的验证码是否正确
    private void validateSMSCode(){

        // Sends phone, code and a behavior name; the names match the behavior values used in the
        // code request URLs.
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone",forgetPasswordPhoneET.getText().toString());
        requestParams.put("SMSCode",forgetPasswordSMSCodeET.getText().toString());

        if("找回密码".equals(type)){
            requestParams.put("behavior","findbackPassword");
        }else{
            requestParams.put("behavior","resetPassword");
        }

        RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppUsers.action?verb=put&target=validateSMSCode", requestParams, new DisposeDataListener() {
            @Override

            public void onSuccess(ClientResult clientResult) {
                //隐藏验证码布局,显示设置新密码布局
                if (clientResult.isSuccess()) {
                    // The layout switch happens only on confirmed success; otherwise the result
                    // text is shown and the user stays on the code step.
                    forgetPasswordFL.setVisibility(View.GONE);
                    setNewPassWordFL.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(ForGetPassWordActivity.this, clientResult.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(ClientResult failureResult) {
                LogCat.e(failureResult.toString());
            }
        });
    }

    /**
     * 获取验证码
     */
    public void getSMSCode(){
        // Builds a GET URL whose behavior matches type, appends the phone, and starts the
        // countdown once the server accepts.
        String apiURL;
        if("找回密码".equals(type)){
            apiURL = "${webroot}/GXEx.AppServer/service/AppUsers.action?verb=get&target=getSMSCode&behavior=findbackPassword&phone=";
        }else{
            apiURL = "${webroot}/GXEx.AppServer/service/AppUsers.action?verb=get&target=getSMSCode&behavior=resetPassword&phone=";
        }

        phoneNumber = forgetPasswordPhoneET.getText().toString();

        // An invalid or empty number sends nothing and shows no message.
        if (LegalNumber(phoneNumber)){

            // The phone goes straight into the query string, so the params argument is null.
            RequestCenter.sendRequestWithGET(apiURL + phoneNumber, null, new DisposeDataListener() {
                @Override
                public void onSuccess(ClientResult clientResult) {
                    //倒计时
                    if (clientResult.isSuccess()) {
                        // 60000 ms total with 1000 ms ticks gives about sixty label updates before
                        // the button is usable again.
                        myCountDownTime = new MyCountDownTime(60000, 1000);
                        myCountDownTime.start();
                    } else {
                        Toast.makeText(ForGetPassWordActivity.this, clientResult.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(ClientResult failureResult) {
                    Toast.makeText(ForGetPassWordActivity.this, failureResult.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** 判断手机格式是否正确 */
    private Boolean LegalNumber(String number) {
        // Accepts 11 digits: a listed 3-digit prefix plus 8 digits, e.g. "13812345678" passes via
        // "138", while "12345678901" fails because "123" matches no prefix.
        telRegex = "^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-8])|(147|145))\\d{8}$";
        if (TextUtils.isEmpty(number)) {
            return false;
        } else
            return number.matches(telRegex);  //matches()相匹配

    }

    /**短信获取验证码的内部类 */
    private class MyCountDownTime extends CountDownTimer{


        /** @param millisInFuture 总的倒计时时间
         * @param countDownInterval 每次触发时间间隔*/
        public MyCountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getSMSCode.setClickable(false);//倒计时期间，文本点击不可用
            // Integer division shows whole seconds, e.g. 45500 ms left gives "45s".
            getSMSCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            getSMSCode.setText("重新获取");
            getSMSCode.setClickable(true);//重新让文本可以点击，可以继续获取验证码
        }
    }
}
