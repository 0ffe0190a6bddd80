package com.elvinex.attendance.ucheckplusprof_sirip.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

public class BaseFragment extends Fragment {

    protected RequestQueue mRequestQueue;
    protected RetryPolicy mPolicy;
    /**
     * The timeout is in milliseconds: 10000 ms, which is 10 seconds per attempt.
     */
    protected final int SOCKET_TIMEOUT = 10000;

    public BaseFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each fragment instance creates its own request queue in onCreate, so subclasses must
        // call super.onCreate before sending any request. onDestroy stops it.
        mRequestQueue = Volley.newRequestQueue(getContext());
        mPolicy = new DefaultRetryPolicy(
                SOCKET_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 프래그먼트가 없어지면 그 요청 큐의 디스패처 스레드도 멈춘다
        mRequestQueue.stop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
