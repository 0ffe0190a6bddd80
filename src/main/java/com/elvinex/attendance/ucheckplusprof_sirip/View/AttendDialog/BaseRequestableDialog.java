/*
 * Dialog base that gives every instance its own Volley request queue and a retry policy built from
 * a 10-second socket timeout. Both are exposed by getters, and dismissing the dialog stops the
 * queue.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.View.AttendDialog;

import android.app.Dialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

public class BaseRequestableDialog extends Dialog {

    /**
     * In milliseconds: the first attempt of a request waits at most 10 seconds.
     */
    protected final int SOCKET_TIMEOUT = 10000;

    protected RequestQueue mRequestQueue;
    protected RetryPolicy mPolicy;

    public BaseRequestableDialog(Context context) {
        super(context);
        // Each dialog instance builds a new queue; dismiss stops it.
        mRequestQueue = Volley.newRequestQueue(getContext());
        // One retry with backoff multiplier 1: DefaultRetryPolicy grows the timeout by timeout
        // times the multiplier, so 10000 plus 10000 gives a 20-second wait for the retry.
        mPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 대화상자가 닫히면 그 요청 큐의 디스패처 스레드도 멈춘다
        mRequestQueue.stop();
    }

    /**
     * Returns the same queue that dismiss stops.
     */
    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public RetryPolicy getRequestPolicy(){
        return mPolicy;
    }
}
