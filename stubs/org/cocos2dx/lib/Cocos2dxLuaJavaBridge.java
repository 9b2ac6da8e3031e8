/*
 * Stand-in for the Lua side of the Cocos2d-x Lua-Java bridge: there are no Lua scripts
 * here, so each value that Lua receives is printed, one line each with the function,
 * and kept in RECEIVED.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	public static final List<String> RECEIVED = new ArrayList<>();

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		return receive("function " + luaFunctionId, value);
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		return receive(luaFunctionName, value);
	}

	private static int receive(String function, String value) {
		String line = "Lua " + function + " <- " + value;
		System.out.println(line);
		RECEIVED.add(line);
		return 0;
	}
}
