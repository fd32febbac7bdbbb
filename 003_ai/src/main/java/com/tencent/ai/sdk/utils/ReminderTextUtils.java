/*
 * Supplies a randomly chosen canned reply for chat requests that cannot be answered. parseJson
 * unwraps JSON that was embedded as an escaped string inside other JSON.
 */
package com.tencent.ai.sdk.utils;

import android.text.TextUtils;

import java.util.Random;

public class ReminderTextUtils {
	private static String[] ChatSceneCannotSupport ={"这问题有点复杂，我不太理解你的意思","这可能超出我的能力范围","这超出了我的能力范围","这真是一个有趣的问题","你问了一个好问题","我还在学习中，以后再告诉你"
	,"这个问题有点深奥，我现在没法回答你","这个问题对我有点难，我现在没法回答你","你把我问住了","我要再看看书才能回答你","我要问问老师才能告诉你","我还没办法做这些事","我还没做好回答这个问题的准备"
	,"你说的我不太明白","可以问点简单的吗，我没有太聪明","不要老问我不会的问题","这个问题的答案可能只有天知道"};
	
	public static String getChatSceneCannotSupport() {
		return getDataEntity(ChatSceneCannotSupport);
	}

	/**
	 * A null array gives null and a single entry is returned without drawing; an empty array would
	 * reach nextInt(0), which throws IllegalArgumentException.
	 */
	private static String getDataEntity(String[] datastr) {
		String retStr = null;
		if (datastr == null) {
			return retStr;
		}

		if (datastr.length == 1) {
			retStr = datastr[0];
		} else {
			int randomData = getRandomData(datastr.length);
			retStr = datastr[randomData];
		}

		return retStr;
	}
	
	private static int getRandomData(int dataRange) {
		Random random = new Random();
		// 以当前毫秒时间戳作为随机数种子
		random.setSeed(System.currentTimeMillis());
		return random.nextInt(dataRange);
	}
	
	/**
	 * Trace for {"a":"{\"b\":1}"}: unescaping quotes gives {"a":"{"b":1}"}, dropping the quote
	 * before { gives {"a":{"b":1}"}, and dropping the quote after } gives {"a":{"b":1}}; null or
	 * empty input is returned unchanged.
	 */
	public static String parseJson(String jsonText) {
		if (!TextUtils.isEmpty(jsonText)) {
			jsonText = jsonText.replaceAll("\\\\\"", "\"");
			jsonText = jsonText.replaceAll("\"\\{", "{");
			jsonText = jsonText.replaceAll("\\}\"", "}");
		}
		return jsonText;
	}
}
