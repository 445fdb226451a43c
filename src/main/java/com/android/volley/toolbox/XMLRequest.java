/*
 * Turns a GET response into an XmlPullParser. parseNetworkResponse decodes the body with the
 * charset named in the headers and attaches it to a fresh parser. deliverResponse then passes that
 * parser on without reading from it.
 */
package com.android.volley.toolbox;

import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

/**
 * GET request whose body is handed to the listener as an XmlPullParser positioned at its start.
 */
public class XMLRequest extends Request<XmlPullParser> {
	private final Response.Listener<XmlPullParser> mListener;

	public XMLRequest(String url, Response.Listener<XmlPullParser> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
		try {
			// The whole body is decoded to a String first. A charset name the platform does not
			// know raises UnsupportedEncodingException, which is handled below.
			String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			XmlPullParser parser = Xml.newPullParser();
			// setInput only attaches the reader, so malformed XML usually shows up later, while
			// the listener pulls events.
			parser.setInput(new StringReader(xml));
			return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failure kinds become a ParseError, so the error listener is called instead of
			// the response listener.
			return Response.error(new ParseError(e));
		} catch (XmlPullParserException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(XmlPullParser response) {
		mListener.onResponse(response);
	}
}
