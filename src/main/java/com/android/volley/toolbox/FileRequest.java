/*
 * Passes an HTTP GET response body through untouched: parseNetworkResponse wraps the raw bytes
 * with cache metadata parsed from the headers, and deliverResponse hands the same array to the
 * listener.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * GET request whose body is handed to the listener as raw bytes, for saving as a file.
 */
public class FileRequest extends Request<byte[]> {
	private final Response.Listener<byte[]> mListener;

	public FileRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// No charset decoding happens here, so a binary body arrives byte for byte.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}
}
