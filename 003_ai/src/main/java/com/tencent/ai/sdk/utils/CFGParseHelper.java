/*
 * Reads and writes Java properties files for two groups of settings: recognition confidence bounds
 * with offline and online domain lists, and speech timing, VAD and logging switches for debugging.
 * Each loader starts from hard-coded defaults and overrides only the keys it recognizes. It then
 * wraps the values in a holder with final fields. An exception while opening, loading or parsing
 * makes a loader return null rather than a partly filled or default config. saveTsrConfig reads
 * the existing file before rewriting it, so keys it does not set survive. Domain lists round-trip
 * as comma-joined strings through parseList and listToString.
 */
package com.tencent.ai.sdk.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * AISDK 解析文件帮助类
 *
 */
public class CFGParseHelper {

	private static final String TAG = CFGParseHelper.class.getSimpleName();
	
	/**
	 * Holder for the values loaded from or saved to the tsr file; the two domain lists are stored
	 * as the references passed in, so the holder's fields are final but the list contents can
	 * still change.
	 */
	public static class TsrConfig{
		public final double m_cur_max_confidence;
		public final double m_cur_min_confidence;
		public final ArrayList<String> mOfflineDomian;
		public final ArrayList<String> mOnlineDomian;
		
		public TsrConfig(double m_cur_max_confidence, double m_cur_min_confidence, ArrayList<String> mOfflineDomian,
				ArrayList<String> mOnlineDomian) {
			super();
			this.m_cur_max_confidence = m_cur_max_confidence;
			this.m_cur_min_confidence = m_cur_min_confidence;
			this.mOfflineDomian = mOfflineDomian;
			this.mOnlineDomian = mOnlineDomian;
		}

	}
	
	/**
	 * 解析tsr配置文件，解析后生成tsr数据
	 * @param tsrPath tsr配置文件
	 * @return 返回tsr数据
	 */
	public static TsrConfig loadTsrConfig(String tsrPath) {

		Properties props = new Properties();
		// These defaults apply when the file lacks the key, e.g. a file with only
		// minConfidence=0.2 yields max 0.7 and min 0.2.
		double m_cur_max_confidence = 0.7;// tsr max confidence
		double m_cur_min_confidence = 0.3;// tsr min confidence	
		
		ArrayList<String> mOfflineDomian = new ArrayList<String>();
		ArrayList<String> mOnlineDomian = new ArrayList<String>();
		
		try {
			
			InputStream in = new BufferedInputStream (new FileInputStream(tsrPath));
			props.load(in);///加载属性列表
			Enumeration<?> en = props.propertyNames();///得到所有属性名
			String strKey;

			// Keys other than the four below are skipped, and a properties file holds each key
			// once, so each list is filled from at most one value.
			while(en.hasMoreElements()) {
				strKey=(String) en.nextElement();
				if ("maxConfidence".equals(strKey)) {
					// A malformed number throws NumberFormatException, which the catch below turns
					// into a null result for the whole load.
					m_cur_max_confidence = Double.parseDouble(props.getProperty(strKey)); 
				} else if ("minConfidence".equals(strKey)) {
					m_cur_min_confidence =  Double.parseDouble(props.getProperty(strKey));
				} else if ("pre_off_used_domains".equals(strKey)) {
					mOfflineDomian.addAll(parseList(props.getProperty(strKey)));
				} else if ("pre_on_used_domains".equals(strKey)) {
					mOnlineDomian.addAll(parseList(props.getProperty(strKey)));
				}
			}

			return new TsrConfig(m_cur_max_confidence, m_cur_min_confidence, mOfflineDomian, mOnlineDomian);
		} catch(Exception e)
			{
			}
		// Reached when the file is missing, cannot be read or holds a bad number; callers must
		// check for null.
		return null;
	}
	
	/**
	 * Holder for debug settings; silence times are in milliseconds and the VAD switch is kept as 1
	 * or 0 instead of a boolean.
	 */
	public static class DebugConfig {
		public final int m_SilentTime; // 静音检测时间，单位ms
		public final int m_SilentTimeout;// 静音超时时间，单位ms
		public final boolean m_Save_Speech;
		public final boolean m_LogTime_Fomat;
		public final int m_UserLocalVad; // whether use local vad in rec alg
		public final boolean m_ForceLog;// 强制打印Log日志
		public final boolean m_DisplayLog;// 显示打印Log日志功能
		
		public DebugConfig(int m_SilentTime, int m_SilentTimeout, boolean m_Save_Speech, boolean m_LogTime_Fomat,
				int m_UserLocalVad, boolean m_ForceLog, boolean m_DisplayLog) {
			super();
			this.m_SilentTime = m_SilentTime;
			this.m_SilentTimeout = m_SilentTimeout;
			this.m_Save_Speech = m_Save_Speech;
			this.m_LogTime_Fomat = m_LogTime_Fomat;
			this.m_UserLocalVad = m_UserLocalVad;
			this.m_DisplayLog = m_DisplayLog;
			this.m_ForceLog = m_ForceLog;
		}
		
	}
	
	/**
	 * 解析调试配置文件
	 * @param debugPath 调试配置文件
	 * @return 返回调试配置数据
	 */
	public static DebugConfig loadDebugConfig(String debugPath) {
		Properties props = new Properties();
		// Defaults of 500 ms silence detection and 10000 ms silence timeout are kept unless the
		// file overrides them.
		int m_SilentTime = 500;
		int m_SilentTimeout = 10000;
		boolean m_Save_Speech = false;
		boolean m_LogTime_Fomat = false;
		int m_UserLocalVad = 1; // whether use local vad in rec alg
		boolean m_ForceLog = false;
		boolean m_DisplayLog=false;
		try {
			
			InputStream in = new BufferedInputStream (new FileInputStream(debugPath));
			props.load(in);///加载属性列表
			Enumeration<?> en = props.propertyNames();///得到所有属性名
			String strKey;

			while(en.hasMoreElements()) {
				strKey=(String) en.nextElement();
				if ("saveSpeech".equals(strKey)) {
					// Boolean.parseBoolean is true only for "true" in any letter case, so values
					// such as "1" or "yes" read as false.
					m_Save_Speech = Boolean.parseBoolean(props.getProperty(strKey)); 
				} else if ("logTimeFomat".equals(strKey)) {
					m_LogTime_Fomat =  Boolean.parseBoolean(props.getProperty(strKey));
				} else if ("userLocalVad".equals(strKey)) {
					// The text flag is turned into 1 or 0, e.g. "TRUE" gives 1 and "on" gives 0.
					m_UserLocalVad =  Boolean.parseBoolean(props.getProperty(strKey))? 1: 0 ;
				} else if ("silentTime".equals(strKey)) {
					// A non-integer value throws, and the Throwable catch below then makes the
					// method return null.
					m_SilentTime =  Integer.parseInt(props.getProperty(strKey));
				} else if ("silentTimeout".equals(strKey)) {
					m_SilentTimeout =  Integer.parseInt(props.getProperty(strKey));
				} else if ("forceLog".equals(strKey)) {
					m_ForceLog =  Boolean.parseBoolean(props.getProperty(strKey));
				}else if ("displayLog".equals(strKey)) {
					m_DisplayLog =  Boolean.parseBoolean(props.getProperty(strKey));
				}
			}

			return new DebugConfig(m_SilentTime, m_SilentTimeout, m_Save_Speech, m_LogTime_Fomat, m_UserLocalVad, m_ForceLog,m_DisplayLog);
		} catch(Throwable e)
			{
			}
		return null;
		
	}
	
	/**
	 * Splits on commas and drops empty pieces without trimming, e.g. "a,,b," gives [a, b] and "a,
	 * b" gives [a, " b"]; a null input throws inside the try and gives an empty list.
	 */
	private static ArrayList<String> parseList(String strDomain) {
		ArrayList<String> mlistString = new ArrayList<String>();
		try {
			String[] strlist = strDomain.split(",");
			for (int i = 0; i < strlist.length; i++) {
				if (!TextUtils.isEmpty(strlist[i]))
				mlistString.add(strlist[i]);
			}
		} catch (Exception e) {
		}
		return mlistString;
	}
	
	/**
	 * Joins with commas and no trailing separator, e.g. [a, b, c] gives "a,b,c"; an empty or null
	 * list gives "", and an empty element is lost on reload because parseList drops it.
	 */
	private static String listToString(ArrayList<String> listString) {
		String strString = "";
		try {
			ArrayList<String> nDomainList = new ArrayList<String>(listString);
			for (int i = 0; i < nDomainList.size(); i++) {
				if (i+1 == nDomainList.size()) {
					strString += nDomainList.get(i);
				} else {
					strString += nDomainList.get(i) + ",";
				}
			}
			nDomainList.clear();
		} catch (Exception e) {
		}
		return strString;
	}
	
	/**
	 * 保存tsr配置文件
	 * @param tsrPath tsr配置文件路径
	 * @param tsrConfig tsr数据配置信息
	 */
	public static void saveTsrConfig(String tsrPath, TsrConfig tsrConfig) {
		
		Properties prop = new Properties();
		try {
			// If the file does not exist, FileNotFoundException is caught as an IOException and
			// nothing is written; this method never creates the file.
			InputStream fis = new FileInputStream(tsrPath);
			try {
				// 从输入流中读取属性列表（键和元素对）
				prop.load(fis);
			} finally {
				// The input is closed before the same path is reopened for output, because opening
				// the output stream truncates the file.
				fis.close();
			}
			// 写入属性文件
			OutputStream fos = new FileOutputStream(tsrPath);
			try {
				// String.valueOf writes forms such as "0.7" that Double.parseDouble reads back in
				// loadTsrConfig.
				prop.setProperty("maxConfidence", String.valueOf(tsrConfig.m_cur_max_confidence));
				prop.setProperty("minConfidence", String.valueOf(tsrConfig.m_cur_min_confidence));
				// A null list leaves the loaded value of that key unchanged rather than removing
				// it.
				if (tsrConfig.mOfflineDomian != null) {
					prop.setProperty("pre_off_used_domains", listToString(tsrConfig.mOfflineDomian));
				}
				
				if (tsrConfig.mOnlineDomian != null) {
					prop.setProperty("pre_on_used_domains", listToString(tsrConfig.mOnlineDomian));
				}
				
				prop.store(fos, "saveTsrConfig value");
			} finally {
				fos.close();
			}
		} catch (IOException e) {
		}
	}
	
}
