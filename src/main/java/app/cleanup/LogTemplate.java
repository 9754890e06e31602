/*
 * Names the three kinds of cleanup log that LogFactory can build.
 */
package app.cleanup;

public enum LogTemplate {
    LessThanSCCLogFileTemplate,
    NoDataDeletedLogFileTemplate,
    MoreThanSRACLogFileTemplate
}
