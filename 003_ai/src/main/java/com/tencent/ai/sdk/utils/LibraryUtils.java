/*
 * Loads native libraries, trying a file in the extra-library directory configured in SpeechManager
 * first and the system library path second. Results are 0 for success and 10000 for failure, the
 * same number as ISSErrors.ISS_ERROR_INVALID_CALL.
 */
package com.tencent.ai.sdk.utils;

import android.text.TextUtils;

import com.tencent.ai.sdk.control.SpeechManager;

import java.io.File;

/**
 * AISDK 使用的动态lib 统一检查加载
 */
public class LibraryUtils {
	private static final String TAG = "LibraryUtils";
	/**
	 * 动态加载库，优先从自定义目录加载，失败后走系统库路径
	 * @param str 库名字（不含lib前缀和.so后缀）
	 * @return 成功返回0，失败返回10000
	 */
	public static int loadLibraryCatched(String str) {
		try {
			int mTmpValue = loadLibraryPath(str);
			if (mTmpValue == 0){
				return mTmpValue;
			}else if (TextUtils.isEmpty(str)) {
				return 10000;
			}

			// For a name like "foo", the system path lookup resolves libfoo.so.
			System.loadLibrary(str);
			return 0;
		} catch (UnsatisfiedLinkError e) {
			LogUtils.e(TAG, "LibraryUtils load error="+e.getMessage(), e);
			return 10000;
		} catch (Exception e) {
			LogUtils.e(TAG, "LibraryUtils load error="+e.getMessage(), e);
			return 10000;
		}
	}

	// 优先从自定义目录加载so库
	private static int loadLibraryPath(String libName) {
		try {
			if (!TextUtils.isEmpty(SpeechManager.getInstance().getExtraLib())) {
				// 将library 的 name 转化成 lib + name + .so
				String libPath = SpeechManager.getInstance().getExtraLib() + "/lib" + libName + ".so";
				if (new File(libPath).exists()) {
					System.load(libPath);
					return 0;
				}
			}
		} catch (Exception e) {
		}

		return 10000;
	}
}
