/*
 * Sends a directions request as one blocking HTTP GET on whatever thread runs it, then either
 * hands the response body to the request or reports a failure. The constructor only stores the
 * request. run flattens request.params into name/value pairs, appends them to directionServiceUrl
 * as a query string, connects with three-minute timeouts and reads the whole body. A 200 response
 * goes to request.onSuccess, which parses it. Any other status or any exception is logged and, when
 * request.errorCallback is set, passed to MapUtils.notifyError with STATUS_UNKNOWN_ERROR and a
 * message chosen by the kind of failure.
 */
package app.layout;

import com.solvavo.android.KonyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

final class HttpGetTask implements Runnable 
{
  private MapUtils.DirectionsRequest  request;
	/**
	 * Constructs the runnable that sends the given request as an HTTP GET.
	 * @param request the request to send
	 */
	HttpGetTask(MapUtils.DirectionsRequest request)
	{
		this.request = request;
	}
	
	@Override
	public final void run()
	{
		HttpURLConnection con = null;
		InputStream is = null;
		
		try
		{
			// The iterator is raw, so keys and values are turned into text below. A null key or
			// null value throws NullPointerException, which reaches the generic Exception catch
			// and is reported as Unknown Error.
			Iterator iter = request.params.entrySet().iterator();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			while(iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				String key = entry.getKey().toString();
				String value;
				Object val = entry.getValue();
				if(val instanceof String)
				{
					value = (String)val;
				}
				else if(val instanceof StringBuffer)
				{
					StringBuffer buf = (StringBuffer) val;
					value = new String(buf);
				}
				else
				{
					value = val.toString();
				}
			    params.add(new BasicNameValuePair(key, value));
			}
			
			//build the complete end url with params
			StringBuffer urlSb = new StringBuffer(request.directionServiceUrl);
			
			// With no params the base URL is used unchanged. Otherwise each pair is appended as
			// name=value& in the map's iteration order, with the text exactly as given, so {a=1,
			// b=2} gives base?a=1&b=2&.
			if(params.size() > 0)
			{
				urlSb.append('?');
			    for(int i=0; i<params.size(); i++)
			    {
			    	BasicNameValuePair entry = (BasicNameValuePair) params.get(i);
			        urlSb.append(entry.getName() + "=" + entry.getValue() + "&");
			    }
			}
			String url = urlSb.toString();
			
			//open the http connection
			KonyApplication.getLogger().log(0, MapUtils.TAG, url);
			URL urlObj = new URL(url);
			con = (HttpURLConnection) urlObj.openConnection();
			con.setRequestMethod("GET");
			// Both timeouts are 180000 ms, so connecting and each read may wait up to three
			// minutes before a SocketTimeoutException.
			con.setConnectTimeout( 180000 );
			con.setReadTimeout( 180000 );
			con.connect();
			
			// getResponseCode can return -1 when the reply is not valid HTTP, and that value falls
			// into the Unknown Error branch below.
			int respCode = con.getResponseCode();
			if( respCode == HttpURLConnection.HTTP_OK )
			{
				is = con.getInputStream();
			    BufferedReader reader = new BufferedReader(
			    		new InputStreamReader( is ) );
			    StringBuffer response = new StringBuffer();
			    String line = null;
			    // readLine drops line terminators, so parseResponse receives all lines joined with
			    // no separators.
			    while( (line = reader.readLine()) != null )
			    {
			    	response.append(line);
			    }
			    
			    //end of http read
			    line = response.toString();
			    //now parse the output: onSuccess parses it and hands the routes to the script
			    request.onSuccess(line, null);
			    reader.close();
			}
			else
			{
				// 3xx codes and anything above 500 give Service unavailable, codes 400 to 500 give
				// Request Failed, and the rest (for example 204 or -1) give Unknown Error. errMsg
				// is always set, so only errorCallback decides whether notifyError runs.
				String errMsg = null;
				if( respCode >= 300 && respCode < 400 )
				{
					errMsg = "Service unavailable. Please try later";
				}
				else if( respCode >= HttpURLConnection.HTTP_BAD_REQUEST &&
						respCode <= 500 )
				{
					errMsg = "Request Failed";
				}
				else if( respCode <= 500 )
				{
					errMsg = "Unknown Error";
				}
				else
				{
					errMsg = "Service unavailable. Please try later";
				}
				
				if( request.errorCallback != null && errMsg != null)
				{
					//notify the failure
					MapUtils.notifyError(MapUtils.STATUS_UNKNOWN_ERROR, 
							errMsg, request.errorCallback);
				}
			}
		}
		catch( ProtocolException e )
		{
			KonyApplication.getLogger().log(0, MapUtils.TAG, 
	    			"Protocol Exception :: " + e.getMessage());
			//notify error
			if( request.errorCallback != null )
			{
				//notify the failure
				MapUtils.notifyError(MapUtils.STATUS_UNKNOWN_ERROR, 
						"Request Failed", request.errorCallback);
			}
		}
		catch( MalformedURLException e )
		{
			KonyApplication.getLogger().log(0, MapUtils.TAG, 
	    			"Malformed URL Exception :: " + e.getMessage());
			//notify error
			if( request.errorCallback != null )
			{	
				//notify the failure
				MapUtils.notifyError(MapUtils.STATUS_UNKNOWN_ERROR, 
						"Invalid input url", request.errorCallback);
			}
		}
		catch( SocketTimeoutException e )
		{
			// SocketTimeoutException, ProtocolException and MalformedURLException are all
			// IOException subclasses, so these catches must stay ahead of the IOException catch or
			// the compiler rejects them as unreachable.
			KonyApplication.getLogger().log(0, MapUtils.TAG, 
	    			"Socket Timeout Exception :: " + e.getMessage());
			//notify the timeout error
			if( request.errorCallback != null )
			{	
				//notify the failure
				MapUtils.notifyError(MapUtils.STATUS_UNKNOWN_ERROR, 
						"Cannot find host", request.errorCallback);
			}
		}
		catch( IOException e )
		{
			KonyApplication.getLogger().log(0, MapUtils.TAG, 
	    			"IOException :: " + e.getMessage());
			if( request.errorCallback != null )
			{	
				//notify the failure
				MapUtils.notifyError(MapUtils.STATUS_UNKNOWN_ERROR, 
						"Unknown Error while connecting", request.errorCallback);
			}
		}
		catch( Exception e )
		{
			KonyApplication.getLogger().log(0, MapUtils.TAG, 
	    			"Exception :: " + e.getMessage());
			if( request.errorCallback != null )
			{	
				//notify the failure
				MapUtils.notifyError(MapUtils.STATUS_UNKNOWN_ERROR, 
						"Unknown Error", request.errorCallback);
			}
		}
		finally
		{
			// Runs after success and after every caught failure; is is still null on the non-200
			// path. A close failure here is only logged and never replaces the outcome already
			// reported.
			try
			{
				//disconnect the connection
				if( con != null )
				{
					con.disconnect();
				}
				if( is != null )
				{
					is.close();
				}
			}
			catch( IOException e )
			{
				KonyApplication.getLogger().log(0, MapUtils.TAG, 
		    			"IOExcep in finally :: " + e.getMessage());
			}
		}
	}//end of run
}//end of class
