package format;

import android.content.Context;
import android.content.res.Configuration;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * A size in bytes as text for the user, in the units of the locale ("1.5 MB", short: "2 MB"),
 * through the framework's {@link Formatter}.
 */
public final class FileSizeFormatter {

    /** null: the locale of the context that formats */
    private final Locale locale;

    public FileSizeFormatter(Locale locale) {
        this.locale = locale;
    }

    public FileSizeFormatter() {
        this(null);
    }

    /** The size; shortForm rounds to fewer digits. */
    public String format(Context context, long bytes, boolean shortForm) {
        Context localized = context;
        if (locale != null) {
            final Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            localized = context.createConfigurationContext(configuration);
        }
        return shortForm ? Formatter.formatShortFileSize(localized, bytes) : Formatter.formatFileSize(localized, bytes);
    }

    public String format(Context context, long bytes) {
        return format(context, bytes, false);
    }
}
