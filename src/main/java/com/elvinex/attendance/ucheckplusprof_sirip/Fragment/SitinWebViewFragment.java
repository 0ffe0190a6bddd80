package com.elvinex.attendance.ucheckplusprof_sirip.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.View.UploadableWebView.UploadableWebView;

import java.net.URLDecoder;
import java.util.TimerTask;

public class SitinWebViewFragment extends BaseFragment implements UploadableWebView.Listener {
    private UploadableWebView mWebView;
    private RelativeLayout mLoadingRL;
    /**
     * Set only by the two-argument constructor, so a fragment built with the no-argument
     * constructor keeps the default false and never runs loginWeb from onPageFinished.
     */
    private boolean mIsAutoLogin;
    private final String UCHECK_SCHEME_PATTERN = "ucheck://";
    private String mUrl;
    /**
     * Taken from the first non-empty URL passed to loadWebUrl and never reset, so later loads on
     * other hosts do not change which host isLoginPage accepts.
     */
    private String mLoginHost;
    /**
     * Set to true each time loginWeb runs and never set back to false in this class.
     */
    public boolean mIsSendLogin;

    /**
     * Each call to parseSchemeUrl triggers at most one of these callbacks.
     */
    public interface OnSitinWebViewListener {
        public void onLoadWebPage(String nextPage);

        public void onSchemeError(String message);

        public void onOpenAppPage(String nextPage);

        public void onControlSession(String order);
    }

    private OnSitinWebViewListener mListener;

    public void setOnSitinWebViewListener(OnSitinWebViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Leaves mUrl null, so bindEvent loads nothing and the page stays empty until loadWebUrl is
     * called.
     */
    public SitinWebViewFragment() {

    }

    /**
     * The URL is not loaded here; bindEvent loads it during onCreateView, once the WebView exists.
     */
    public SitinWebViewFragment(String url, boolean isAutoLogin) {
        mUrl = url;
        mIsAutoLogin = isAutoLogin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_fragment, null);
        bindEvent(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // mWebView is assigned only in bindEvent, so these forwarding calls depend on onCreateView
        // having run first.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, whatever its request code, and the web view decides which
        // ones it handles.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    //--------------------------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------------------------
    private void bindEvent(View view) {
        this.mWebView = view.findViewById(R.id.fragment_webview);
        this.mLoadingRL = view.findViewById(R.id.loadingScreenRL);
        this.mWebView.setListener(getActivity(), this); // results are forwarded in onActivityResult
        this.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript must be on for the setUserLoginToken and setHistoryBack calls made by
        // loginWeb and dispatchHistoryBack.
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setBuiltInZoomControls(false);
        this.mWebView.getSettings().setSupportMultipleWindows(true); // open in new page
        this.mWebView.getSettings().setAllowContentAccess(true);
        this.mWebView.getSettings().setLoadWithOverviewMode(true);
        this.mWebView.getSettings().setDomStorageEnabled(true);
        this.mWebView.getSettings().setUseWideViewPort(true);
        this.mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.mWebView.getSettings().setSupportMultipleWindows(true);
        // Every top-level navigation now goes through parseSchemeUrl, which decides whether the
        // WebView loads it.
        this.mWebView.setWebViewClient(new SchemeCustomWebViewClient());
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new WebView is added as a child of the calling view and returned through the
                // transport in resultMsg; sendToTarget completes the window creation.
                WebView newWebView = new WebView(getContext());
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                // Each URL the pop-up tries to open goes to an external activity, and returning
                // true stops the pop-up from loading it.
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String webUrl) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(webUrl));
                        startActivity(intent);
                        return true;
                    }
                });
                return true;
            }
        });

        // Loads the constructor URL only after the WebView and overlay have been found and set up.
        if(!TextUtils.isEmpty(mUrl))
            loadWebUrl(mUrl);
    }

    //--------------------------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------------------------
    public void loadWebUrl(String url) {
        ULog.i("웹뷰 요청 url : " + url);
        // The cache, including disk files, is cleared before every call, even when url turns out
        // to be empty and nothing is loaded.
        this.mWebView.clearCache(true);
        if(!TextUtils.isEmpty(url)) {
            // Only the first non-empty URL sets the login host.
            if (mLoginHost == null) {
                mLoginHost = Uri.parse(url).getHost();
            }
            if (url.contains("?")) {
                this.mWebView.loadUrl(url + "&from=app");
            } else {
                this.mWebView.loadUrl(url + "?from=app");
            }
        }
    }



    //--------------------------------------------------------------------------------------------------
    // WebView Scheme Custom Client
    //--------------------------------------------------------------------------------------------------
    private class SchemeCustomWebViewClient extends WebViewClient {
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            ULog.e("webview http error : " + errorResponse.toString());
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL; returning false lets it load
            // the URL as usual.
            return parseSchemeUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            ULog.e("webview error : " + error.toString());
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the loading overlay after each finished page, not only the first.
            mLoadingRL.setVisibility(View.GONE);
            // This runs for every finished navigation, so the token is sent again each time a page
            // on the login host finishes while auto-login is on.
            if (mIsAutoLogin && isLoginPage(url)) {
                loginWeb();
            }
        }
    }

    private boolean isLoginPage(String url) {
        if (TextUtils.isEmpty(url) || mLoginHost == null) {
            return false;
        }
        return mLoginHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Returns true when the URL was handled here, either by an external intent or by a scheme
     * command, and false when the WebView should load it.
     */
    private boolean parseSchemeUrl(String url) {
        ULog.i("스킴 URL 파싱 개시");
        String schemeUrl = "";
        String command = null;
        String pageType = null;
        String siteUrl = null;
        String pageTargetUrl = null;
        String actionType = null;
        String payLoad = null;
        String order = null;

        if (this.mListener == null) {
            ULog.i("리스너가 등록되어있지 않습니다.");
            return false;
        } else {
            if(TextUtils.isEmpty(url) || !url.startsWith(UCHECK_SCHEME_PATTERN)) {
                ULog.i("일반 url 수신");
                // 웹 주소는 웹뷰가 그대로 열고, 그 밖의 주소(tel:, mailto: 등)만 바깥 앱에 맡긴다.
                if (URLUtil.isNetworkUrl(url)) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                ULog.i("스킴 url 수신 : " + url);

            }
            // The remaining text holds the command and, after the first "?", its query.
            schemeUrl = url.substring(UCHECK_SCHEME_PATTERN.length(), url.length());
            
            if(schemeUrl.contains("?")){
                // The split limit of 2 cuts only at the first "?":
                // "requestPage?pageType=web&nextPage=x" gives the command "requestPage" and the
                // payload "pageType=web&nextPage=x". A bare "session" leaves payLoad null.
                command = schemeUrl.split("\\?", 2)[0];
                payLoad = schemeUrl.split("\\?", 2)[1];
            } else {
                command = schemeUrl;
            }

            if(!TextUtils.isEmpty(command)) {
                // ucheck://requestPage?pageType=web&nextPage="http%3A%2F%2F
                if(command.equalsIgnoreCase("requestPage")) {
                    if(!TextUtils.isEmpty(payLoad)) {
                        // Parameters are read by parsing the full URL again with Uri, and
                        // getQueryParameter returns them already percent-decoded.
                        pageType = Uri.parse(url).getQueryParameter("pageType");
                        siteUrl = Uri.parse(url).getQueryParameter("nextPage");
                        if(!TextUtils.isEmpty(pageType) && !TextUtils.isEmpty(siteUrl)) {
                            // "web" goes to onLoadWebPage and "app" goes to onOpenAppPage, both
                            // matched without regard to case; any other type is reported through
                            // onSchemeError.
                            if (pageType.equalsIgnoreCase("web")) {
                                try {
                                    pageTargetUrl = URLDecoder.decode(siteUrl, "utf-8");
                                } catch (Exception e) {
                                    ULog.e("수신 URL 디코딩 실패 : " + pageTargetUrl);
                                }
                                this.mListener.onLoadWebPage(siteUrl);
                            } else if (pageType.equalsIgnoreCase("app")) {
                                this.mListener.onOpenAppPage(siteUrl);
                            } else {
                                this.mListener.onSchemeError("알 수 없는 오픈 타겟 코드 수신 : " + pageType);
                            }
                        } else {
                            this.mListener.onSchemeError("페이지 타겟 타입 또는 파라메터 정보 코드가 없습니다.");
                        }
                    } else {
                        this.mListener.onSchemeError("페이지 이동 파라메터값이 없습니다.");
                    }
                } else if(command.equalsIgnoreCase("session")) {
                    // Unlike the other commands, the payload is not checked first; without a
                    // query, order is null and onSchemeError is called.
                    order = Uri.parse(url).getQueryParameter("order");
                    if(!TextUtils.isEmpty(order)) {
                        this.mListener.onControlSession(order);
                    } else {
                        this.mListener.onSchemeError("스킴 제어 파라메터가 없습니다.");
                    }

                } else if(command.equalsIgnoreCase("requestAction")) {
                    // ucheck://requestAction?actionType=call&param=<전화번호>
                    if(!TextUtils.isEmpty(payLoad)) {
                        // payLoad is reused to hold the decoded "param" value; the check above
                        // only confirmed that the raw query was not empty.
                        actionType = Uri.parse(url).getQueryParameter("actionType");
                        payLoad = Uri.parse(url).getQueryParameter("param");

                        if(!TextUtils.isEmpty(actionType)) {
                            if(actionType.equalsIgnoreCase("call")) {
                                try {
                                    String phoneNumber;
                                    if(!TextUtils.isEmpty(payLoad)) {
                                        // Trims spaces and removes dashes, so " 02-123-4567 "
                                        // becomes "021234567". A value that still has other
                                        // characters, such as "+", fails isDigitsOnly and is
                                        // dropped with no log entry.
                                        phoneNumber = payLoad.trim().replace("-","");
                                        if(TextUtils.isDigitsOnly(phoneNumber)) {
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in, but does not place the call.
                                            Intent intent = new Intent(Intent.ACTION_DIAL);
                                            intent.setData(Uri.parse("tel:" + phoneNumber));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                        }
                                    } else {
                                        ULog.e("전화번호 파라메터가 없습니다.");
                                    }
                                } catch (Exception e) {
                                    ULog.e("폰 번호 표준화 실패 : " + payLoad);
                                }
                            } else {
                                // An unknown action type is only logged; the listener is not told.
                                ULog.e("알 수 없는 requestAction 발생 : " + actionType);
                            }
                        } else {
                            this.mListener.onSchemeError("액션 타입 정보가 없습니다.");
                        }
                    } else {
                        this.mListener.onSchemeError("페이지 이동 파라메터값이 없습니다.");
                    }
                }
            } else {
                this.mListener.onSchemeError("스킴 명령 코드가 없습니다.");
            }
        }
        return true;
    }

    /**
     * These UploadableWebView.Listener methods have empty bodies, so the events have no effect in
     * this fragment.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    /**
     * new Handler() binds to the looper of the calling thread, and the TimerTask is posted only as
     * a Runnable, so the script runs on that thread's next message pass. The token is placed
     * inside single quotes in the script text.
     */
    public void loginWeb() {
        mIsSendLogin = true;
        Handler handler = new Handler();
        handler.post(new TimerTask() {
            @Override
            public void run() {
                ULog.e("로그인 자바스크립트 호출 : javascript:setUserLoginToken(...)");
                // Android 4.4 미만에서는 evaluateJavascript 를 지원하지 않으므로 loadUrl 로 분기
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:setUserLoginToken('" + CurrentUserData.getInstance().getToken() + "')");
                } else {
                    // Passing null as the callback throws away any value the script returns.
                    mWebView.evaluateJavascript("javascript:setUserLoginToken('" + CurrentUserData.getInstance().getToken() + "')", null);
                }
            }
        });
    }

    /**
     * Asks the page to go back by calling its setHistoryBack function. The call is posted through
     * a new Handler on the calling thread, in the same way as loginWeb.
     */
    public void dispatchHistoryBack() {
        Handler handler = new Handler();
        handler.post(new TimerTask() {
            @Override
            public void run() {
                // Android 4.4 미만에서는 evaluateJavascript 를 지원하지 않으므로 loadUrl 로 분기
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:setHistoryBack()");
                } else {
                    mWebView.evaluateJavascript("javascript:setHistoryBack()", null);
                }
            }
        });
    }
}
