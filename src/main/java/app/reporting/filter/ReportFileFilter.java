/*
 * Filename filter with two shared instances: mode 0 defers to one CrashlyticsReportPersistence
 * check, and any other mode defers to a second one.
 */
package app.reporting.filter;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

public final class ReportFileFilter implements FilenameFilter {
    public static final ReportFileFilter REPORT_FILTER = new ReportFileFilter(0);

    public static final ReportFileFilter SESSION_FILTER = new ReportFileFilter(1);
    public final int mode;

    public ReportFileFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File file, String str) {
        // Any mode other than 0 takes the second check, not only mode 1.
        switch (this.mode) {
            case 0:
                return CrashlyticsReportPersistence.b(file, str);
            default:
                return CrashlyticsReportPersistence.d(file, str);
        }
    }
}
