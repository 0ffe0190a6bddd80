package com.elvinex.attendance.ucheckplusprof_sirip.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusprof_sirip.R;

/**
 * 모든 화면의 부모 액티비티.
 * 툴바 + 프래그먼트 컨테이너 레이아웃을 띄우고, 화면마다 Volley 요청 큐를 하나씩 만든다.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    protected RequestQueue mRequestQueue;
    protected RetryPolicy mPolicy;

    /**
     * 요청 타임아웃 (밀리초) - 10초
     */
    private static final int SOCKET_TIMEOUT = 10000;

    private Toolbar mToolbar;
    private OnToolBarClickListener mOnToolBarClickListener;

    /**
     * 툴바 홈(뒤로) 버튼 클릭 리스너
     */
    public interface OnToolBarClickListener {
        void onClickHomeBtn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 하위 화면이 super.onCreate 직후 getSupportActionBar()를 쓰므로 여기서 툴바까지 붙인다.
        setContentView(R.layout.base_fragment_activity);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        //  홈 버튼은 기본적으로 숨긴다.
        setNavigationItemVisibility(View.GONE);

        mRequestQueue = Volley.newRequestQueue(this);
        mPolicy = new DefaultRetryPolicy(
                SOCKET_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 화면이 없어지면 그 요청 큐의 디스패처 스레드도 멈춘다
        mRequestQueue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && mOnToolBarClickListener != null) {
            mOnToolBarClickListener.onClickHomeBtn();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Context getContext() {
        return this;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public RetryPolicy getRequestPolicy() {
        return mPolicy;
    }

    /**
     * 컨테이너의 프래그먼트를 교체한다.
     */
    public void setContentFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    public void setToolBarVisibility(int visibility) {
        mToolbar.setVisibility(visibility);
    }

    /**
     * 툴바의 홈(뒤로) 버튼 표시 여부
     */
    public void setNavigationItemVisibility(int visibility) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visibility == View.VISIBLE);
        }
    }

    public void setOnToolBarClickListener(OnToolBarClickListener listener) {
        mOnToolBarClickListener = listener;
    }

    /**
     * 키보드 숨기기
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
