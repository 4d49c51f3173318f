package com.talralin.revotrack.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the server's UTC time text, such as "2026-03-01T08:30:15.250Z", into local display text.
 * Text that does not parse is returned as it is.
 */
public class DateUtil {

    private static final String SERVER_FORMAT = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'";

    public static String getFormatedDateTime(String serverDateTime) {
        return format(serverDateTime, "dd-MM-yyyy HH:mm:ss.SSS");
    }

    public static String getFormatedDateTimeNoMs(String serverDateTime) {
        return format(serverDateTime, "dd-MM-yyyy HH:mm:ss");
    }

    private static String format(String serverDateTime, String displayFormat) {
        if (serverDateTime == null) return null;
        SimpleDateFormat server = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat(displayFormat, Locale.US).format(server.parse(serverDateTime));
        } catch (ParseException e) {
            return serverDateTime;
        }
    }
}
