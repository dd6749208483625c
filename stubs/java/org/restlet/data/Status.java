// Stand-in for the Restlet 2 library, which no registry serves: a small replacement of the surface
// the dashboard calls, serving HTTP on the JDK's com.sun.net.httpserver. Written from the callers.
package org.restlet.data;

/** An HTTP status. */
public final class Status
{
    public static final Status SUCCESS_OK = new Status(200, "OK");
    public static final Status SUCCESS_ACCEPTED = new Status(202, "Accepted");
    public static final Status SUCCESS_NO_CONTENT = new Status(204, "No Content");
    public static final Status CLIENT_ERROR_BAD_REQUEST = new Status(400, "Bad Request");
    public static final Status CLIENT_ERROR_PAYMENT_REQUIRED = new Status(402, "Payment Required");
    public static final Status CLIENT_ERROR_NOT_FOUND = new Status(404, "Not Found");
    public static final Status CLIENT_ERROR_METHOD_NOT_ALLOWED = new Status(405, "Method Not Allowed");
    public static final Status CLIENT_ERROR_NOT_ACCEPTABLE = new Status(406, "Not Acceptable");
    public static final Status CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE = new Status(415, "Unsupported Media Type");
    public static final Status SERVER_ERROR_INTERNAL = new Status(500, "Internal Server Error");

    private final int code;
    private final String reason;

    private Status(int code, String reason)
    {
        this.code = code;
        this.reason = reason;
    }

    public int getCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        return reason + " (" + code + ")";
    }
}
