/*
 * Keeps the app's session data (web root, XMPP settings and logged-in user) in shared preferences
 * through one eagerly created instance. setContext must run before any getter or setter, because
 * each one passes the stored context to the preferences helper. Objects are stored as JSON strings
 * and rebuilt with Gson on every read, so nothing is cached in memory.
 */
package com.lorlemex.gxexapp.session;

import android.content.Context;

import com.google.gson.Gson;
import com.lorlemex.gxexapp.entity.LogInEntity;
import com.lorlemex.gxexapp.entity.XmppConfig;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;

public class SessionManager {

    public final static String KEY_XMPP_CONFIG = "xmppConfig";
    public final static String KEY_CURRENT_USER = "currentUser";
    public final static String KEY_WEB_ROOT = "webRoot";

    /**
     * The instance is created when the class loads, so getInstance never returns null.
     */
    private static SessionManager instance = new SessionManager();

    /**
     * Return a global instance.
     * @return
     */
    public static SessionManager getInstance() {
        return instance;
    }

    private SessionManager() {
    }

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getWebRoot() {
        // Falls back to a fixed default URL when no root has been saved.
        return SharePreferencesUtils.getString(context, SessionManager.KEY_WEB_ROOT, "http://foo//");
    }

    public void setWebRoot(String webRoot) {
        SharePreferencesUtils.putString(context, SessionManager.KEY_WEB_ROOT, webRoot);
    }

    public void setXmppConfig(XmppConfig xmppConfig) {
        String xmppConfigJson = new Gson().toJson(xmppConfig);
        SharePreferencesUtils.putString(context, KEY_XMPP_CONFIG, xmppConfigJson);
    }

    public XmppConfig getXmppConfig() {
        Gson gson = new Gson();
        String xmppConfigJson = SharePreferencesUtils.getString(context, KEY_XMPP_CONFIG, null);
        // Returns null when no settings have been saved, instead of handing a null string to Gson.
        if(xmppConfigJson == null) return null;
        return gson.fromJson(xmppConfigJson, XmppConfig.class);
    }

    public void userLogin(LogInEntity logInEntity) {
        String logInEntityJson = new Gson().toJson(logInEntity);
        SharePreferencesUtils.putString(context, KEY_CURRENT_USER, logInEntityJson);
    }

    public LogInEntity getCurrentUser() {
        Gson gson = new Gson();
        String logInEntityJson = SharePreferencesUtils.getString(context, KEY_CURRENT_USER, null);
        if(logInEntityJson == null) return null;
        return gson.fromJson(logInEntityJson, LogInEntity.class);
    }

    /**
     * Removes the stored user, so isUserLogon becomes false, and also clears the saved password
     * and several cookie entries.
     */
    public void userLogout() {
        SharePreferencesUtils.deleShare(context, KEY_CURRENT_USER);
        SharePreferencesUtils.deleShare(context, "cookie.app.lorlemex.cn");
        SharePreferencesUtils.deleShare(context, "cookie.192.168.1.103");
        SharePreferencesUtils.deleShare(context, "cookie.192.168.1.193");
        SharePreferencesUtils.deleShare(context, "password");
    }

    /**
     * Login state comes only from whether a user entry can be read back; there is no separate
     * flag.
     */
    public boolean isUserLogon() {
        return getCurrentUser() != null;
    }
}
