/*
 * Stand-in for the maker's log settings base (qrom.component.log.QRomLogBaseConfig), written for this
 * build from its one subclass, qrom.component.config.QRomLogConfig.
 */
package qrom.component.log;

public abstract class QRomLogBaseConfig {

    /** 0 off, 1 memory only, 2 file only, 3 memory and file. */
    public abstract int getLogMode();

    /** The package name that the log path is made from. */
    public abstract String getPackageName();
}
