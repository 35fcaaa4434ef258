// Stand-in for MCEF/JCEF: no real browser; only the log severity levels the mod reads.
package org.cef;

public class CefSettings {

    public enum LogSeverity {
        LOGSEVERITY_DEFAULT,
        LOGSEVERITY_VERBOSE,
        LOGSEVERITY_INFO,
        LOGSEVERITY_WARNING,
        LOGSEVERITY_ERROR,
        LOGSEVERITY_FATAL,
        LOGSEVERITY_DISABLE
    }
}
