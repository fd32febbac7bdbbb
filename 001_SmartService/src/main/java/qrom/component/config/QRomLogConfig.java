/*
 * Fixes the logging settings for the base config: always keeps logs in both memory and file, under
 * a constant package name.
 */
package qrom.component.config;

import qrom.component.log.QRomLogBaseConfig;

/**
 * 配置文件
 * 记录日志存储路径所用的包名
 */
public class QRomLogConfig extends QRomLogBaseConfig {

    /**
     *
     * @return 0 关闭，1 只存入内存中，2 只存入文件，3 存入内存和文件
     */
    @Override
    public int getLogMode() {
        return 3;
    }

    public String getPackageName(){
        return "com.tencent.ai.dobby";
    }
}
