/*
 * Shows the splash layout and routes 500 ms later from a handler message. The handler sets the web
 * root, then sends a logged-on user whose userIdentity is 1 to ThirdPartyHomeActivity, a first
 * launch to GuideActivity, and anyone else to MainActivity, finishing this activity each time. A
 * bottom dialog callback can instead set the web root from tapped text and open MainActivity.
 */
package com.lorlemex.gxexapp.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.ThirdParty.ThirdPartyHomeActivity;
import com.lorlemex.gxexapp.utils.BottomDialog;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;

public class SplashActivity extends BaseActivity implements BottomDialog.OnCenterItemClickListener {
    private BottomDialog mBottomDialog;

    private final int ToMainActivity = 666;
    private int WRITE_EXTERNAL_STORAGE = 777;
    private int UPDATE_VERTION_ERROR = 444;

    /**
     * Routing runs only while this flag is true, and it must match together with the message code.
     */
    private boolean IsToMainActivity = true;
    private ImageView splasIV;

    /**
     * Finishing here removes the splash from the back stack, so pressing Back in MainActivity does
     * not return to it.
     */
    private void startMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        bandingViews();
    }

    /**
     * A Handler built with no Looper binds to the thread that creates the activity, the main
     * thread, so routing and startActivity run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == ToMainActivity && IsToMainActivity) {

                SessionManager.getInstance().setWebRoot( "http://app.webroot.example/");

                if (SessionManager.getInstance().isUserLogon() &&
                        SessionManager.getInstance().getCurrentUser().userIdentity == 1) {
                    Intent intent = new Intent(SplashActivity.this, ThirdPartyHomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // isFirst reads the isFirst preference and defaults to true when the key is
                    // absent, so a fresh install shows the guide.
                    if (isFirst()) {
                        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        startMainActivity();
                    }
                }
            }
        }
    };

    private void bandingViews() {

        handler.sendEmptyMessageDelayed(ToMainActivity, 500);

    }

    @Override
    public void OnCenterItemClick(BottomDialog dialog, View view) {
        if (view.getId() == R.id.tv_close) {
            mBottomDialog.dismiss();
        } else {
            // Any other clicked view is cast to TextView and its text is used as the web root; a
            // view of another type would throw ClassCastException.
            TextView tv = (TextView) view;
            SessionManager.getInstance().setWebRoot(tv.getText().toString());
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            mBottomDialog.dismiss();
            finish();
        }
    }

    /**
     * 判断是否是第一次开启应用
     */
    private boolean isFirst() {
        if (SharePreferencesUtils.getBoolean(SplashActivity.this, "isFirst", true)) {
            return true;
        } else {
            return false;
        }
    }
}
