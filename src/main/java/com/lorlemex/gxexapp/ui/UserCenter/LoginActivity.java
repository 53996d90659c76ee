/*
 * Runs a login screen with two modes: username plus password, or phone number plus SMS code. The
 * current mode is kept in shared preferences under "LayoutName", and the phone/username toggle
 * rewrites it. Every click goes through onClick, which checks the inputs, attaches the device
 * description as JSON and posts one of two login requests. A successful reply is parsed into
 * logInEntity and the XMPP config, the session is opened through SessionManager, the result is set
 * and the screen closes; a rejected or failed request calls userLogout. The agreement checkbox
 * enables or disables the login button.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.DeviceInfoEntity;
import com.lorlemex.gxexapp.entity.LogInEntity;
import com.lorlemex.gxexapp.entity.XmppConfig;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.ThirdParty.ThirdPartyHomeActivity;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Result code passed to setResult after a successful login, so the calling activity can tell a
	 * login happened.
	 */
	public static final int LOGIN_SUCCESS = 119; // 登陆成功的结果码

	private ImageView loginBack;
	private TextView loginNow, phoneNumberloginTV, loginPassword;
	private ScaleAnimation mShowAction;
	private Button btnLogin;
	private TextView forgetPassword;
	/**
	 * LayoutName holds the mode read back from preferences, either "userNameLogin" or
	 * "phoneNumberLogin"; name and password cache the last values read by getName and getPassword.
	 */
	private String name, password, LayoutName, PhoneNumber2;
	
	private Intent intent;
	private String[] behavior = new String[] { "register-注册", "findbackPassword-找回密码",
			"resetPassword-重置密码", "userLogin-用户登录" };

	private EditText setPassWordET, setPasswordPhoneAgainET, inputPassWordET,
			setUserNameET, inputNameET;
	private TextView activityTopInFoTV, loginTV;
	private Button setPasswordBT;
	private FrameLayout loginLayout, setPasswordLayout;
	private ImageView phoneNumberloginIV;
	private TextView Countdown;

	private LinearLayout Countdown_layout;

	/**
	 * Declared for the SMS countdown; getSMSCode starts its own new timer rather than using this
	 * field.
	 */
	private MyCountDownTime myCountDownTime;
	private String phonenumber;
	private LogInEntity logInEntity;

	private FrameLayout.LayoutParams params;
	private boolean isvalidateSMSCode;
	private String telRegex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Kept so both setResult calls return the same Intent that started this activity.
		intent = getIntent();

		// 默认使用用户名登录
		SharePreferencesUtils.putString(LoginActivity.this, "LayoutName",
				"userNameLogin");

		// Runs after the preference write so the btn_login branch in onClick always finds a
		// non-null "LayoutName".
		initView();
	}

	private void initView() {
		CheckBox chkAgreement = (CheckBox) findViewById(R.id.LoginRadioButton);
		// The login button is enabled only while the box is checked, and its background switches
		// between red and gray to match. The listener uses btnLogin, which initView assigns before
		// any user input can reach the listener.
		chkAgreement
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						btnLogin.setEnabled(isChecked);
						if (btnLogin.isEnabled()) {
							btnLogin.setBackground(getResources().getDrawable(
									R.drawable.button_bg_red));
						} else {
							btnLogin.setBackground(getResources().getDrawable(
									R.drawable.button_bg_gray));
						}
					}
				});
		TextView warranty_notice = findViewById(R.id.tv_warranty_notice);
		// The notice text is HTML from a string resource, so it is rendered with Html.fromHtml
		// before display.
		warranty_notice.setText(Html.fromHtml(getString(R.string.warranty_notice)));
		warranty_notice.setMovementMethod(LinkMovementMethod.getInstance());
		// Returning true consumes every touch on the notice, and only a finger lift opens the
		// policy dialog.
		warranty_notice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					// The dialog cannot be cancelled, so the user must press one of the two
					// buttons. Each button sets the checkbox, which in turn enables or disables
					// the login button.
					builder.setCancelable(false);
					WebView html = new WebView(LoginActivity.this);
					html.loadUrl("http://www.example/privacy-policy.html");
					// Keeps any link the user follows inside this WebView instead of passing it to
					// another app.
					html.setWebViewClient(new WebViewClient(){
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);
							return true;
						}
					});
					builder.setView(html);
					builder.setNeutralButton("不同意", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							chkAgreement.setChecked(false);
							dialog.dismiss();
						}
					});
					builder.setPositiveButton("同意并使用", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							chkAgreement.setChecked(true);
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				return true;
			}
		});
		loginBack = (ImageView) findViewById(R.id.loginBack);
		loginBack.setOnClickListener(this);

		setPassWordET = (EditText) findViewById(R.id.setPasswordET);

		loginLayout = (FrameLayout) findViewById(R.id.loginLayout);
		phoneNumberloginIV = (ImageView) findViewById(R.id.phoneNumberloginIV);
		phoneNumberloginIV.setOnClickListener(this);

		Countdown = (TextView) findViewById(R.id.Countdown);
		Countdown.setOnClickListener(this);

		Countdown_layout = (LinearLayout) findViewById(R.id.Countdown_layout);

		btnLogin = (Button) findViewById(R.id.btn_login);
		// Matches the starting enabled state to the checkbox, because the change listener only
		// runs on later changes.
		btnLogin.setEnabled(chkAgreement.isChecked());
		btnLogin.setOnClickListener(this);

		inputPassWordET = (EditText) findViewById(R.id.inputPassWordET);
		inputNameET = (EditText) findViewById(R.id.inputNameET);

		loginTV = (TextView) findViewById(R.id.loginTV);
		loginPassword = (TextView) findViewById(R.id.loginPassword);

		forgetPassword = (TextView) this.findViewById(R.id.forgetPassword);
		forgetPassword.setOnClickListener(this);
		loginNow = (TextView) this.findViewById(R.id.loginNow);
		loginNow.setOnClickListener(this);

		phoneNumberloginTV = (TextView) findViewById(R.id.phoneNumberloginTV);
		phoneNumberloginTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Height grows from 10% to 100% around the view's centre while width stays at 1.0, so the
		// form appears to unfold vertically over 200 ms whenever the mode toggles.
		mShowAction = new ScaleAnimation(1.0f, 1.0f, 0.1f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mShowAction.setDuration(200);
		params = (FrameLayout.LayoutParams) btnLogin.getLayoutParams();

		switch (view.getId()) {
		case R.id.forgetPassword:
			// Both navigation branches call finish, so this screen does not stay on the back stack
			// under the next screen.
			startActivity(new Intent(this, ForGetPassWordActivity.class)
					.putExtra("type", "找回密码"));
			finish();
			break;
		case R.id.loginBack:
			finish();
			break;
		case R.id.loginNow:
			startActivity(new Intent(this, SignUpNowActivity.class));
			finish();
			break;
		case R.id.phoneNumberloginIV:
		case R.id.phoneNumberloginTV:
			// The label text is the mode switch itself. "手机号登录" means phone mode is not active
			// yet, and the branch switches to it and shows the SMS countdown row.
			if (phoneNumberloginTV.getText().equals("手机号登录")) {
				SharePreferencesUtils.putString(LoginActivity.this,
						"LayoutName", "phoneNumberLogin");
				loginTV.setText("请输入手机号");
				inputNameET.setText("");
				inputPassWordET.setText("");
				phoneNumberloginTV.setText("用户名登录");
				loginPassword.setText("请输入验证码");
				phoneNumberloginIV.setImageDrawable(ContextCompat.getDrawable(
						LoginActivity.this, R.drawable.loginname));
				Countdown_layout.setVisibility(View.VISIBLE);
				loginLayout.startAnimation(mShowAction);
				break;
			}
			// The reverse switch back to username mode hides the countdown row. Both branches
			// clear the two input fields, so text from the old mode is never sent in the new one.
			if (phoneNumberloginTV.getText().equals("用户名登录")) {
				SharePreferencesUtils.putString(LoginActivity.this,
						"LayoutName", "userNameLogin");
				phoneNumberloginIV.setImageDrawable(ContextCompat.getDrawable(
						LoginActivity.this, R.drawable.loginphone));
				loginTV.setText("请输入用户名");
				inputNameET.setText("");
				inputPassWordET.setText("");
				phoneNumberloginTV.setText("手机号登录");
				loginPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				loginPassword.setText("请输入密码");
				Countdown_layout.setVisibility(View.GONE);
				loginLayout.startAnimation(mShowAction);
				break;
			}
			// 其他文字时继续执行登录处理
		case R.id.btn_login:
			// A default of null is safe only because onCreate always writes this key first.
			LayoutName = SharePreferencesUtils.getString(this, "LayoutName",
					null);

			// 用戶登入
			if (LayoutName.equals("userNameLogin")) {
				if (!TextUtils.isEmpty(getName())) {
					if (!TextUtils.isEmpty(getPassword())) {
						appUserLoginForNameAndPassword();
					} else
						Toast.makeText(this, "用户名登录:密码不能为空",
								Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(this, "用户名登录:用户名不能为空",
							Toast.LENGTH_LONG).show();
			}

			// 手机号码登入
			if (LayoutName.equals("phoneNumberLogin")) {
				// A phone number passes when it is non-empty and all digits. Any number of digits
				// is accepted.
				if (LegalNumber(getName())) {
					if (!TextUtils.isEmpty(getPassword()))
						appUserLoginForPhone();
					else
						Toast.makeText(this, "手机号登录:验证码不能为空",
								Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(this, "手机号登录:手机号输入错误,请重新输入",
							Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.Countdown:
			// The phone number is kept in a field because getSMSCode reads it when it builds the
			// request URL.
			phonenumber = inputNameET.getText().toString();// 获取用户输入的手机号码并判断手机号码
			if (LegalNumber(phonenumber))
				getSMSCode();
			else
				Toast.makeText(this, "获取验证码:手机号码输入错误",
						Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 手机号码登录
	 */
	private void appUserLoginForPhone() {
		// Fills the shared DeviceInfoEntity singleton from Build fields. When no device token is
		// set, the fixed placeholder is used, and the whole object is sent as JSON in
		// "deviceInfo".
		DeviceInfoEntity.instance.deviceName = Build.MODEL;
		DeviceInfoEntity.instance.deviceType = "Android";
		DeviceInfoEntity.instance.manufacturer = Build.MANUFACTURER;
		DeviceInfoEntity.instance.osVersion = Build.DISPLAY;
		if (TextUtils.isEmpty(DeviceInfoEntity.instance.deviceToken))
			DeviceInfoEntity.instance.deviceToken = "tank";
		String deviceInfo = new Gson().toJson(DeviceInfoEntity.instance);
		RequestParams params = new RequestParams();
		params.put("phone", getName());
		params.put("SMSCode", getPassword());
		params.put("deviceInfo", deviceInfo);
		RequestCenter
				.sendRequestwithPOST(
						"${webroot}/GXEx.AppServer/service/AppUsers.action?verb=put&target=appUserLogin&behavior=phone",
						params, new DisposeDataListener() {
							@Override
							public void onSuccess(ClientResult clientResult) {
								// A reply can reach onSuccess and still be rejected. isSuccess
								// separates an accepted login from a refused one, which ends any
								// session.
								if (clientResult.isSuccess()) {
									Gson gson = new Gson();
									// The "ent" entry must deserialise to a LogInEntity, because
									// logInEntity is read just below and inside saveForUser.
									logInEntity = gson.fromJson(
											clientResult.getParams()
													.get("ent"),
											LogInEntity.class);
									// In this path the session is opened before the XMPP config is
									// stored. The username path stores the config first.
									onLoginSucceed();
									// A userIdentity of 1 opens ThirdPartyHomeActivity before this
									// screen closes; other identities just close this screen.
									if (logInEntity.userIdentity == 1) {
										startActivity(new Intent(
												LoginActivity.this,
												ThirdPartyHomeActivity.class));
										finish();
									}

									XmppConfig xmppConfig = gson.fromJson(
											clientResult.getParams()
													.get("xmppConfig"),
											XmppConfig.class);
									SessionManager
											.getInstance()
											.setXmppConfig(xmppConfig);

									finish();
								} else
									SessionManager.getInstance().userLogout();
							}

							@Override
							public void onFailure(
									ClientResult clientErrorResult) {
								SessionManager.getInstance().userLogout();
								Toast.makeText(LoginActivity.this,
										clientErrorResult.toString(),
										Toast.LENGTH_LONG).show();
							}
						});
	}

	/**
	 * 用户名和密码登录
	 */
	private void appUserLoginForNameAndPassword() {
		RequestParams params = new RequestParams();
		params.put("loginName", getName());
		params.put("password", getPassword());

		DeviceInfoEntity.instance.deviceName = Build.MODEL;
		DeviceInfoEntity.instance.deviceType = "Android";
		DeviceInfoEntity.instance.manufacturer = Build.MANUFACTURER;
		DeviceInfoEntity.instance.osVersion = Build.DISPLAY;
		if (TextUtils.isEmpty(DeviceInfoEntity.instance.deviceToken))
			DeviceInfoEntity.instance.deviceToken = "tank";
		String deviceInfo = new Gson().toJson(DeviceInfoEntity.instance);
		// Writes the full device JSON to the log before sending it.
		LogCat.e(deviceInfo);
		params.put("deviceInfo", deviceInfo);
		RequestCenter
				.sendRequestwithPOST(
						"${webroot}/GXEx.AppServer/service/AppUsers.action?verb=put&target=appUserLogin&behavior=loginNameAndPassword",
						params, new DisposeDataListener() {
							@Override
							public void onSuccess(ClientResult clientResult) {
								if (clientResult.isSuccess()) {
									LogCat.e("login:"
											+ clientResult.getParams()
													.get("ent"));
									LogCat.e("xmppConfig:"
											+ clientResult.getParams()
													.get("xmppConfig"));
									Gson gson = new Gson();

									logInEntity = gson.fromJson(
											clientResult.getParams()
													.get("ent"),
											LogInEntity.class);
									// On success the password as typed is saved to preferences
									// under "password".
									SharePreferencesUtils.putString(
											LoginActivity.this, "password",
											getPassword());

									XmppConfig xmppConfig = gson.fromJson(
											clientResult.getParams()
													.get("xmppConfig"),
											XmppConfig.class);
									SessionManager
											.getInstance()
											.setXmppConfig(xmppConfig);
									onLoginSucceed();
									if (logInEntity.userIdentity == 1) {
										startActivity(new Intent(
												LoginActivity.this,
												ThirdPartyHomeActivity.class));
										finish();
									}

									finish();
								} else {
									SessionManager.getInstance().userLogout();
									Toast.makeText(
											LoginActivity.this,
											"失败请重试:"
													+ clientResult.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFailure(
									ClientResult clientErrorResult) {
								// Exceptions from logout or the toast are caught and printed, so a
								// failure callback cannot crash the activity.
								try {
									SessionManager.getInstance().userLogout();
									Toast.makeText(LoginActivity.this,
											clientErrorResult.toString(),
											Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * 登陸EMC
	 */
	private void LoginEMC() {
		// Requests the IM account for the logged-in user. When both values are present, they are
		// stored as EMCNAME and EMCPASSWORD.
		RequestCenter
				.sendRequestWithGET(
						"${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=get&target=getIMAcount",
						null, new DisposeDataListener() {
							@Override
							public void onSuccess(ClientResult clientResult) {
								if (clientResult.isSuccess()) {
									LogCat.e("獲取環信賬號:"
											+ clientResult.getParams()
													.get("IMAaccount"));
									if (clientResult.getParams().get(
											"IMAaccount") != null
											&& clientResult.getParams().get(
													"IMPassword") != null) {

										SharePreferencesUtils
												.putString(
														LoginActivity.this,
														"EMCNAME",
														clientResult
																.getParams()
																.get("IMAaccount"));

										SharePreferencesUtils
												.putString(
														LoginActivity.this,
														"EMCPASSWORD",
														clientResult
																.getParams()
																.get("IMPassword"));

									} else {
										// 當EMC賬號爲空
										SharePreferencesUtils.putString(
												LoginActivity.this, "EMCNAME",
												"");
									}
								}
							}

							@Override
							public void onFailure(ClientResult clientErrorResult) {
								SharePreferencesUtils.putString(
										LoginActivity.this, "EMCNAME", "");
							}
						});
	}

	private void saveForUser() {
		SessionManager.getInstance().userLogin(logInEntity);
		// Result code 3 is replaced right away. onLoginSucceed calls setResult again with 119, and
		// the last call wins.
		setResult(3, intent);
	}

	private void onLoginSucceed() {
		// Order matters: the session is opened with logInEntity first, then the final result code
		// is set.
		saveForUser();
		setResult(LOGIN_SUCCESS, intent);
	}

	// ====================================發送验证码===================================
	private void getSMSCode() {
		// The phone number is appended to the query string as it is. LegalNumber has already
		// limited it to digits before this call.
		RequestCenter
				.sendRequestWithGET(
						"${webroot}/GXEx.AppServer/service/AppUsers.action?verb=get&target=getSMSCode&behavior=userLogin&phone="
								+ phonenumber, null,
						new DisposeDataListener() {
							@Override
							public void onSuccess(ClientResult clientResult) {
								if (clientResult.isSuccess()) {
									Toast.makeText(LoginActivity.this, "已发送",
											Toast.LENGTH_SHORT).show();
									// A 60-second countdown with 1-second ticks starts only after
									// the server accepts the request, so a failed send leaves the
									// button clickable.
									new MyCountDownTime(60 * 1000, 1000).start();
								}
							}

							@Override
							public void onFailure(ClientResult clientErrorResult) {
								LogCat.e("验证码"
										+ clientErrorResult.toString());
								Toast.makeText(LoginActivity.this,
										clientErrorResult.toString(),
										Toast.LENGTH_SHORT).show();
							}
						});
	}

	/**
	 * 内部类继承CountDownTimer:功能为验证码倒计时
	 */
	private class MyCountDownTime extends CountDownTimer {

		public MyCountDownTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The countdown cannot be clicked while it runs, which stops a second code request
			// until onFinish.
			Countdown.setClickable(false);
			// Shows whole seconds rounded down. For example, 59999 ms left gives 59999 / 1000 =
			// 59, shown as "59s".
			Countdown.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			Countdown.setText("重新获取");
			// When the countdown ends, the label changes to "重新获取" and a new code can be
			// requested.
			Countdown.setClickable(true);
		}
	}

	/**
	 * 获取用户名和密码
	 */
	private String getName() {
		// Reads the field fresh on every call, so validation and the request always use the
		// current text.
		name = inputNameET.getText().toString();
		return name;
	}

	private String getPassword() {
		password = inputPassWordET.getText().toString();
		return password;
	}

	/**
	 * 验证码check
	 */
	private boolean validateSMSCode(String SMSCode) {
		// The flag is cleared, the code check is posted, and the method returns the flag as it
		// stands when the method exits. The callbacks set it to true or false whenever the reply
		// arrives.
		isvalidateSMSCode = false;
		RequestParams params = new RequestParams();
		// The method's own SMSCode argument is not used; the phone number and code come from the
		// two input fields.
		params.put("phone", getName());
		params.put("SMSCode", getPassword());

		RequestCenter
				.sendRequestwithPOST(
						"${webroot}/GXEx.AppServer/service/AppUsers.action?verb=put&target=validateSMSCode",
						params, new DisposeDataListener() {
							@Override
							public void onSuccess(ClientResult clientResult) {
								LogCat.e(clientResult.toString());
								isvalidateSMSCode = true;
							}

							@Override
							public void onFailure(ClientResult clientErrorResult) {
								LogCat.e(clientErrorResult.toString());
								isvalidateSMSCode = false;
							}
						});
		return isvalidateSMSCode;
	}

	/**
	 * 手机号码验证(仅数字)
	 */
	private Boolean LegalNumber(String phone) {

		// The pattern allows zero or more digits. The empty check before it rejects an empty
		// string, so "13800" passes and "138-00" or "" fail.
		telRegex = "^[0-9]*$";
		if (TextUtils.isEmpty(phone))
			return false;
		else
			return phone.matches(telRegex);
	}
}
