package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;

import nc.NewsCopier;

/**
 * HTTP(S) download-to-RMS helpers.
 *
 * Handles downloading pages and saving them into a record store. Can download a page
 * using HTTP or HTTPS.
 */
public final class PageFetcher
{
	/**
	 * 0 means no error. -1 means the record store write failed, -2 means another exception while
	 * reading, -3 means an unsupported scheme, -4 means the exception text contains
	 * "WAPIOException", and -10 means opening the connection failed. A positive value is the HTTP
	 * response code.
	 */
	public int errorCode = 0;
	public String errorMessage = "";

	public PageFetcher(){}

	/**
	 * Download a page from the network and write it into a record store.
	 *
	 * @param url The URL source for the download.
	 * @param storeName The name of the record store to write to.
	 * @return true if successful.
	 */
	public final boolean fetch(String url, String storeName)
	{
		boolean result = false;
		
		try
		{
			Integer bearer = new Integer(0);

			//	Add default scheme to URL, then any WAP gateway settings.
			url = withWapGateway(withDefaultScheme(url));

			// The default scheme is added before the gateway parameters, so the parameters follow
			// a complete URL and the scheme prefix is still at the start. Type 3 (ftp), type 0 and
			// an empty string from withDefaultScheme all fall to the default case.
			switch (schemeType(url))
			{
				case 1: result = openHttp(url, storeName, bearer); break;
				case 2: result = openHttps(url, storeName, bearer); break;
				default:
				{
					errorCode = -3;
					setErrorMessage("");
					result = false;
				}
				break;
			}
		}
		catch (Exception e) { result = false; }
	
		return result;
	}
	
	/**
	 * Set the error message to the trimmed text following the first colon char,
	 * or to the whole text when there is no colon.
	 *
	 * @param str The message to set.
	 */
	private void setErrorMessage(String str)
	{
		//	Initialize.
		int i = -1;
		
		// Exception.toString() gives "ClassName: message", so the class name is dropped. For
		// example, "java.io.IOException: timed out" becomes "timed out".
		if ((i = str.indexOf(':')) == -1)
		{
			errorMessage = str;
		}
		else
		{
			errorMessage = str.substring(i + 1);
		}
		
		errorMessage = errorMessage.trim();
	}
	
	
	/**
	 * Get the integer value representing the scheme type in the URL.
	 *
	 * @param url The URL source with the scheme type.
	 * @return The scheme type integer value, or 0 for unknown.
	 */
	private static int schemeType(String url)
	{
		int type = 0;
		
		if (url.startsWith("http:"))
		{
			type = 1;		//	HTTP
		}
		else if (url.startsWith("https:"))
		{
			type = 2;		//	HTTPS
		}
		else if (url.startsWith("ftp:"))
		{
			type = 3;		//	FTP
		}
		
		return type;
	}
	
	/**
	 * Download a page from the network and write it into a record store.
	 *
	 * @param url The URL source for the download.
	 * @param storeName The name of the record store to write to.
	 * @return true if successful.
	 */
	private boolean openHttp(String url, String storeName, Integer bearer)
	{
		boolean result = false;
		HttpConnection connection = null;
		
		try
		{
			// Connector.open picks the connection class by scheme. A cast mismatch throws
			// ClassCastException, which is reported as -10.
			connection = (HttpConnection) Connector.open(url);
			
			// readResponse clears errorCode and errorMessage before it sets its own result.
			result = readResponse(connection, storeName);
		}
		catch (Exception e)
		{
			result = false;
			errorCode = -10;
			setErrorMessage(e.toString());
		}
		finally
		{
			//	Close connection.
			try { if (connection != null) { connection.close(); } } catch (IOException e) { }
		}
		
		return result;
	}

	/**
	 * Download a page from the network over HTTPS and write it into a record store.
	 *
	 * @param url The URL source for the download.
	 * @param storeName The name of the record store to write to.
	 * @return true if successful.
	 */
	private boolean openHttps(String url, String storeName, Integer bearer)
	{
		boolean result = false;
		HttpsConnection connection = null;
		
		try
		{
			// HttpsConnection extends HttpConnection, so the same readResponse handles both
			// schemes.
			connection = (HttpsConnection) Connector.open(url);
			
			result = readResponse(connection, storeName);
		}
		catch (Exception e)
		{
			result = false;
			errorCode = -10;
			setErrorMessage(e.toString());
		}
		finally
		{
			//	Close connection.
			try { if (connection != null) { connection.close(); } } catch (IOException e) { }
		}
		
		return result;
	}
	
	/**
	 * Read the page from the URL source and write it into the record store.
	 *
	 * @param connection The URL HttpConnection source.
	 * @param storeName The name of the record store to write to.
	 * @return true if successful.
	 */
	private boolean readResponse(HttpConnection connection, String storeName)
	{
		boolean result = true;
		InputStream input = null;

		try
		{
			//	Initialize members.
			errorCode = 0;
			// The error fields are cleared per request. Paths that fail before reaching this point
			// set their own code instead.
			errorMessage = "";
			
			//	Check for null.
			if (connection == null) { return false; }

			//	Set User Agent property.
			connection.setRequestProperty("User-Agent", "NewsCopier/1.1");
			
			//	Get response.
			int rc = connection.getResponseCode();
			// Only HTTP_OK writes to the store. 301 and 302 set errorCode but leave the result
			// true, so a true result alone does not prove a page was stored.
			if (rc == HttpConnection.HTTP_OK)
			{
			    //	Iterators, index, and buffer holder.
			    int position = 0;
			    byte[] buffer;

			    //	Build stream buffer.
			    ByteArrayOutputStream content = new ByteArrayOutputStream();
			    
			    //	Get data from connection.
				input = connection.openInputStream();
				
				//	Set the initial buffer size.
				long length = connection.getLength();
				// getLength() is -1 when the length is unknown, so the buffer stays at 10240
				// bytes. A 2000-byte page gets a 2000-byte buffer.
				int chunk = 10240;
				if (length > 0 && length < chunk) { chunk = (int) length; }

				//	Set buffer size.
				buffer = new byte[chunk];
				
				//	Read from stream.
				while (true)
				{
					// read() may fill only part of the buffer, so only the first chunk bytes are
					// appended. The whole body is held in memory and decoded at once before the
					// write, so no character is split between two reads.
					if ((chunk = input.read(buffer)) == -1) { break;}
					content.write(buffer, 0, chunk);
				}

				//	Write content to record store.
				if (!RecordStoreUtil.writeChunked(storeName, new String(content.toByteArray())))
				{
					errorCode = -1;
					result = false;
				}
			}
			else if (rc == HttpConnection.HTTP_NOT_FOUND)
			{
				errorCode = rc;
				result = false;
			}
			else if (rc == HttpConnection.HTTP_MOVED_PERM || rc == HttpConnection.HTTP_MOVED_TEMP)
			{
				//	Redirects keep a successful result.
				errorCode = rc;
			}
			else
			{
				errorCode = rc;
				result = false;
			}
		}
		catch (Exception e)
		{
			result = false;
			// The exception is told apart by the name in its toString() text.
			if (e.toString().indexOf("WAPIOException") != -1)
			{
				errorCode = -4;
				setErrorMessage(e.toString());
			}
			else
			{
				errorCode = -2;
				setErrorMessage(e.toString());
			}
		}
		finally
		{
			//	Free input stream.
			try { if (input != null) { input.close(); } } catch (IOException ei) { }
		}
		
		return result;
	}
	
	/**
	 * Append gateway IP, Port, and APN where available.
	 *
	 * @param str The source content.
	 */
	private static String withWapGateway(String str)
	{
		String result = str;
		
		if (NewsCopier.store.connectionType == 1)
		{
			if (NewsCopier.store.wapGatewayIp.length() > 0)
			{
				result += ";WapGatewayIP=";
				result += NewsCopier.store.wapGatewayIp;
			}
			if (NewsCopier.store.wapGatewayPort.length() > 0)
			{
				result += ";WapGatewayPort=";
				result += NewsCopier.store.wapGatewayPort;
			}
			if (NewsCopier.store.wapGatewayApn.length() > 0)
			{
				result += ";WapGatewayAPN=";
				result += NewsCopier.store.wapGatewayApn;
			}
		}
		
		return result;
	}
	
	/**
	 * Adds default scheme if one is missing in the URL.
	 *
	 * @param str The source content.
	 */
	private String withDefaultScheme(String str)
	{
		String result = "";
		
		try
		{
			//	No scheme.
			if (schemeType(str) == 0)
			{
				if (str.indexOf("://") == -1)
				{
					result = "http://" + str;
				}
			}
			else
			{
				result = str;
			}
		}
		catch (Exception e) { result = ""; }
		
		return result;
	}
}
