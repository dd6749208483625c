package onyx.dashboard.utils;

import org.restlet.Request;
import org.restlet.Response;

/**
 * HTTP helpers shared by the dashboard resources.
 */
public class HTTPUtils
{
	/**
	 * Adds the CORS headers that let a page of another origin call the service: the caller's
	 * origin (or any), the methods the resources answer and the headers the caller asked for.
	 */
	public static void addCORSResponseHeaders(Request request, Response response)
	{
		String origin = request.getHeaders().getFirstValue("Origin", true);
		// Echoes the caller's Origin, since browsers refuse the * wildcard when credentials are
		// allowed; without an Origin header it sends *.
		response.getHeaders().add("Access-Control-Allow-Origin", origin == null ? "*" : origin);
		response.getHeaders().add("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
		String requested = request.getHeaders().getFirstValue("Access-Control-Request-Headers", true);
		// Allow-Headers goes out only when the preflight named headers, and then lists exactly
		// those.
		if (requested != null)
			response.getHeaders().add("Access-Control-Allow-Headers", requested);
		response.getHeaders().add("Access-Control-Allow-Credentials", "true");
	}
}
