/*
 * Shows one web page in a WebView, with a title bar, a back button, an optional button bar and an
 * optional share sheet, all set up from Intent extras. onCreate registers the WX API and calls
 * bindingViews. bindingViews copies the stored cookies for the page's host into the WebView before
 * the first load and installs a client that catches gxapp: links. Those links run through
 * SchemaActionManager; when no user is logged on, they first go through LoginActivity and are
 * replayed in onActivityResult. Share taps build a WX webpage message from the url, titles and a
 * thumbnail of the app logo.
 */
package com.lorlemex.gxexapp.ui.WebViewActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.util.Util;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.JusticeAuctionGoodsEntity;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.Resercation.IWantReservationActivity;
import com.lorlemex.gxexapp.ui.UserCenter.LoginActivity;
import com.lorlemex.gxexapp.utils.BottomDialog;
import com.lorlemex.gxexapp.utils.CookieKeeper;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.SchemaActionManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class WebViewActivity extends BaseActivity implements View.OnClickListener ,BottomDialog.OnCenterItemClickListener{
	private TextView titleTV;
	private ImageView NotarizationWebBack;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * Set to the most recently created activity in onCreate and never cleared here, so it can
	 * point to a finished one.
	 */
	public static WebViewActivity instance=null;
	private LinearLayout IwantToEC,webViewButton;
	private Button notarizationWebViewBt;//公证自助预约
	private ImageView webViewShare;
	private BottomDialog mBottomDialog;
    private boolean isTimeLineCb = true;
	private String url;
	public IWXAPI msgApi;
	private String name,price,id,shareTitle;
    /**
     * Request code that links the LoginActivity launch in handleWebviewLoading to its result in
     * onActivityResult.
     */
    private final int ASK_FOR_LOGIN = 911;
	private JusticeAuctionGoodsEntity justiceAuctionGoodsEntity;
	private String ifCouldBook;
	private int REQUESTCODE = 0x0001;
	private String desc;
	private String remark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		instance = this;
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WX_APP_ID");
		bindingViews();
    }

	private void bindingViews() {
		webViewShare = ((ImageView) findViewById(R.id.webViewShare));
		webViewShare.setOnClickListener(this);
		IwantToEC = ((LinearLayout) findViewById(R.id.IwantToEC));
		IwantToEC.setOnClickListener(this);
		NotarizationWebBack = (ImageView) findViewById(R.id.NotarizationWebBack);
		NotarizationWebBack.setOnClickListener(this);
		webViewButton = (LinearLayout) findViewById(R.id.webViewButton);
		titleTV = (TextView) findViewById(R.id.titleTV);
		notarizationWebViewBt = (Button) findViewById(R.id.notarizationWebViewBt);
		notarizationWebViewBt.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		mWebView = (WebView) findViewById(R.id.mWebView);
		mBottomDialog = new BottomDialog(this,R.layout.share, new int[]{R.id.shareLayoutO,R.id.shareLayoutT,R.id.shareTh,R.id.shareF,R.id.shareText}, ViewGroup.LayoutParams.MATCH_PARENT, "Bottm");
		mBottomDialog.setOnCentItemClickListener(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		mWebView.getSettings().setDisplayZoomControls(false);

		mWebView.setWebChromeClient(new ProgressChromeClient());

		Intent intent = getIntent();
		// name, price and id are only passed on to IWantReservationActivity. name also becomes the
		// share title, unless a JusticeAuctionGoodsEntity extra checked below replaces it.
		if (intent.getStringExtra("name") != null) {
			name = intent.getStringExtra("name");
			shareTitle = name;
		}
		if(intent.getStringExtra("price")!=null){
			price = intent.getStringExtra("price");
		}
		if(intent.getStringExtra("id")!=null){
			id = intent.getStringExtra("id");
		}
		url = intent.getStringExtra("url");
		if(intent.getSerializableExtra("JusticeAuctionGoodsEntity")!=null){
			justiceAuctionGoodsEntity = (JusticeAuctionGoodsEntity) intent.getSerializableExtra("JusticeAuctionGoodsEntity");
			shareTitle = justiceAuctionGoodsEntity.name;
			webViewShare.setVisibility(View.VISIBLE);
		}
		if(intent.getStringExtra("text")!=null){
			webViewShare.setVisibility(View.VISIBLE);
		}
		if(intent.getStringExtra("title")!=null){
			titleTV.setText(intent.getStringExtra("title"));
		}
		// button defaults to true, so a caller must pass false to hide webViewButton, as the
		// complaint progress link does.
		if (intent.getBooleanExtra("button",true)) {
			webViewButton.setVisibility(View.VISIBLE);
		}else {
			webViewButton.setVisibility(View.GONE);
		}
		URL pageUrl = null;
		CookieManager cookieManager = CookieManager.getInstance();
		try {
			pageUrl = new URL(this.url);
			// Cookies are copied before loadUrl so the first request already carries them; each
			// one is rebuilt as a name=value string with its domain and path.
			List<Cookie> cookies = CookieKeeper.getInstance().getCookies(pageUrl.getHost());
			if (cookies.size() > 0) {
				for (int i = 0; i < cookies.size(); i++) {
					Cookie cookie = cookies.get(i);
					String value = cookie.name() +"="+ cookie.value() + ";domain=" + cookie.domain() + ";path=" + cookie.path();
					cookieManager.setCookie(this.url, value);
				}
			} else {
				// When the host has no stored cookies, every WebView cookie is removed, so no
				// earlier session carries over to this page.
				cookieManager.removeAllCookie();
				cookieManager.setCookie(this.url, "");
			}
		} catch (MalformedURLException e) {
			// A malformed url is only logged; the page load below still runs.
			LogCat.e(e.toString());
		}
		cookieManager.setAcceptCookie(true);
		// loadUrl sends these headers only with this first request; pages reached by following
		// links load without them.
		Map<String,String> tabs = new HashMap<>();
		tabs.put("app-license","gxexapp");
		tabs.put("client-type", "android");
		mWebView.loadUrl(this.url,tabs);
		// Both shouldOverrideUrlLoading overloads lead to handleWebviewLoading, so older and newer
		// WebView versions treat gxapp: links the same way.
		mWebView.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleWebviewLoading(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return handleWebviewLoading(view, request.getUrl().toString());
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String mTitle = view.getTitle();
				// When loading finishes, the page's own title replaces the title extra, unless the
				// page has no title.
				if (!TextUtils.isEmpty(mTitle)) {
					titleTV.setText(mTitle);
				}
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

			}

		});
	}

    /**
     * Returns true only for the gxapp scheme, which stops the WebView from loading that link;
     * other schemes load normally. A logged-on user's action runs at once. Otherwise LoginActivity
     * receives the full schema in web.schema, and the action waits for onActivityResult.
     */
    private boolean handleWebviewLoading(WebView view, String schema) {
        boolean isLogin = SessionManager.getInstance().isUserLogon();
        Uri uri = Uri.parse(schema);
        boolean isOurAppScheme = "gxapp".equals(uri.getScheme());
        if (isOurAppScheme) {
            if (!isLogin) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("web.schema", schema);
                startActivityForResult(intent, ASK_FOR_LOGIN);
            } else {
                doAction(uri);
            }
        }
        return isOurAppScheme;
    }

    private void doAction(Uri uri) {
        LogCat.e(uri.toString());
        String action = uri.getHost();
        SchemaActionManager.getInstance().doAction(this, action, uri);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.NotarizationWebBack:
				finish();
			break;
			case R.id.IwantToEC:
				ToEC();
			break;
			case R.id.notarizationWebViewBt:
				// A reservation needs a user who is both logged on and certified; otherwise a
				// toast names the missing step and nothing starts.
				if(SessionManager.getInstance().isUserLogon()){
					if(SessionManager.getInstance().getCurrentUser().isCertifited()){
						Intent intent = new Intent(this , IWantReservationActivity.class);
						intent.putExtra("bizName",name);
						intent.putExtra("price",price);
						intent.putExtra("id",id);
						startActivity(intent);
					}else{
						Toast.makeText(WebViewActivity.this,"请实名认证",Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(WebViewActivity.this,"请登录",Toast.LENGTH_LONG).show();
				}
			break;
			case R.id.webViewShare:
				mBottomDialog.show();
				break;
		}
	}

	/**
	 * Calls SchemaActionManager directly with the consultion action, so unlike gxapp: links in the
	 * page it skips the login check.
	 */
	private void ToEC() {
		Uri uri = Uri.parse("gxapp://consultion?g="+"ToEC?");
		SchemaActionManager.getInstance().doAction(this,"consultion",uri);
	}

	/**
	 * Hides the progress bar at 100% and never shows it again here, so later navigations show no
	 * progress.
	 */
	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	@Override
	public void OnCenterItemClick(BottomDialog dialog, View view) {
		switch (view.getId()){
			// shareLayoutO shares to the timeline scene and shareLayoutT to a chat session; the
			// other three ids fall to default and do nothing.
			case R.id.shareLayoutO:
				share(0);
			break;
			case R.id.shareLayoutT:
				share(1);
			break;
			default:
			break;
		}
	}

	private void share(int flag) {
		// This local API object is used only for the install check; the request itself goes out
		// through msgApi, registered in onCreate.
		final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		wxApi.registerApp("YOUR_WX_APP_ID");
		if (!wxApi.isWXAppInstalled()) {
			LogCat.e("WX分享注册失败,日了狗了");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		// The shared link is the url extra as it was passed in, not any page the user has opened
		// since.
		webpage.webpageUrl = url;
		WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
		mediaMessage.title = shareTitle;
		mediaMessage.description = titleTV.getText().toString();
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		mediaMessage.thumbData = getWXThumb(thumb).toByteArray();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		if(flag == 0){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}else{
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		req.message = mediaMessage;
		// The current time in milliseconds serves as the transaction string that tells this
		// request apart from others.
		req.transaction = String.valueOf(System.currentTimeMillis());
		msgApi.sendReq(req);
	}

	/**
	 * 6 MiB, or 6,291,456 bytes, compared in getWXThumb with the full bitmap's ARGB_8888 size.
	 */
	public static final int IMAGE_LENGTH_LIMIT = 6 * 1024 * 1024;

	/**
	 * Returns the PNG bytes of a 100x100 scaled copy of the bitmap. The quality lowers 90 in
	 * proportion to how far the full bitmap exceeds the limit, with a floor of 75. A 2000x2000
	 * bitmap takes 16,000,000 bytes, which gives 6,291,456/16,000,000*100 = 39, raised to 75.
	 */
	private static ByteArrayOutputStream getWXThumb(Bitmap passBitmap){
		Bitmap bitmap = Bitmap.createScaledBitmap(passBitmap, 100, 100, true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		if (Util.getBitmapByteSize(passBitmap.getWidth(), passBitmap.getHeight(),
				Bitmap.Config.ARGB_8888) > IMAGE_LENGTH_LIMIT) {
			quality = (int) ((float) IMAGE_LENGTH_LIMIT / Util.getBitmapByteSize(passBitmap.getWidth(), passBitmap.getHeight(), Bitmap.Config.ARGB_8888) * 100);
		}
		if(quality < 75){
			quality = 75;
		}
		passBitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
		// The reset discards the full-size output, so only the scaled copy written below is
		// returned.
		baos.reset();
		bitmap.compress(Bitmap.CompressFormat.PNG, 85, baos);
		return baos;
	}

	/**
	 * Only a LOGIN_SUCCESS result for ASK_FOR_LOGIN replays the action, reading the schema back
	 * from the result's web.schema extra; any other result code drops it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case ASK_FOR_LOGIN:
				switch (resultCode){
					case LoginActivity.LOGIN_SUCCESS:
						String schema = data.getStringExtra("web.schema");
						Uri uri = Uri.parse(schema);
						doAction(uri);
					break;
				}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
