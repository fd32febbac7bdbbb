package com.tencent.ai.sdk.utils;

import java.util.Random;
import java.util.UUID;

public class GeneMsgId {
	private static String mUUId = null;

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
		// The generator is seeded with the current millisecond, so calls in the same millisecond
		// return the same id. A zero result repeats until the clock moves on.
		while (true) {
			long t = System.currentTimeMillis();
			Random rd = new Random(t);
			retMsgId = rd.nextInt();
			if (retMsgId != 0) {
				break;
			}
		}
		return retMsgId;
	}
	
}
