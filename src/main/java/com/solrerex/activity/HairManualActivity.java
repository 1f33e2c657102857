/*
 * Shows a bundled HTML user manual in a WebView under a titled app bar with a back button.
 * initView sets the title, enables JavaScript, zoom gestures without on-screen controls, and
 * wide-viewport overview layout, then loads the asset page. A WebChromeClient drives the progress
 * bar until loading completes, and a plain WebViewClient keeps navigation inside this WebView.
 */
package com.solrerex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrerex.R;
import com.solrerex.helper.JDhelper;

public class HairManualActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "---";
    private LinearLayout app_bar_title_back;
    private TextView app_bar_title_tv;
    WebView web_view;
    ProgressBar progressBar;
    /**
     * Points into the APK's assets folder, so the manual loads with no network.
     */
    private String url="file:///android_asset/hairmanual.html";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hairmanual_activity);
        initView();
    }

    private void initView(){
        web_view = (WebView) findViewById(R.id.hair_manual_webview);
        progressBar =(ProgressBar)findViewById(R.id.progressBar);
        app_bar_title_back = (LinearLayout) findViewById(R.id.app_bar_title_back);
        app_bar_title_back.setOnClickListener(this);
        app_bar_title_tv = (TextView) findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(JDhelper.getStringRes(this,R.string.hair_usermanual));
            // Zoom is allowed by gesture while setDisplayZoomControls(false) hides the buttons.
            WebSettings setting = web_view.getSettings();
            setting.setJavaScriptEnabled(true);
            // 设置缓存
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 设置可以自动调整缩放
            setting.setBuiltInZoomControls(true);
            //设置是否支持缩放
            setting.setSupportZoom(true);
            //隐藏缩放控件
            setting.setDisplayZoomControls(false);
            //自适应屏幕
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Wide viewport with overview mode lays the page out at its own viewport width and
            // zooms out to fit the screen.
            setting.setUseWideViewPort(true);
            setting.setLoadWithOverviewMode(true);
            //加载辅助Android WebView性能的WebChromeClient类（处理JavaScript的对话框、网站图标、网站标题、加载进度等）
            web_view.setWebChromeClient(new WebChromeClient() {
                //設置網頁加載的進度條
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // 更新进度条
                    if (newProgress != 100) {
                        // Below 100 the bar tracks progress; at 100 it is set to GONE and nothing
                        // here makes it visible again on later loads.
                        progressBar.setProgress(newProgress);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }


                }
            });
            // 加载一个网页
            web_view.loadUrl(url);
        // 覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
        web_view.setWebViewClient(new WebViewClient());

    }

    @Override
    public void onClick(View v) {
        // The back button in the app bar is the only view with this listener.
        switch (v.getId()){
            case R.id.app_bar_title_back:
                finish();
                break;
        }
    }
}
