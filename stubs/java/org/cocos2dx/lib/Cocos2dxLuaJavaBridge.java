/*
 * Stand-in for the cocos2d-x engine's Java-to-Lua bridge. There is no Lua VM here: each call into
 * Lua is printed and kept in CALLS, in order, where a run or a test can read it.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		return record("call " + luaFunctionId + " " + value);
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		return record("release " + luaFunctionId);
	}

	private static int record(String call) {
		CALLS.add(call);
		System.out.println("Lua <- " + call);
		return 0;
	}
}
