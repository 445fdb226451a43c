/*
 * Queues requests per image so they can be fetched by image later; add creates the list on first
 * use and skips a request already in it.
 */
package com.priratia.sdl.music.sdl;

import com.havalsdl.proxy.RPCRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps pending RPC requests, grouped by the image resource they wait for.
 */
public class PendingRpcRequestList {
	private HashMap<SdlImageResource, List<RPCRequest>> mList = new HashMap<SdlImageResource, List<RPCRequest>>();

	public PendingRpcRequestList() {
	}

	public void add(SdlImageResource image, RPCRequest request) {
		if (!mList.containsKey(image)) {
			List<RPCRequest> requestList = new ArrayList<RPCRequest>();
			mList.put(image, requestList);
		}
		if (!mList.get(image).contains(request)) {
			mList.get(image).add(request);
		}
	}
	
	/**
	 * Returns null for an image never added; after clear(image) it returns an empty list, because
	 * clear keeps the key.
	 */
	public List<RPCRequest> get(SdlImageResource image) {
		return mList.get(image);
	}
	
	public void clear(SdlImageResource image) {
		if (mList.get(image) != null) {
			mList.get(image).clear();
		}
	}

	public void clearAll() {
		mList.clear();
	}

}
