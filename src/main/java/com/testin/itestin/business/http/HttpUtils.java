/*
 * Sends HTTP GET and POST requests with UTF-8 form-encoded parameters through HttpURLConnection
 * and returns the outcome as an ExeMsg. Status 0 carries the body of a 200 response, status 1
 * carries the error-stream body of any other code, and status 20 carries the exception message.
 * Both methods share the static 5000 ms connect and read timeouts. main runs the print-only test
 * routines.
 */
package com.testin.itestin.business.http;

import com.testin.itestin.business.actions.utils.ExeMsg;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class HttpUtils
{
	private static int	ConnectTimeout	= 5000;
	private static int	ReadTimeout		= 5000;
	
	public static ExeMsg getMethod(String url, Map<String, String> params)
	{
		ExeMsg msg = new ExeMsg();
		try
		{
			String requestUrl = url.endsWith("?") ? url : url + "?";
			
			String p = "";
			if (params != null && params.size() > 0)
			{
				for (String key : params.keySet())
				{
					// p starts empty, so "&" goes only between pairs and never before the first
					// one. Pair order follows the map's key iteration order.
					if (StringUtils.isNotEmpty(p))
						p += "&";
					// URLEncoder turns spaces into "+". A null value makes encode throw, and the
					// request then ends with status 20.
					p += URLEncoder.encode(key, "utf-8") + "=" + URLEncoder.encode(params.get(key), "utf-8");
				}
			}
			requestUrl += p;
			
			URL url2 = new URL(requestUrl);
			
			HttpURLConnection httpConn = (HttpURLConnection) url2.openConnection();
			httpConn.setRequestProperty("Accept-Charset", "utf-8");
			httpConn.setConnectTimeout(ConnectTimeout);
			httpConn.setReadTimeout(ReadTimeout);
			
			// getResponseCode sends the request and blocks for at most the configured timeouts.
			int code = httpConn.getResponseCode();
			System.err.println(code + "  " + requestUrl);
			InputStream response = null;
			
			// Only exactly 200 counts as success, so codes such as 201 or 204 get status 1.
			if (code == 200)
			{
				msg.setStatus(0);
				response = httpConn.getInputStream();
			}
			else
			{
				msg.setStatus(1);
				response = httpConn.getErrorStream();
			}
			
			msg.setContent(IOUtils.toString(response, "utf-8"));
		}
		catch (Exception e)
		{
			// Status 20 separates local failures (bad URL, timeout, I/O) from HTTP-level failures,
			// which get status 1.
			msg.setStatus(20);
			msg.setContent(e.getMessage());
			e.printStackTrace();
		}
		return msg;
	}
	
	public static ExeMsg postMethod(String url, Map<String, String> params)
	{
		ExeMsg msg = new ExeMsg();
		try
		{
			String p = "";
			if (params != null && params.size() > 0)
			{
				for (String key : params.keySet())
				{
					if (StringUtils.isNotEmpty(p))
						p += "&";
					p += URLEncoder.encode(key, "utf-8") + "=" + URLEncoder.encode(params.get(key), "utf-8");
				}
			}
			
			URL url2 = new URL(url);
			
			HttpURLConnection httpConn = (HttpURLConnection) url2.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Accept-Charset", "utf-8");
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length is given in chars, but URLEncoder output is ASCII, so it equals the byte
			// count that getBytes writes. It must be set before the output stream opens.
			httpConn.setFixedLengthStreamingMode(p.length());
			httpConn.setConnectTimeout(ConnectTimeout);
			httpConn.setReadTimeout(ReadTimeout);
			// Opening the output stream connects, so the timeouts have to be set above this line.
			httpConn.getOutputStream().write(p.getBytes());
			
			int code = httpConn.getResponseCode();
			System.err.println(code + "  " + url);
			
			InputStream response = null;
			if (code == 200)
			{
				msg.setStatus(0);
				response = httpConn.getInputStream();
			}
			else
			{
				msg.setStatus(1);
				response = httpConn.getErrorStream();
			}
			msg.setContent(IOUtils.toString(response, "utf-8"));
		}
		catch (Exception e)
		{
			msg.setStatus(20);
			msg.setContent(e.getMessage());
		}
		
		return msg;
	}
	
	/**
	 * Tries a null, an empty and a one-entry parameter map in turn. These cover the three ways the
	 * body is built.
	 */
	public static void testPost()
	{
		System.out.println(HttpUtils.postMethod("http://203.0.113.10:8081/api/user/get.htm", null));
		System.out.println(HttpUtils.postMethod("http://203.0.113.10:8080/api/user/get.htm", null));
		// no param
		HashMap<String, String> map = new HashMap<String, String>();
		System.out.println(HttpUtils.postMethod("http://203.0.113.10:8080/api/user/get.htm", map));
		// with param
		map.put("email", "user@mail.example");
		System.out.println(HttpUtils.postMethod("http://203.0.113.10:8080/api/user/get.htm", map));
	}
	
	public static void testGet()
	{
		System.out.println(HttpUtils.getMethod("http://203.0.113.11/hudson/test.html", null));
		HashMap<String, String> map = new HashMap<String, String>();
		System.out.println(HttpUtils.getMethod("http://203.0.113.11/hudson/test.html", map));
		map.put("email", "user@mail.example");
		System.out.println(HttpUtils.getMethod("http://203.0.113.11/hudson/test.html", map));
		System.out.println(HttpUtils.getMethod("http://203.0.113.11/ahudson/atest.html", null));
		System.out.println(HttpUtils.getMethod("http://203.0.113.11/hudson/atest.html", null));
		
	}
	
	public static void main(String[] args)
	{
		testGet();
		testPost();
	}
}
