package onyx.mediadownloader.media.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads data from a server over HTTP.
 */
class ServletConnection
{
	private final AbstractReaderFilter	filter;

	public ServletConnection(AbstractReaderFilter filter)
	{
		this.filter = filter;
	}

	/**
	 * Downloads a file chunk by chunk.
	 * 
	 * @param urlString URL of the file to download.
	 * @throws IOException if there is an error reading the data from the
	 *            server.
	 */
	public void download(String urlString) throws IOException
	{
		// Spaces become '+', the query-string form of a space, so the URL can be built.
		urlString = urlString.replace(" ", "+");
		final URL url = new URL(urlString);
		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		connection.connect();
		final InputStream responseStream = connection.getInputStream();
		// Any status other than 200 writes nothing to the filter and returns normally.
		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			final byte[] bytes = new byte[4096];
			int read = -1;
			// A read of 0 ends the loop as well as end of stream.
			while ((read = responseStream.read(bytes)) > 0)
			{
				// The progress count is updated before each chunk is written.
				filter.incrementPartsRead(read);
				filter.write(bytes, read);
			}
		}
		connection.disconnect();
		responseStream.close();
	}
}
