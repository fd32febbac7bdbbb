package com.tencent.ai.sdk.utils;

import java.util.Random;
import java.util.UUID;

public class GeneMsgId {
	private static String mUUId = null;
	private static final Random sRandom = new Random();

	/**
	 * 生成Session ID 使用UUID
	 * @return Session ID
	 */
	public static String GetMsgId() {
		// Each call makes a new random UUID and overwrites the stored one.
		mUUId = UUID.randomUUID().toString();
		return mUUId;
	}

	/**
	 * 发送数据包时，业务层定义的msgId，只要不重复即可，建议使用随机数
	 * @return 生成的消息id
	 */
	public static int GetSendMsgId() {
		int retMsgId;
		// One shared generator is used, so calls in the same millisecond do not repeat an id. A
		// zero result is drawn again.
		while (true) {
			retMsgId = sRandom.nextInt();
			if (retMsgId != 0) {
				break;
			}
		}
		return retMsgId;
	}
	
}
