/*
 * Runs the app's main screen, where a four-tab radio group swaps fragments in one container and
 * login and certification state decide whether the reservation and chat tabs open. On each start
 * it refreshes the signed-in user, the unread-message badges and the chat configuration. Once the
 * first-run privacy dialog has been accepted, it fetches version info once, asks for storage
 * permission when needed, and offers an optional or forced APK download. The download runs on a
 * worker thread and reports progress to a main-thread Handler by message code. On completion the
 * install route is chosen by API level, after the file's package name and signatures are checked
 * against this app.
 */
package com.lorlemex.gxexapp.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.GetVersion;
import com.lorlemex.gxexapp.entity.UserInfo;
import com.lorlemex.gxexapp.entity.XmppConfig;
import com.lorlemex.gxexapp.home.xml.FrameLayoutWithHole;
import com.lorlemex.gxexapp.netWorkProxy.GetUserInfo;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.Resercation.ReservationFragment;
import com.lorlemex.gxexapp.ui.UserCenter.CertificateUserActivity;
import com.lorlemex.gxexapp.ui.UserCenter.LoginActivity;
import com.lorlemex.gxexapp.ui.UserCenter.UserFragment;
import com.lorlemex.gxexapp.ui.Xmpp.MyChatMessageEntity;
import com.lorlemex.gxexapp.ui.Xmpp.XmppActivity;
import com.lorlemex.gxexapp.utils.BottomDialog;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;
import com.lorlemex.gxexapp.utils.StringUtils;
import com.lorlemex.gxexapp.utils.Utils;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the listener for tab changes and for clicks inside the certification prompt dialog.
 */
public class MainActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, BottomDialog.OnCenterItemClickListener {

	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so exactly one
	 * registration exists per activity instance.
	 */
	private MessagePushReceiver receiver;
	private RadioGroup rgMain;
	private HomeFragment homeFragment = null;
	private ReservationFragment reservationFragment = null;
	/**
	 * Public so other screens can reach it; permission results with codes 99 and 888 are forwarded
	 * to it once it exists.
	 */
	public UserFragment userFragment = null;
	private FrameLayout frameLayout;
	/**
	 * Filled by setRadioButtonIV; index 0 is the home tab, which is re-checked whenever a tab
	 * refuses to open.
	 */
	private RadioButton radioButtons[];
	/**
	 * Reassigned for every button in setRadioButtonIV, so after that loop it holds the last
	 * button's drawables.
	 */
	private Drawable drawables[];

	private FrameLayout homeView;
	private View mainLayoutCount;
	private TextView unreadMessage;
	private LinearLayout llUpdate;
	private TextView tvProgress;
	private Button aboutButtonClose;
	private RadioButton rb_home;
	/**
	 * Points at the most recently created activity; set in onCreate and not reset anywhere here.
	 */
	public static MainActivity instance;
	/**
	 * Shared between the download thread and the close button, which disconnects it to stop a
	 * running download.
	 */
	private HttpURLConnection connection;
	private InputStream inputStream;
	private FileOutputStream fileOutputStream;
	/**
	 * Set by downloadAppFile and read later by both install methods and by rejectApkFile.
	 */
	private File apkFile;
	/**
	 * Step of the first-run walkthrough: 3 is the first target, and each tap on the tip image
	 * moves to 4, then 5, then closes.
	 */
	private int index = 3;
	private BottomDialog mBottomDialog;

	/**
	 * Last whole percent reported. The worker thread writes it and the Handler reads it; error,
	 * completion and the close button reset it to 0 so the next download starts from zero.
	 */
	private int progress = 0;
	/**
	 * Copied from the "download" field of the version response before any download can start.
	 */
	private String apkDownloadUrl;
	private String localVersionName;
	/**
	 * Stays 0 if the package lookup fails, which the forced-update check treats as unknown.
	 */
	private int localVersionCode;
	/**
	 * Handler message codes shared by the download thread, the permission callback and the Handler
	 * switch.
	 */
	private final int UPDATE_VERTION_ERROR = 1;
	private final int UPDATE_VERTION_PROGRESS = 2;
	private final int UPDATE_VERTION_COMPLETE = 3;
	private final int FORCED_UPDATE_VERTION_ERROR = 4;
	private final int UPDATE_FORCED_PROGRESS = 5;
	private final int UPDATE_APP_UP_TO_DATE = 7;
	private final int UPDATE_PERMISSIONS_ERROR = 8;
	/**
	 * Request codes: 888 is the storage permission request from getVersionData, 11 the
	 * install-permission settings screen.
	 */
	private final int FORCED_WRITE_EXTERNAL_STORAGE = 888;
	private final int INSTALL_PACKAGES_REQUESTCODE = 11;
	/**
	 * Null until getVersionData succeeds; UPDATE_APP_UP_TO_DATE reads it, and that message is only
	 * sent after the field is filled.
	 */
	private GetVersion result;
	private BottomDialog forcedDialog;
	/**
	 * Limits the version check to the first qualifying onStart of this activity instance.
	 */
	private boolean isShowUpdate = true;
	/**
	 * Marks that starting the chat service was requested, so the service start is not repeated;
	 * onDestroy clears it.
	 */
	private boolean isRunXmppService = false;
	private TextView forcedZUpdateProgress;
	/**
	 * Stops the walkthrough from being set up again on later focus changes.
	 */
	private boolean showingGuardWizard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_layout);
		// From Lollipop on, content is laid out behind a transparent status bar.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		instance = this;
		// Must run before the version lookups are used, and it creates HomeFragment, which the
		// walkthrough reads positions from.
		this.initView();
		this.receiver = new MessagePushReceiver();
		// Only broadcasts carrying this exact action string reach the receiver.
		this.registerReceiver(this.receiver, new IntentFilter("com.lorlemex.gxexapp.MainActivity.MessagePushReceiver"));
		// Both values are read once here and compared later against the server's version data.
		this.getLocalVersion();
		this.getLocalVersionCode();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A signed-in user is refreshed on every start; otherwise both badges are hidden.
		if (SessionManager.getInstance().isUserLogon()) {
			this.getUserInfo();
			this.getXmppConfig();
		} else {
			mainLayoutCount.setVisibility(View.GONE);
			unreadMessage.setVisibility(View.GONE);
		}
		// isFirst defaults to true and only becomes false when the privacy dialog is accepted, so
		// no update check runs before that; after one run the flag blocks repeats.
		if (SharePreferencesUtils.getBoolean(this.getApplicationContext(), "isFirst", true) == false && this.isShowUpdate) {
			this.getVersionData();
			isShowUpdate = false;
		}
	}

	/**
	 * 获取本地软件版本号名称
	 */
	private void getLocalVersion() {
		try {
			// Flags 0 ask for no extras. On failure the name stays null, and any server version
			// then counts as different, because equals(null) is false.
			PackageInfo info = this.getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0);
			this.localVersionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取本地软件版本号
	 */
	private void getLocalVersionCode() {
		try {
			PackageInfo info = this.getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// On failure the code stays 0, which disables the forced-update branch in the Handler.
			this.localVersionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		this.homeView = (FrameLayout) findViewById(R.id.homeView);
		this.llUpdate = (LinearLayout) findViewById(R.id.update_loading);
		this.tvProgress = (TextView) findViewById(R.id.update_progress);
		this.mainLayoutCount = findViewById(R.id.mainLayoutCount);
		this.unreadMessage = (TextView) findViewById(R.id.unreadMessage);
		this.rgMain = (RadioGroup) findViewById(R.id.rg_main);
		this.frameLayout = (FrameLayout) findViewById(R.id.fl_main);
		this.rgMain.setOnCheckedChangeListener(this);
		this.setRadioButtonIV();
		this.rgMain.check(R.id.rb_home);
		this.aboutButtonClose = (Button) findViewById(R.id.aboutButtonClose);
		// Aborts an optional download by disconnecting the shared connection, then hides the
		// progress panel and zeroes progress.
		this.aboutButtonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connection.disconnect();
				llUpdate.setVisibility(View.GONE);
				progress = 0;
			}
		});
	}

	/**
	 * Shrinks each tab's top icon to two-fifths of its minimum size; for example, 100 by 80
	 * becomes 40 by 32. Each button needs a top drawable in the layout, because index 1 is used
	 * unchecked.
	 */
	private void setRadioButtonIV() {
		radioButtons = new RadioButton[4];
		this.radioButtons[0] = (RadioButton) findViewById(R.id.rb_home);
		this.radioButtons[1] = (RadioButton) findViewById(R.id.rb_reservation);
		this.radioButtons[2] = (RadioButton) findViewById(R.id.rb_answer);
		this.radioButtons[3] = (RadioButton) findViewById(R.id.rb_user);
		for (int i = 0; i < this.radioButtons.length; i++) {
			drawables = this.radioButtons[i].getCompoundDrawables();
			Rect r = new Rect(0, 0, (drawables[1].getMinimumWidth()) * 2 / 5,
					(drawables[1].getMinimumHeight()) * 2 / 5);
			drawables[1].setBounds(r);
			// setCompoundDrawables keeps the bounds set just above, whereas the intrinsic-bounds
			// variant would restore full size.
			this.radioButtons[i].setCompoundDrawables(null, drawables[1], null, null);
		}
	}

	/**
	 * Hides every fragment created so far. The caller then adds or shows exactly one, so a single
	 * tab page is visible after commit.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (null != this.homeFragment) {
			transaction.hide(this.homeFragment);
		}
		if (null != this.userFragment) {
			transaction.hide(this.userFragment);
		}
		if (null != this.reservationFragment) {
			transaction.hide(this.reservationFragment);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One transaction per selection change, committed at the end whichever branch ran.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		this.hideFragment(transaction);
		switch (checkedId) {
			// Each fragment is created and added on its first selection only; later selections
			// just show it, so its state is kept.
			case R.id.rb_home:
				if (null == this.homeFragment) {
					this.homeFragment = new HomeFragment();
					transaction.add(R.id.fl_main, this.homeFragment);
				} else {
					this.hideFragment(transaction);
					transaction.show(this.homeFragment);
				}
				break;
			// Opens only for a signed-in, certified user. An uncertified user gets the
			// certification prompt, a signed-out user gets the login screen, and in both cases
			// selection returns to home.
			case R.id.rb_reservation:
				if (SessionManager.getInstance().isUserLogon()) {
					if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
						if (null == this.reservationFragment) {
							this.reservationFragment = new ReservationFragment();
							transaction.add(R.id.fl_main, this.reservationFragment);
						} else {
							this.hideFragment(transaction);
							transaction.show(this.reservationFragment);
						}
					} else {
						this.showDialog();
						// Checking the home button fires this listener again for rb_home, which
						// runs its own transaction; both transactions leave home shown.
						this.radioButtons[0].setChecked(true);
						if (null == this.homeFragment) {
							this.homeFragment = new HomeFragment();
							transaction.add(R.id.fl_main, this.homeFragment);
						} else {
							this.hideFragment(transaction);
							transaction.show(this.homeFragment);
						}
					}
				} else {
					this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
					this.radioButtons[0].setChecked(true);
					if (null == this.homeFragment) {
						this.homeFragment = new HomeFragment();
						transaction.add(R.id.fl_main, this.homeFragment);
					} else {
						this.hideFragment(transaction);
						transaction.show(this.homeFragment);
					}
				}
				break;
			// The chat tab never stays selected. With a chat config it opens the chat activity,
			// first starting the chat service if that hasn't been requested yet; without one it
			// only shows a toast. Selection then returns to home.
			case R.id.rb_answer:
				if (SessionManager.getInstance().isUserLogon()) {
					if (this.isRunXmppService && SessionManager.getInstance().getXmppConfig() != null) {
						this.startActivity(new Intent(BaseApplication.getContext(), XmppActivity.class));
					} else if (!this.isRunXmppService && SessionManager.getInstance().getXmppConfig() != null) {
						Intent xmppMessageService = new Intent();
						xmppMessageService.setAction("Xmpp.action.XmppMessageService");
						// Setting the package is needed because implicit service intents are
						// rejected from Android 5.0 on.
						xmppMessageService.setPackage(BaseApplication.getContext().getPackageName());
						BaseApplication.getContext().startService(xmppMessageService);
						this.isRunXmppService = true;
						this.startActivity(new Intent(BaseApplication.getContext(), XmppActivity.class));
					}else if (SessionManager.getInstance().getXmppConfig() == null){
						Toast.makeText(this, "XmppConfig Service userName is null", Toast.LENGTH_LONG).show();
					}
					if (null == this.homeFragment) {
						this.homeFragment = new HomeFragment();
						transaction.add(R.id.fl_main, this.homeFragment);
					} else {
						this.hideFragment(transaction);
						transaction.show(this.homeFragment);
					}
					// Re-enters this listener for rb_home, so the tab bar shows home while the
					// chat activity opens.
					this.rgMain.check(R.id.rb_home);
				} else {
					this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
					this.radioButtons[0].setChecked(true);
					if (null == this.homeFragment) {
						this.homeFragment = new HomeFragment();
						transaction.add(R.id.fl_main, this.homeFragment);
					} else {
						this.hideFragment(transaction);
						transaction.show(this.homeFragment);
					}
				}
				break;
			// Open to everyone, signed in or not.
			case R.id.rb_user:
				if (null == this.userFragment) {
					this.userFragment = new UserFragment();
					transaction.add(R.id.fl_main, this.userFragment);
				} else {
					this.hideFragment(transaction);
					transaction.show(this.userFragment);
				}
				break;
			default:
				break;
		}
		transaction.commit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Code 99 belongs to the user fragment and is passed straight to it.
			case 99:
				if (null != this.userFragment)
					this.userFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			// Codes 20 and 21 both re-run the install route choice, whatever the grant result.
			case 20:
				this.checkIsAndroid();
				break;
			case 21:
				this.checkIsAndroid();
				break;
			case FORCED_WRITE_EXTERNAL_STORAGE:
				// Only the first entry is checked; in getVersionData's request that entry is
				// WRITE_EXTERNAL_STORAGE. A grant goes on to the update decision, and a refusal
				// posts the refusal toast.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.handler.sendEmptyMessage(UPDATE_APP_UP_TO_DATE);
				} else {
					this.handler.sendEmptyMessage(UPDATE_PERMISSIONS_ERROR);
				}
				if (null != this.userFragment)
					this.userFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			case INSTALL_PACKAGES_REQUESTCODE:
				// A denied install permission opens the unknown-app-sources settings screen under
				// request code 20.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.installApkFor24();
				} else {
					startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 20);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the unknown-sources settings screen. RESULT_OK, or the permission granted
		// there (back returns a cancel), retries the install. Cancel otherwise closes any update
		// dialogs and reports the failure.
		if (requestCode == INSTALL_PACKAGES_REQUESTCODE && (resultCode == Activity.RESULT_OK || getPackageManager().canRequestPackageInstalls())) {
			installApkFor24();
		}else if (resultCode == Activity.RESULT_CANCELED && requestCode == INSTALL_PACKAGES_REQUESTCODE) {
			if (null != forcedDialog && forcedDialog.isShowing()) {
				forcedDialog.dismiss();
			}
			if (null != mBottomDialog && mBottomDialog.isShowing()) {
				mBottomDialog.dismiss();
			}
			Toast.makeText(this, "未获得安装未知应用权限,应用更新失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Full-width, centred dialog that touching outside cannot close. The download starts at once
	 * on a worker thread, and any exception there becomes FORCED_UPDATE_VERTION_ERROR.
	 */
	private void showForcedUpdataDialog() {
		forcedDialog = new BottomDialog(MainActivity.this, R.layout.forced_upload_err, new int[]{}, ViewGroup.LayoutParams.MATCH_PARENT,
				"center", R.style.forcedUpdateErrDialogTheme);
		forcedDialog.setCanceledOnTouchOutside(false);
		forcedDialog.show();
		// This text view receives the UPDATE_FORCED_PROGRESS updates.
		this.forcedZUpdateProgress = (TextView) forcedDialog.findViewById(R.id.forcedZUpdateProgress);
		new Thread() {
			@Override
			public void run() {
				try {
					downloadAppFile(true);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FORCED_UPDATE_VERTION_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Built during construction on the main thread, so it runs on the main looper; worker threads
	 * touch views only by posting these codes.
	 */
	final private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Optional-download failure: the panel is hidden and progress reset so a retry
				// starts at 0%.
				case UPDATE_VERTION_ERROR:
					Toast.makeText(BaseApplication.getContext(), "版本更新文件下载失败", Toast.LENGTH_LONG).show();
					llUpdate.setVisibility(View.GONE);
					progress = 0;
					break;
				case UPDATE_VERTION_PROGRESS:
					tvProgress.setText(progress + "%");
					break;
				// Closes whichever download UI is open, then hands the finished file to
				// checkIsAndroid to pick an install route.
				case UPDATE_VERTION_COMPLETE:
					Toast.makeText(BaseApplication.getContext(), "下载完成", Toast.LENGTH_LONG).show();
					if (null != forcedDialog && forcedDialog.isShowing()) {
						forcedDialog.dismiss();
					}
					llUpdate.setVisibility(View.GONE);
					progress = 0;
					checkIsAndroid();
					break;
				// Forced-download failure only closes the dialog; the optional window is not
				// offered afterwards.
				case FORCED_UPDATE_VERTION_ERROR:
					Toast.makeText(BaseApplication.getContext(), "FORCED下载失败", Toast.LENGTH_LONG).show();
					if (null != forcedDialog && forcedDialog.isShowing()) {
						forcedDialog.dismiss();
					}
					break;
				case UPDATE_FORCED_PROGRESS:
					forcedZUpdateProgress.setText("下载进度:" + progress + "%");
					break;
				case UPDATE_APP_UP_TO_DATE:
					// Forced path: taken only when the version code was read (0 means the lookup
					// failed) and the server's forcedVersionCode, parsed as an int, is higher than
					// the installed one. On Wi-Fi the download starts at once in a dialog that
					// cannot be dismissed by touching outside; otherwise the ordinary optional
					// window is shown. A missing or non-numeric forcedVersionCode forces nothing.
					if (localVersionCode != 0 && result.forcedVersionCode != null && result.forcedVersionCode.matches("\\d{1,9}")
							&& Integer.parseInt(result.forcedVersionCode) > MainActivity.this.localVersionCode) {
						if (Utils.isWifiConnect()) {
							showForcedUpdataDialog();
						} else {
							tryShowUpdateAppWindow();
						}
					} else {
						tryShowUpdateAppWindow();
					}
					break;
				case UPDATE_PERMISSIONS_ERROR:
					Toast.makeText(BaseApplication.getContext(), "拒绝读写权限,无法下载更新文件", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	/**
	 * showUpdateAppWindow throws if the package lookup fails; that failure is only logged and no
	 * window appears.
	 */
	private void tryShowUpdateAppWindow() {
		try {
			this.showUpdateAppWindow();
		} catch (Exception e) {
			Log.e("掌上国信", "获取版本信息失败", e);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the chat-service flag and removes the receiver registered in onCreate.
		super.onDestroy();
		this.isRunXmppService = false;
		this.unregisterReceiver(this.receiver);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Keeps trying on each focus change while isFirst is true; showingGuardWizard makes only
		// the first attempt do anything.
		if (SharePreferencesUtils.getBoolean(this.getApplicationContext(), "isFirst", true)) {
			this.initWelcomeViewAndAnim();
		}
	}

	private void initWelcomeViewAndAnim() {
		if (this.showingGuardWizard) {
			return;
		}

		this.showingGuardWizard = true;
		// Grows the tip layout vertically from 10% to full height about its centre over 500 ms;
		// width stays unchanged.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		final FrameLayoutWithHole tipLayout = ((FrameLayoutWithHole) findViewById(R.id.rl_tip));
		// The hole sits 10 right of and 30 below the target's coordinates, and the tip image 10
		// left and 200 below; a target at (100, 400) gives a hole at (110, 430) and an image at
		// (90, 600).
		tipLayout.setXY(this.homeFragment.getXY("welcomeView2")[0] + 10, this.homeFragment.getXY("welcomeView2")[1] + 30);
		final ImageView imageView = ((ImageView) findViewById(R.id.welcomeImageView));
		tipLayout.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.VISIBLE);
		imageView.setX(this.homeFragment.getXY("welcomeView2")[0] - 10);
		imageView.setY(this.homeFragment.getXY("welcomeView2")[1] + 200);
		tipLayout.startAnimation(animation);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps step through three targets: welcomeView2 first, then welcomeView4 with
				// image welcome5, then welcomeView1 with image welcome4. The tap after that hides
				// both views and opens the privacy dialog.
				if (index == 3) {
					tipLayout.setXY(homeFragment.getXY("welcomeView4")[0] + 10, homeFragment.getXY("welcomeView4")[1] + 30);
					imageView.setX(homeFragment.getXY("welcomeView4")[0] - 10);
					imageView.setY(homeFragment.getXY("welcomeView4")[1] + 200);
					imageView.setImageDrawable(getDrawable(R.drawable.welcome5));
					tipLayout.invalidate();
					index = 4;
				} else if (index == 4) {
					tipLayout.setXY(homeFragment.getXY("welcomeView1")[0] + 10, homeFragment.getXY("welcomeView1")[1] + 30);
					imageView.setX(homeFragment.getXY("welcomeView1")[0] - 10);
					imageView.setY(homeFragment.getXY("welcomeView1")[1] + 200);
					imageView.setImageDrawable(getDrawable(R.drawable.welcome4));
					tipLayout.invalidate();
					index = 5;
				} else if (index == 5) {
					tipLayout.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					MainActivity.this.showWarrantyNotice();
				}
			}
		});
	}

	/**
	 * 展示免责声明 以及 隐私策略
	 */
	private void showWarrantyNotice(){
		// Not cancelable, so a button must be chosen. Declining finishes the activity with isFirst
		// still true, so the walkthrough runs again next time; agreeing writes false, which lets
		// the next onStart run the update check.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		final WebView wv = new WebView(this);
		wv.loadUrl("http://app.example/privacy-policy.html");
		// Returning true after loading the URL keeps link navigation inside this WebView.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		builder.setView(wv);
		builder.setNeutralButton("不同意", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		builder.setPositiveButton("同意并使用", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
                SharePreferencesUtils.putBoolean(MainActivity.this, "isFirst", false);
			}
		});
		builder.create().show();
	}

	/**
	 * Builds the optional-update popup showing the server version, the installed version name and
	 * the server's explanation text. Confirming starts the optional download.
	 */
	private void showUpdateAppWindow() throws Exception {
		// 加载弹出框的布局
		View updateView = View.inflate(this, R.layout.update_app_detail, null);

		// 初始化控件
		TextView message = (TextView) updateView.findViewById(R.id.tv_popup_update_app_message);
		TextView detail = (TextView) updateView.findViewById(R.id.tv_popup_update_app_detail);
		TextView cancel = (TextView) updateView.findViewById(R.id.tv_popup_update_app_cancel);
		TextView confirm = (TextView) updateView.findViewById(R.id.tv_popup_update_app_confirm);
		// A failed lookup throws out of this method to tryShowUpdateAppWindow before anything is
		// shown.
		final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
		message.setText("最新版本: " + this.result.version + "\n当前版本: " + info.versionName);
		detail.setText(this.result.explain);

		// 创建弹出框
		final PopupWindow updateAppWindow = new PopupWindow(updateView, Utils.getScreenWidth(this) / 5 * 4,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		updateAppWindow.setFocusable(true);
		// A background drawable plus focus lets back presses and outside taps dismiss the popup on
		// older platform versions.
		updateAppWindow.setBackgroundDrawable(new ColorDrawable());
		// Dims the activity to half opacity; the dismiss listener restores full opacity however
		// the popup closes.
		Utils.setBackgroundAlpha(this, 0.5F);
		updateAppWindow.showAtLocation(this.homeView, Gravity.CENTER, 0, 0);
		updateAppWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Utils.setBackgroundAlpha(MainActivity.this, 1.0F);
			}
		});

		// 事件监听
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateAppWindow.dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateAppWindow.dismiss();
				// Shows the in-page progress panel that UPDATE_VERTION_PROGRESS messages update,
				// then downloads off the main thread; an exception posts UPDATE_VERTION_ERROR.
				llUpdate.setVisibility(View.VISIBLE);
				new Thread() {
					@Override
					public void run() {
						try {
							downloadAppFile(false);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(UPDATE_VERTION_ERROR);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * 下载更新安装包
	 */
	private void downloadAppFile(boolean isForced) throws Exception {
		// 判断SD卡是否正常工作
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// isForced only selects which error and progress codes are posted, so the right UI is
			// updated.
			if (isForced) {
				handler.sendEmptyMessage(FORCED_UPDATE_VERTION_ERROR);
			} else {
				handler.sendEmptyMessage(UPDATE_VERTION_ERROR);
			}
			return;
		}
		// 取得SDCard文件路径
		String path = Environment.getExternalStorageDirectory() + "/GXExApp";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		String pathALL = path + "/gxexapp.apk";
		this.apkFile = new File(pathALL);
		URL url = new URL(this.apkDownloadUrl);
		this.connection = (HttpURLConnection) url.openConnection();
		// Five-second connect and read timeouts; a timeout throws out to the calling thread's
		// catch, which posts the matching error code.
		this.connection.setConnectTimeout(5 * 1000);
		this.connection.setReadTimeout(5 * 1000);
		this.connection.connect();

		// 判断响应码是否等于200
		if (this.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			this.inputStream = this.connection.getInputStream();
			// Read as a double so the percentage below is computed in floating point. A missing
			// length (-1) or 0 throws, because percentages need a known total.
			double apk_length = this.connection.getContentLength();
			if (apk_length <= 0) {
				throw new Exception();
			}
			this.fileOutputStream = new FileOutputStream(pathALL);
			double count = 0;
			int temp = 0;
			byte[] bytes = new byte[1024];
			// 循环读取
			while ((temp = this.inputStream.read(bytes)) != -1) {
				fileOutputStream.write(bytes, 0, temp);
				count += temp;
				// With a total of 2,048,000 bytes, after 1,000 reads of 1,024 bytes the count is
				// 1,024,000, giving 50. A message is posted only when the percent rises, so at
				// most about 100 are sent.
				int percent = (int) (100.0 * count / apk_length);
				if (percent > progress) {
					progress = percent;
					if (isForced) {
						this.handler.sendEmptyMessage(UPDATE_FORCED_PROGRESS);
					} else {
						this.handler.sendEmptyMessage(UPDATE_VERTION_PROGRESS);
					}
				}
			}
		} else {
			// Any status other than 200 ends the download with the error code for its flow and
			// writes nothing.
			this.connection.disconnect();
			if (isForced) {
				this.handler.sendEmptyMessage(FORCED_UPDATE_VERTION_ERROR);
			} else {
				this.handler.sendEmptyMessage(UPDATE_VERTION_ERROR);
			}
			return;
		}
		this.handler.sendEmptyMessage(UPDATE_VERTION_COMPLETE);
		this.inputStream.close();
		this.fileOutputStream.close();
		this.connection.disconnect();
	}

	/**
	 * Before Android 7.0 the installer is handed a plain file URI; the package check runs first.
	 */
	private void installApkFor21() {
		if (!this.isApkSignedLikeThisApp(this.apkFile)) {
			this.rejectApkFile();
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + this.apkFile.toString()), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Certification prompt whose two listed view ids send clicks to OnCenterItemClick.
	 */
	private void showDialog() {
		this.mBottomDialog = new BottomDialog(this, R.layout.dialog_to_certifcate,
				new int[]{R.id.toCertifcate, R.id.toCertifcateCloss}, ViewGroup.LayoutParams.MATCH_PARENT, "center");
		this.mBottomDialog.setOnCentItemClickListener(this);
		this.mBottomDialog.show();
	}

	@Override
	public void OnCenterItemClick(BottomDialog dialog, View view) {
		// The certification button opens certification and leaves the dialog open; any other
		// listed id closes it.
		if (view.getId() == R.id.toCertifcate) {
			this.startActivity(new Intent(MainActivity.this, CertificateUserActivity.class));
		} else {
			this.mBottomDialog.dismiss();
		}
	}


	/**
	 * Android 7.0 to 7.1 installs via a content URI directly. Below 7.0 a file URI is used. From
	 * 8.0 the app needs the unknown-sources permission; without it, the per-app settings screen
	 * opens under INSTALL_PACKAGES_REQUESTCODE and onActivityResult resumes from there.
	 */
	private void checkIsAndroid() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			this.installApkFor24();
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				this.installApkFor21();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (MainActivity.this.getPackageManager().canRequestPackageInstalls()) {
					this.installApkFor24();
				} else {
					this.toInstallPermissionSettingIntent();
				}
			}
		}
	}

	/**
	 * 跳转到权限设置界面
	 */
	private void toInstallPermissionSettingIntent() {
		// The package URI opens this app's own entry in the unknown-sources settings.
		Uri packageURI = Uri.parse("package:" + getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		startActivityForResult(intent, INSTALL_PACKAGES_REQUESTCODE);
	}

	private void installApkFor24() {
		if (!this.isApkSignedLikeThisApp(this.apkFile)) {
			this.rejectApkFile();
			return;
		}
		// The authority has to match a FileProvider declared for this app, or getUriForFile
		// throws; the read grant lets the installer open the content URI.
		Uri apkUri = FileProvider.getUriForFile(this, "com.lorlemex.gxexapp.certificateuseractivity.fileprovider", this.apkFile);
		//通过Intent安装APK文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 校验安装包的包名与签名是否与当前应用一致
	 */
	private boolean isApkSignedLikeThisApp(File file) {
		try {
			if (file == null || !file.isFile()) {
				return false;
			}
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)
					|| archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(archive.signatures, own.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes the downloaded file before reporting, so a package that failed the check is not left
	 * on disk.
	 */
	private void rejectApkFile() {
		if (this.apkFile != null) {
			this.apkFile.delete();
		}
		Toast.makeText(this, "安装包校验失败,应用更新失败", Toast.LENGTH_LONG).show();
	}


	/**
	 * Reads a push message and an action code, which defaults to 0 when absent; codes 0 and 1 both
	 * toast the message description, other codes are ignored. A missing message makes
	 * getDescription throw, and the catch swallows it.
	 */
	class MessagePushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				MiPushMessage miPushMessage = (MiPushMessage) intent
						.getSerializableExtra("push_message");
				int what = intent.getIntExtra("push_action", 0);
				if (what == 0) {
					Toast.makeText(context, miPushMessage.getDescription(), Toast.LENGTH_LONG).show();
				} else if (what == 1) {
					Toast.makeText(context, miPushMessage.getDescription(), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fetches app configuration, parses its "xmppConfig" parameter and stores it in the session.
	 * The chat service is started at most once per flag lifetime, and only when the account is
	 * non-empty; otherwise the problem goes to the crash reporter as a caught exception. Failures
	 * are ignored.
	 */
	public void getXmppConfig() {
		RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppConfig.action?verb=GET&target=appConfig",
				null, new DisposeDataListener() {
					@Override
					public void onSuccess(ClientResult clientResult) {
						if (clientResult.isSuccess()) {
							XmppConfig xmppConfig = new Gson().fromJson(clientResult.getParams().get("xmppConfig"), XmppConfig.class);
							SessionManager.getInstance().setXmppConfig(xmppConfig);
							if (!isRunXmppService && SessionManager.getInstance().getXmppConfig() != null) {
								if (!StringUtils.isNullOrEmpty(SessionManager.getInstance().getXmppConfig().account)) {
									Intent xmppMessageService = new Intent();
									xmppMessageService.setAction("Xmpp.action.XmppMessageService");
									xmppMessageService.setPackage(BaseApplication.getContext().getPackageName());
									BaseApplication.getContext().startService(xmppMessageService);
									isRunXmppService = true;
								} else {
									CrashReport.postCatchedException(new Throwable("MainActivityGetXmppConfigSessionManager.getInstance().getXmppConfig().account==null"));
								}
							}else if (SessionManager.getInstance().getXmppConfig() == null){
								CrashReport.postCatchedException(new Throwable("MainActivityGetXmppConfigSessionManager.getInstance().getXmppConfig()==null"));
							}
						}
					}

					@Override
					public void onFailure(ClientResult clientResult) {
					}
				});
	}

	/**
	 * Refreshes the user in the session and shows the badge when the server reports unread
	 * messages. Exceptions are logged as the page having been destroyed, and a failure hides the
	 * badge on the UI thread.
	 */
	private void getUserInfo() {
		GetUserInfo.getUserInfo(new DisposeDataListener() {
			@Override
			public void onSuccess(ClientResult clientResult) {
				try {
					if (clientResult.isSuccess()) {
						UserInfo userInfo = new Gson().fromJson(clientResult.getParams().toString(), UserInfo.class);
						SessionManager.getInstance().userLogin(userInfo.userInfo);
						if (userInfo.unreadMessageCount > 0) {
							mainLayoutCount.setVisibility(View.VISIBLE);
						} else {
							mainLayoutCount.setVisibility(View.GONE);
						}
					} else {
						mainLayoutCount.setVisibility(View.GONE);
					}
				}catch (Exception e){
					LogCat.e("数据异步返回后发现页面被销毁:"+e.getMessage());
				}
			}

			@Override
			public void onFailure(ClientResult clientResult) {
				LogCat.e("getUserInfoErr" + clientResult.toString());
				try{
					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mainLayoutCount.setVisibility(View.GONE);
						}
					});
				}catch (Exception e){

				}

			}
		});
		// Read synchronously from preferences, separately from the network callback above.
		String unreadMessageStr = SharePreferencesUtils.getString(BaseApplication.getContext(), "unreadMessage", null);
		if (!TextUtils.isEmpty(unreadMessageStr)) {
			ArrayList<MyChatMessageEntity> unreadMessages = new Gson().fromJson(unreadMessageStr, new TypeToken<ArrayList<MyChatMessageEntity>>() {
			}.getType());
			if (unreadMessages.size() > 0) {
				// Every iteration overwrites the visibility, so only the last message decides: for
				// [ordinary, greeting] the badge ends up hidden, and for [greeting, ordinary] it
				// is shown.
				for (MyChatMessageEntity chatMessageEntity : unreadMessages) {
					if (chatMessageEntity.greeting){
						this.unreadMessage.setVisibility(View.GONE);
					}else if ("你好，欢迎光临掌上国信!".equals(chatMessageEntity.message)){
						this.unreadMessage.setVisibility(View.GONE);
					}else{
						this.unreadMessage.setVisibility(View.VISIBLE);
					}
				}
			}else{
				this.unreadMessage.setVisibility(View.GONE);
			}
		}else{
			this.unreadMessage.setVisibility(View.GONE);
		}

	}

	/**
	 * Copies the response fields into result and the download URL. Version names are compared only
	 * for inequality, so any differing server name, older or newer, leads on. Without storage
	 * permission, both rationale branches send the same request under code 888; with it,
	 * UPDATE_APP_UP_TO_DATE is posted directly.
	 */
	private void getVersionData() {
		RequestCenter.sendRequestWithGET("http://app.example/app/upload/gxexapp-android-version-info.json", null, new DisposeDataListener() {
			@Override
			public void onSuccess(ClientResult clientResult) {
				if (clientResult.isSuccess()) {
					MainActivity.this.result = new GetVersion();
					MainActivity.this.result.version = clientResult.getParams().get("version");
					MainActivity.this.result.forcedVersionCode = clientResult.getParams().get("forcedVersionCode");
					MainActivity.this.result.download = clientResult.getParams().get("download");
					MainActivity.this.result.explain = clientResult.getParams().get("explain");
					MainActivity.this.result.upgrade = clientResult.getParams().get("upgrade");
					apkDownloadUrl = MainActivity.this.result.download;
					if (!MainActivity.this.result.version.equals(MainActivity.this.localVersionName)) {
						if (ContextCompat.checkSelfPermission(BaseApplication.getContext(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								ActivityCompat.requestPermissions(MainActivity.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES},
										FORCED_WRITE_EXTERNAL_STORAGE);
							} else {
								ActivityCompat.requestPermissions(MainActivity.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES},
										FORCED_WRITE_EXTERNAL_STORAGE);
							}
						} else {
							handler.sendEmptyMessage(UPDATE_APP_UP_TO_DATE);
						}
					}
				}
			}

			@Override
			public void onFailure(ClientResult clientResult) {
				LogCat.e(clientResult.toString());
			}
		});
	}
}
