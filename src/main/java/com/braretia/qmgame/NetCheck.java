/*
 * Lua-callable helpers that hop to the cocos2d-x GL thread through the HelloLua activity: one
 * passes "true" or "false" to a Lua callback depending on whether the active network is connected,
 * and the other restarts the game.
 */
package com.braretia.qmgame;

import com.braretia.android.helper.NetworkHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class NetCheck {
	public static void checkNetIsConnect(final int luaCallbackFunction) {
		((HelloLua) HelloLua.getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (NetworkHelper.is_connected_of_active_network(HelloLua
						.getContext()))
					Cocos2dxLuaJavaBridge
							.callLuaFunctionWithString(luaCallbackFunction,
									"true");
				else
					Cocos2dxLuaJavaBridge
							.callLuaFunctionWithString(luaCallbackFunction,
									"false");
				// The handle is released right after its single call, so a Lua caller must pass a
				// fresh function each time.
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}
	
	/**
	 * 重新启动游戏
	 * @param luaCallbackFunction
	 */
	public static void restartGame(final int luaCallbackFunction){
		((HelloLua) HelloLua.getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				((HelloLua) HelloLua.getContext()).restart();
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}
	
}
