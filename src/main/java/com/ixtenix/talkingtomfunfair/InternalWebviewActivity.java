/*
 * Shows the EULA page bundled in the app's assets in a WebView with JavaScript enabled; a click on
 * the image button closes the activity.
 */
package com.ixtenix.talkingtomfunfair;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class InternalWebviewActivity extends Activity {
  private static String TAG = "InternalWebviewActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main);
    WebView myWebView = findViewById(R.id.myWebView);
    if (myWebView == null) {
      Log.d(TAG, "");
    }
    WebSettings webSettings = myWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    String url = "file:///android_asset/eula.htm";
    myWebView.loadUrl(url);
  }

  /**
   * It is public, returns void and takes one View, which is the signature Android needs for a
   * click handler named in an XML layout.
   */
  public void onImageButtonClick(View view) {
    Log.d(TAG, "onImageButtonClick: test image button click");
    finish();
  }
}
