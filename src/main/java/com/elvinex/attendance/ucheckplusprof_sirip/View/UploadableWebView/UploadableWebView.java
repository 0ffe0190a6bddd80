/*
 * A WebView that answers a page's file-input requests by opening a system content picker through a
 * host Activity, then hands the picked URIs back to the page. Clients given through
 * setWebViewClient and setWebChromeClient are only stored. The inner clients installed in init
 * stay registered, forward each callback to the stored client, and report page start, finish,
 * errors, downloads and non-web links to the Listener. The host must call setListener before any
 * file request, forward its onActivityResult here, and call onDestroy at the end, which answers a
 * pending request with null.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.View.UploadableWebView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;

/**
 * 파일 업로드(<input type=file>)를 지원하는 WebView
 * 외부에서 설정한 WebViewClient / WebChromeClient 는 내부 클라이언트가 그대로 전달받아 호출하고,
 * 페이지 이벤트는 Listener 로도 알린다.
 */
public class UploadableWebView extends WebView {

    // 파일 선택 화면 요청 코드 (FragmentActivity 는 16비트 이하 코드만 허용)
    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    /**
     * Used for startActivityForResult. While it is null, file requests are refused and the page
     * gets no picker.
     */
    private Activity mActivity;
    private Listener mListener;
    private WebViewClient mCustomWebViewClient;
    private WebChromeClient mCustomWebChromeClient;
    /**
     * Holds at most one pending page callback. Each path that answers it also sets it back to
     * null, so an answered callback is not used twice.
     */
    private ValueCallback<Uri[]> mFileUploadCallback;

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    public UploadableWebView(Context context) {
        super(context);
        init();
    }

    public UploadableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UploadableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This class's own setWebViewClient only stores a client, so super is needed to register
        // the inner client with WebView; the same holds for the chrome client below.
        super.setWebViewClient(new InnerWebViewClient());
        super.setWebChromeClient(new InnerWebChromeClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (mListener != null) {
                    // guessFileName builds a name from Content-Disposition, the URL path and the
                    // MIME type, so the listener gets a usable file name. Without a listener,
                    // downloads are dropped silently.
                    String suggestedFilename = URLUtil.guessFileName(url, contentDisposition, mimeType);
                    mListener.onDownloadRequested(url, suggestedFilename, mimeType, contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    /**
     * 리스너와 파일 선택 화면을 띄울 Activity 설정
     * 선택 결과는 Activity 의 onActivityResult 에서 이 뷰의 onActivityResult 로 넘겨주어야 한다.
     * @param activity
     * @param listener
     */
    public void setListener(Activity activity, Listener listener) {
        mActivity = activity;
        mListener = listener;
    }

    // 외부 클라이언트는 보관만 하고, 실제 등록은 내부 클라이언트가 유지한다
    @Override
    public void setWebViewClient(WebViewClient client) {
        // super is not called, so the inner client stays the one WebView uses, and this stored
        // client is consulted from inside InnerWebViewClient.
        mCustomWebViewClient = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        mCustomWebChromeClient = client;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no upload pending, are ignored, so the host
        // can route every result here.
        if (requestCode != REQUEST_CODE_FILE_PICKER || mFileUploadCallback == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A multiple selection arrives in ClipData, one URI per item, while a single pick may
            // come only through getData, so ClipData is checked first. For example, three selected
            // files give a three-element array.
            ClipData clipData = data.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                results = new Uri[]{data.getData()};
            }
        }

        // 취소된 경우에도 null 을 넘겨야 페이지가 다음 파일 선택을 할 수 있다
        mFileUploadCallback.onReceiveValue(results);
        // After this, a second result for the same request code finds no callback and returns at
        // the check above.
        mFileUploadCallback = null;
    }

    public void onDestroy() {
        // Answering with null releases the page's waiting file input before the view is torn down.
        if (mFileUploadCallback != null) {
            mFileUploadCallback.onReceiveValue(null);
            mFileUploadCallback = null;
        }
        mActivity = null;
        mListener = null;

        stopLoading();
        // The view is detached from its parent before destroy(), so it is out of the hierarchy
        // when destroyed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    // 페이지 안에서 처리할 수 없는 스킴(tel:, mailto:, intent: 등)인지 확인
    private boolean isExternalUrl(String url) {
        // A string without a scheme gives null here, and it is treated as loadable in the page.
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        return !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("file")
                || scheme.equalsIgnoreCase("about") || scheme.equalsIgnoreCase("data") || scheme.equalsIgnoreCase("javascript")
                || scheme.equalsIgnoreCase("blob"));
    }

    //--------------------------------------------------------------------------------------------------
    // 내부 WebViewClient : 외부 클라이언트에 전달 후 리스너에 알림
    //--------------------------------------------------------------------------------------------------
    private class InnerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 외부 클라이언트가 있으면 그 판단을 그대로 따른다
            if (mCustomWebViewClient != null) {
                // With a custom client set, the external-scheme check and the listener's
                // onExternalPageRequest are skipped entirely.
                return mCustomWebViewClient.shouldOverrideUrlLoading(view, url);
            }
            if (url != null && isExternalUrl(url)) {
                if (mListener != null) {
                    mListener.onExternalPageRequest(url);
                }
                // Returning true stops WebView from loading the URL itself and leaves it to the
                // listener to act on.
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The custom client replaces the default handling, and the listener is told afterwards
            // in both cases; onPageFinished below follows the same order.
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onPageStarted(view, url, favicon);
            } else {
                super.onPageStarted(view, url, favicon);
            }
            if (mListener != null) {
                mListener.onPageStarted(url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onPageFinished(view, url);
            } else {
                super.onPageFinished(view, url);
            }
            if (mListener != null) {
                mListener.onPageFinished(url);
            }
        }

        // API 23 미만
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback reports every error to the listener, while the request-based
            // version below passes on only main-frame errors.
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
            if (mListener != null) {
                mListener.onPageError(errorCode, description, failingUrl);
            }
        }

        // API 23 이상
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onReceivedError(view, request, error);
            }
            // Filtering on the main frame means a failed image or script inside a loaded page is
            // not reported as a page error.
            if (mListener != null && request.isForMainFrame()) {
                mListener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP status errors go only to the custom client or the default handling, because the
            // Listener has no callback for them.
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onReceivedHttpError(view, request, errorResponse);
            } else {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        }
    }

    //--------------------------------------------------------------------------------------------------
    // 내부 WebChromeClient : 파일 선택 처리, 나머지는 외부 클라이언트에 전달
    //--------------------------------------------------------------------------------------------------
    private class InnerWebChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (mCustomWebChromeClient != null) {
                // Window creation is left entirely to the custom client when one exists.
                return mCustomWebChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning false tells WebView the request was not taken, so filePathCallback is not
            // held here.
            if (mActivity == null) {
                ULog.e("파일 선택 화면을 띄울 Activity 가 없습니다.");
                return false;
            }

            // 이전 요청이 남아 있으면 취소로 돌려준다
            if (mFileUploadCallback != null) {
                // WebView waits for each callback to be answered, so a leftover earlier one is
                // answered with null before it is replaced.
                mFileUploadCallback.onReceiveValue(null);
            }
            mFileUploadCallback = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            if (fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }

            try {
                // The system chooser wraps the intent, and the pick returns through the host's
                // onActivityResult with REQUEST_CODE_FILE_PICKER.
                mActivity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE_PICKER);
            } catch (ActivityNotFoundException e) {
                ULog.e("파일 선택 화면 실행 실패 : " + e.getMessage());
                // With no app able to pick files, the request is cancelled at once so the page's
                // file input is not left waiting.
                mFileUploadCallback.onReceiveValue(null);
                mFileUploadCallback = null;
            }
            // true is returned even after a cancel, because the callback has already been answered
            // here.
            return true;
        }
    }
}
