/*
 * Shows one web page at a time inside a frame on the HelloLua activity, placed and sized from an
 * 800x480 design space. Static Lua-facing methods hop to the UI thread and forward to the
 * activity's m_webHelper instance. That instance builds the WebView in a cached runnable, tracks
 * whether a page is open, and tears it down through a Handler message. Init must run first: it
 * sets the shared static context that every method casts and attaches the frame the page lives in.
 */
package com.braretia.qmgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

@SuppressLint("HandlerLeak")
public class WebHelper {
	/**
	 * Static, so a context set through any instance's Init or set_context is seen by all instances
	 * and by the static entry points.
	 */
	private static Context s_context = null;
	Handler WebHandler = null;
	WebView m_webView = null;
	FrameLayout m_webLayout = null;
	LinearLayout m_topLayout = null;
	/**
	 * Set as soon as an open is requested, before the UI-thread runnable builds the view, and
	 * cleared only by deleteWebView; while it is true, further opens are ignored.
	 */
	boolean m_bOpen = false;

	int screenWidth = 0;
	int screenHeight = 0;

	public static void openWebviewEx(final int x, final int y,final int width, final int height, final String szUrl) {
		((HelloLua) s_context).runOnUiThread(new Runnable() {
			public void run() {
				((HelloLua) s_context).m_webHelper.openWebview( x, y, width, height, szUrl );
			}
		});
	}

	public static void removeWebViewEx() {
		((HelloLua) s_context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((HelloLua) s_context).m_webHelper.removeWebView();								
			}
		});
	}
	
	public static void setWebShow(){
		((HelloLua) s_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(((HelloLua) s_context).m_webHelper.getWebView() != null){
					System.out.println("--------------------setWebShow---------------------");
					((HelloLua) s_context).m_webHelper.getWebView().setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	public void GoBack(){
		if( m_webView != null)
		{
			m_webView.goBack();
		}
	}

	public void Init(Context ctx) {
		s_context = ctx;
		//1.先初始化根Layout (FrameLayout针对它做处理)
		m_webLayout = new FrameLayout(s_context);
		// Fixed 800x480 centred size; openWebview later replaces these params with scaled ones
		// positioned from the top left.
		FrameLayout.LayoutParams fl2 = 
							new FrameLayout.LayoutParams(800, 480, Gravity.CENTER);
		((Activity)s_context).addContentView( m_webLayout, fl2);
	}

	public boolean IsWebShow() {
		return m_bOpen;
	}

	public boolean canGoBack() {
		if( m_webView == null) return false;
		return m_webView.canGoBack();
	}

	/**
	 * Does nothing unless a view is open. Otherwise it detaches the views, destroys the WebView
	 * and clears both references; the frame from Init stays attached for the next open.
	 */
	public void deleteWebView() {
		if (m_bOpen == false) {
			return;
		}
		//2.设置WebView 隐藏/删除操作
		m_bOpen = false;
		if(m_webLayout != null)
			m_webLayout.removeView(m_topLayout);
		
		if(m_topLayout != null)
		{
			m_topLayout.destroyDrawingCache();
			m_topLayout.removeView(m_webView);
		}
		if (m_webView != null)
		{
			m_webView.destroy();
		}
		
		m_webView = null;
		m_topLayout = null;
		
		((HelloLua) s_context).requestFocus();
	}
	
	public WebView getWebView()
	{
		return m_webView;
	}

	public void openWebview(final int x, final int y, final int width, final int height, final String szUrl) {
		if (m_bOpen == true) return;
		if( s_context == null ) return;
		m_bOpen = true;
		//1.求出屏幕的宽高
		WindowManager wm = (WindowManager) s_context.getSystemService( Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		System.out.println(" ================= x=" + x + " y=" + y);
		System.out.println(" ================= screenWidth=" + screenWidth + " screenHeight=" + screenHeight);
		// The runnable is built once and captures the arguments of the call that built it. It is
		// rebuilt only after removeWebView sets it to null, so new arguments take effect only on
		// the first open after a remove.
		if( m_openWebRunnable == null )
		{
			m_openWebRunnable = new Runnable() {
				@SuppressLint("SetJavaScriptEnabled")
				public void run() {
					//3.web view层的实例化
					m_webView = new WebView(s_context);
					//4.web view设置
					m_webView.setBackgroundColor(0);// 背景色

					m_webView.getSettings().setJavaScriptEnabled(true); // 打开JS
					m_webView.getSettings().setSupportZoom(false);
					m_webView.getSettings().setBuiltInZoomControls(false);
					m_webView.getSettings().setAppCacheEnabled(false);
					m_webView.getSettings().setLoadWithOverviewMode(true);
					m_webView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE ); // 不使用缓存

					m_webView.loadUrl(szUrl);
					m_webView.setWebViewClient( new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading( WebView view, String url )
						{
							if (url.indexOf("tel:") < 0)
								view.loadUrl(url);
							return true;
						}
					});
					
					//关闭长按复制
					m_webView.setOnLongClickListener(new View.OnLongClickListener() { 

				        @Override 
				        public boolean onLongClick(View v) { 
				            return true; 
				        } 
				    });
					//5.LinearLayout设置
					m_topLayout = new LinearLayout(s_context);
					m_topLayout.setOrientation(LinearLayout.VERTICAL);
					m_topLayout.addView(m_webView);
					
					//6.PRIVATE_FRAME实例化
					if (m_webLayout == null)
						m_webLayout = new FrameLayout(s_context);
					m_webLayout.addView(m_topLayout);
					//7.layoutParams设置
					float rx = screenWidth / 800.0f;
					float ry = screenHeight / 480.0f;
					// One uniform scale keeps the page's aspect ratio: a 1920x1080 screen gives rx
					// 2.4 and ry 2.25, so bs is 2.25 and a 400x200 request becomes 900x450 pixels.
					float bs = (rx < ry) ? rx : ry;
					float aw = width * bs;
					float ah = height * bs;
					// Top-left gravity makes the margins an offset from the parent's top-left
					// corner.
					FrameLayout.LayoutParams layoutParams = new 
																	FrameLayout.LayoutParams((int)aw, (int)ah, Gravity.TOP | Gravity.LEFT);
					int [] location = new int [2];
					((HelloLua)s_context).getGLSurfaceView().getLocationOnScreen( location);
					System.out.println("---------------------------- location " + location[0] + "  " + location[1]);
					System.out.println("---------------------------- " + ((HelloLua)s_context).getGLSurfaceView().getWidth() + "  "+ ((HelloLua)s_context).getGLSurfaceView().getHeight());
					System.out.println("---------------------------- " + bs );
					
					// 以 800x480 为设计尺寸换算出屏幕上的边距
					layoutParams.setMargins(
							(int)((float) x * screenWidth / 800.0f),
							(int)((float) y * screenHeight / 480.0f),
							0, 0);
					// Unlike the size, the margins above scale each axis separately: on 1920x1080,
					// x 100 and y 40 give margins of 240 and 90 pixels.
					m_webLayout.setLayoutParams(layoutParams);
					
					//8.Handler消息处理
			        WebHandler = new Handler()
			        {
			            @Override
			            public void handleMessage(Message msg) {
			                if( msg.what == 0)
			                {
			                	deleteWebView();
			                }
			            }
		        	};
				}
			};
		}
		((HelloLua) s_context).runOnUiThread( m_openWebRunnable);
		
	}
	Runnable m_openWebRunnable = null;

	/**
	 * Does nothing until the first open has run on the UI thread, because the Handler exists only
	 * from then on; later calls queue deleteWebView, which itself returns early when nothing is
	 * open.
	 */
	public void removeWebView() {
		//构造消息
		if( WebHandler != null ) 
		{
			m_openWebRunnable = null;
			WebHandler.sendEmptyMessage( 0);
		}
	}	
	
	public void set_context(Context s_context) {
		WebHelper.s_context = s_context;
	}
}
