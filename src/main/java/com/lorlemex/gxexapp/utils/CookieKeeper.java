/*
 * Stores OkHttp cookies per host as Gson JSON in shared preferences through one shared instance,
 * and returns them only while the session reports a logged-in user. setContext must run first,
 * because both putCookies and getCookies pass that context to the preference helper.
 */
package com.lorlemex.gxexapp.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.session.SessionManager;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;

public class CookieKeeper {

	private static CookieKeeper instance = new CookieKeeper();
	/**
	 * Captured generic type, so Gson rebuilds a List of Cookie rather than a raw list.
	 */
	private final Type typeOfListCookie = new TypeToken<List<Cookie>>() { }.getType();
	private Context context;

	private CookieKeeper() {
	}

	/**
	 * Preference key per host: host a.b gives cookie.a.b.
	 */
	private String buildKey(String host) {
		return "cookie." + host;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public static CookieKeeper getInstance() {
		return instance;
	}

	public void putCookies(String host, List<Cookie> cookies) {
		String json = new Gson().toJson(cookies);
		SharePreferencesUtils.putString(context, buildKey(host), json);
	}


	public List<Cookie> getCookies(String host) {
		List<Cookie> cookies = Collections.emptyList();
		// When no user is logged in, storage is never read and the empty list is returned.
		if (SessionManager.getInstance().isUserLogon()) {
			try {
				String json = SharePreferencesUtils.getString(context, buildKey(host), "[]");
				cookies = new Gson().fromJson(json, typeOfListCookie);
				// A missing key reads as "[]", and null or empty results are treated like a failed
				// parse, so all of them end as an empty list.
				if (cookies == null || cookies.isEmpty()) {
					throw new Exception("会话已失效");
				}
			} catch (Exception e) {
				cookies = Collections.emptyList();
			}
		}
		return cookies;
	}
}
