/*
 * Parses two Java properties files into immutable config holders: TsrConfig with confidence bounds
 * and two domain lists, and GeneralConfig with silence timing, a VAD choice and logging switches.
 * Each parser starts from built-in defaults, overwrites only the keys it recognises and ignores
 * any other key. It returns null after logging when the file can't be read or a value can't be
 * parsed.
 */
package com.tencent.ai.sdk.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class CfgParseHelper {

	public static class TsrConfig {

		public final double maxConfidence;
		public final double minConfidence;
		public final ArrayList<String> preOffUsedDomains;
		public final ArrayList<String> preOnUsedDomains;
		
		public TsrConfig(double maxConfidence, double minConfidence,
				ArrayList<String> preOffUsedDomains,
				ArrayList<String> preOnUsedDomains) {
			super();
			this.maxConfidence = maxConfidence;
			this.minConfidence = minConfidence;
			this.preOffUsedDomains = preOffUsedDomains;
			this.preOnUsedDomains = preOnUsedDomains;
		}
	}
	
	public static class GeneralConfig {

		public final int silentTime;
		public final int silentTimeout;
		public final boolean saveSpeech;
		public final boolean logTimeFormat;
		public final int userLocalVad;
		public final boolean forceLog;
		public final boolean displayLog;
		
		public GeneralConfig(int silentTime, int silentTimeout,
				boolean saveSpeech, boolean logTimeFormat, int userLocalVad,
				boolean forceLog, boolean displayLog) {
			super();
			this.silentTime = silentTime;
			this.silentTimeout = silentTimeout;
			this.saveSpeech = saveSpeech;
			this.logTimeFormat = logTimeFormat;
			this.userLocalVad = userLocalVad;
			this.displayLog = displayLog;
			this.forceLog = forceLog;
		}
	}

	public static TsrConfig parseTsrConfig(String path) {
		Properties prop = new Properties();
		try {
			// These defaults apply when the file lacks a key, e.g. a file holding only
			// maxConfidence=0.9 yields 0.9 and 0.3.
			double max_confidence = 0.7;
			double min_confidence = 0.3;

			ArrayList<String> pre_off_used_domains = new ArrayList<String>();
			ArrayList<String> pre_on_used_domains = new ArrayList<String>();
			prop.load(new BufferedInputStream(new FileInputStream(path)));

			// 获取所有的键值对
			Enumeration<?> names = prop.propertyNames();
			String key = null;
			while (names.hasMoreElements()) {
				key = (String) names.nextElement();
				if ("maxConfidence".equals(key)) {
					max_confidence = Double
							.parseDouble(prop.getProperty(key));
				} else if ("minConfidence".equals(key)) {
					min_confidence = Double
							.parseDouble(prop.getProperty(key));
				} else if ("pre_off_used_domains".equals(key)) {
					// Values are comma-separated lists, so "music,news" adds music and news.
					pre_off_used_domains
							.addAll(parseList(prop.getProperty(key)));
				} else if ("pre_on_used_domains".equals(key)) {
					pre_on_used_domains
							.addAll(parseList(prop.getProperty(key)));
				}
			}

			return new TsrConfig(max_confidence, min_confidence, pre_off_used_domains, pre_on_used_domains);

		} catch (Exception e) {
			AiLog.errorWithThrowable("CFGParseHelper", "loadTsrConfig", e);
		}
		return null;
	}


	public static GeneralConfig parseGeneralConfig(String path) {
		Properties prop = new Properties();
		try {
			int silentTime = 500;
			int silentTimeout = 10000;

			boolean saveSpeech = false;
			boolean logTimeFormat = false;
			boolean forceLog = false;
			boolean displayLog = false;
			int userLocalVad = 0; // 默认使用服务端Vad

			prop.load(new BufferedInputStream(new FileInputStream(path)));

			// 获取所有的键值对
			Enumeration<?> names = prop.propertyNames();
			String key = null;
			while (names.hasMoreElements()) {
				key = (String) names.nextElement();
				if ("saveSpeech".equals(key)) {
					saveSpeech = Boolean.parseBoolean(prop.getProperty(key));
				} else if ("logTimeFomat".equals(key)) {
					logTimeFormat = Boolean.parseBoolean(prop.getProperty(key));
				} else if ("userLocalVad".equals(key)) {
					// The file gives a boolean that is stored as an int: "true" in any letter case
					// gives 1, and anything else gives 0.
					userLocalVad = Boolean.parseBoolean(prop.getProperty(key)) ? 1 : 0;
				} else if ("silentTime".equals(key)) {
					// Integer.parseInt rejects values like "500ms"; the throwable is caught below
					// and the whole config becomes null.
					silentTime = Integer.parseInt(prop.getProperty(key));
				} else if ("silentTimeout".equals(key)) {
					silentTimeout = Integer.parseInt(prop.getProperty(key));
				} else if ("forceLog".equals(key)) {
					forceLog = Boolean.parseBoolean(prop.getProperty(key));
				} else if ("displayLog".equals(key)) {
					displayLog = Boolean.parseBoolean(prop.getProperty(key));
				}
			}

			return new GeneralConfig(silentTime, silentTimeout, saveSpeech, logTimeFormat, userLocalVad, forceLog, displayLog);

		} catch (Throwable e) {
			// Unlike parseTsrConfig, this catches Throwable, and it logs under the same
			// "loadTsrConfig" label.
			AiLog.errorWithThrowable("CFGParseHelper", "loadTsrConfig", e);
		}
		return null;
	}

	// get a list of String value from an item text. between
	// items is seperated by ",".
	private static ArrayList<String> parseList(String itemText) {
		// Empty items are skipped and items are not trimmed: "a,,b" gives [a, b] and "a, b" gives
		// [a, " b"]. A null input throws inside the try and yields an empty list.
		ArrayList<String> ret = new ArrayList<String>();
		try {
			String[] items = itemText.split(",");
			for (int i = 0; i < items.length; i++) {
				String item = items[i];
				if (TextUtils.isEmpty(item)) {
					continue;
				}

				ret.add(item);
			}

		} catch (Exception e) {
			AiLog.errorWithThrowable("CFGParseHelper", "parseList", e);
		}

		return ret;
	}
}
