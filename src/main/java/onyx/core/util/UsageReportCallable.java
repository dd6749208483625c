/*
 * Sends one usage report as an HTTP GET: call builds a query string from the license serial,
 * application name, version and either the locale or the report's properties, appends it to a
 * configurable base path, and maps the response code to a Result. Exceptions from building the
 * query or connecting propagate and surface through the Future returned by UsageReport.submit.
 */
package onyx.core.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

class UsageReportCallable implements Callable<UsageReport.Result>
{
	final UsageReport report;

	public UsageReportCallable(UsageReport report)
	{
		this.report = report;
	}

	public UsageReport.Result call() throws Exception
	{
		if(!UsageReport.enabled)
			return UsageReport.Result.DISABLED;

        Customizer customizer = Customizer.getInstance();
		String path = customizer.getString("usage_reporter_path");

		// With no configured usage_reporter_path the built-in base is used; it already ends in a
		// question mark, so the query is appended directly.
		if (path == null)
			path = "http://usage.vendor.example/v2/index.php?";

		String string = path + buildReport();
		URL url = new URL(string);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();

		// Reading the response code is what actually sends the request.
		if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			return UsageReport.Result.SUCCESS;
		else
			return UsageReport.Result.FAILURE;
	}

	private String buildReport() throws Exception
	{
		String serial = OnyxSecurityManager.getProvider().getLicenseSerial();
		String version = OnyxApp.getVersionNumber();
        Customizer customizer = Customizer.getInstance();
		String appName = customizer.getString("application_name");
		Locale locale = OnyxApp.getRunningLocale();
		String report = "";
		report += String.format("key=%s", URLEncoder.encode(serial,
		                                                    "UTF-8"));

		// Only a report without properties carries the product language.
		if (this.report.properties == null)
		{
			report += String.format(
				"&productlanguage=%s&productname=%s"
				+ "&productversion=%s",
				URLEncoder.encode(locale.toString(),
				    "UTF-8"),
				URLEncoder.encode(appName,
				    "UTF-8"),
				URLEncoder.encode(version,
				                  "UTF-8"));
		}

		// An empty non-null map adds nothing, so the query holds only the key parameter. Otherwise
		// each entry is URL-encoded and appended in map iteration order, e.g. printer=A B adds
		// &printer=A+B after productname and productversion.
		if(this.report.properties != null && this.report.properties.size() > 0)
		{
			report += String.format("&productname=%s"
				 + "&productversion=%s",
				 URLEncoder.encode(appName,
				                   "UTF-8"),
				 URLEncoder.encode(version,
				                   "UTF-8"));

			StringBuilder sb = new StringBuilder();
			Set<Map.Entry<String,String>> entries = this.report.properties.entrySet();

			for(Map.Entry<String,String> entry : entries)
			{
				String key = entry.getKey();
				String value = entry.getValue();
				sb.append("&");
				sb.append(URLEncoder.encode(key, "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(value, "UTF-8"));
			}

			report += sb.toString();
		}

		return report;
	}
}
