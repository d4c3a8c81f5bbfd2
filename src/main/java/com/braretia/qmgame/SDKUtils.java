/*
 * Static entry points for Lua scripts that post their work onto the UI thread of the HelloLua
 * activity stored by setContext. setContext must run before any other call, since every method
 * casts that field. The exit call shows a confirmation dialog and reports the player's choice to a
 * Lua callback on the GL thread. Role creation only logs the server, role id and name.
 */
package com.braretia.qmgame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SDKUtils {

	/**
	 * Shared by every method; it must hold a HelloLua instance, or the casts fail.
	 */
	static Context m_context;

	/**
	 * 设置当前的activity context
	 * 
	 * @param context
	 */
	public static void setContext(Context context) {
		m_context = context;
	}

	public static void u9TimeInit(final int luaCallbackFunction) {
		((HelloLua) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}

	public static void u9TimeSetCallBack(final int luaCallbackFunction) {
		((HelloLua) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	public static void u9TimeLogin(final int luaCallbackFunction) {
		((HelloLua) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	public static void u9TimeUserCenter() {
		((HelloLua) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}
	
	
	
	public static void u9TimePay( final String payValue1,
			final String payValue2,
			final String payValue3,
			final String payValue4,
			final String payValue5,
			final String payValue6,
			final String payValue7,
			final String payValue8,
			final String payValue9,
			final String payValue10 )
	{
		((HelloLua) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}
	
	public static void u9TimeCreateRole(final String payValue1,	// 服务器分区ID
			final String payValue2,
			final String payValue3,  // 角色ID
			final String payValue4,  // 角色昵称
			final String payValue5
			){
		((HelloLua) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("创建角色 serverID："+payValue1+"，角色ID："+payValue3+"，角色名："+payValue4);
			}
		});
	}
	
	/*
	 * 弹出退出确认框，在 GL 线程以 json 形式回调 lua：
	 * callBackType 为 "6"，callBackResult 为 "ok" 或 "cancel"
	 */
	public static void u9TimeExitGame(final int luaCallbackFunction){

		((HelloLua) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(HelloLua.getContext());
			    	builder.setMessage("确认退出游戏？"); 
			    	builder.setTitle("提示");   
			    	// With cancelling disabled, the dialog closes only through one of the two
			    	// buttons, and each button calls back and releases the handle, so the Lua
			    	// function is invoked once.
			    	builder.setCancelable(false);
			    	// One JSON object is shared by both buttons: it starts with the type key here,
			    	// and the clicked button adds the result key before it is sent.
			    	final JSonUntils untils = new JSonUntils();
			    	untils.addJsonKeyValue("callBackType", "6");
			    	builder.setPositiveButton("确认",  
			 		new DialogInterface.OnClickListener() {  
			     			@Override
						public void onClick(DialogInterface dialog,int which) {  
			         				untils.addJsonKeyValue("callBackResult", "ok");
			     					((HelloLua) m_context).runOnGLThread(new Runnable() {
						
										@Override
										public void run() {
											// Lua must be called on the GL thread, so the click
											// handler, which runs on the UI thread, posts this
											// work there.
											Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,untils.getJsonString());
											Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
										}
											 
									});
			     			} 
			    	}); 
			    	builder.setNegativeButton("取消",  
				 		new DialogInterface.OnClickListener() {  
			     			@Override
							public void onClick(DialogInterface dialog,int which) {  
			         				untils.addJsonKeyValue("callBackResult", "cancel");
			     					((HelloLua) m_context).runOnGLThread(new Runnable() {
						
										@Override
										public void run() {
											Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,untils.getJsonString());
											// After this release the handle is dead, so the same
											// Lua function cannot be reused for a second dialog.
											Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
										}
											 
									});
			     			} 
			    	}); 
			    	builder.create().show(); 
			}
		});
	}
}
