/*
 * Builds a framed web panel over an activity's content by adding four views, each centred on the
 * screen and sized as a multiple of integer scale factors taken from the display. Views added
 * later draw above earlier ones, so the order is two backing images, then an inner image, then the
 * web view itself. The views are held only in locals, and nothing here removes them again.
 */
package com.braretia.qmgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class QMWebView {
	private static Context s_context = null;

	public void set_context(Context ctx) {
		s_context = ctx;
	}

	@SuppressWarnings("deprecation")
	public void Build(Context context) {
		Display d = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		// Integer scale against an 800x480 design size, at least 1. A 1920x1080 display gives xid 2
		// and yid 2 (1080/480 truncates), so the frame below is 1160x740.
		int xid = Math.max(1, d.getWidth() / 800);
		int yid = Math.max(1, d.getHeight() / 480);

		Drawable dr3 = ((Activity) context).getResources().getDrawable(
				R.drawable.ui_webview_inback1);
		ImageView iv3 = new ImageView(context);
		iv3.setBackgroundDrawable(dr3);
		iv3.setScaleType(ScaleType.CENTER);
		FrameLayout.LayoutParams fl3 = new FrameLayout.LayoutParams(xid* 580, yid * 370);
		fl3.gravity = Gravity.CENTER;
		((Activity) context).addContentView(iv3, fl3);
		
		Drawable dr = ((Activity) context).getResources().getDrawable(
				R.drawable.ui_webview_back);
		ImageView iv = new ImageView(context);
		iv.setBackgroundDrawable(dr);
		iv.setScaleType(ScaleType.CENTER);
		// Added after iv3 and larger (600x400 units against 580x370), so it sits over the first
		// image and extends past it on every side.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(xid * 600, yid * 400);
		fl.gravity = Gravity.CENTER;
		((Activity) context).addContentView(iv, fl);

		Drawable dr4 = ((Activity) context).getResources().getDrawable(
				R.drawable.ui_webview_inback2);
		ImageView iv4 = new ImageView(context);
		iv4.setBackgroundDrawable(dr4);
		iv4.setScaleType(ScaleType.CENTER);
		// The display-sized values passed here are replaced on the next two lines, so only 560x242
		// units take effect.
		FrameLayout.LayoutParams fl4 = new FrameLayout.LayoutParams(d.getWidth(), d.getHeight());
		fl4.gravity = Gravity.CENTER;
		fl4.width = xid * 560;
		fl4.height = yid * 242;
		((Activity) context).addContentView(iv4, fl4);
		 

		WebView webView = new WebView(context);
		if (null != webView) {
			webView.setBackgroundColor(0);// 背景色
			webView.getSettings().setJavaScriptEnabled(true); // 打开JS
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setAppCacheEnabled(false);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
			webView.loadUrl("http://192.168.10.200");
			// Links without "tel:" are loaded into this same view; a "tel:" link is consumed by
			// returning true, and nothing is opened.
			webView
					.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							// tel: 链接不在页面内打开
							if(url.indexOf("tel:") < 0)
								view.loadUrl(url);
							return true;
						}
					});
			FrameLayout.LayoutParams flayout = new FrameLayout.LayoutParams(d.getWidth(), d.getHeight());
			flayout.gravity = Gravity.CENTER;
			// Slightly smaller than the inner image (556x240 against 560x242 units), so with
			// xid=yid=2 the page is 1112x480 inside a 1120x484 frame.
			flayout.width = xid * 556;
			flayout.height = yid * 240;
			((Activity) context).addContentView(webView,flayout);
		}
	}
}
