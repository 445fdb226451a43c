/*
 * Holds one Page per page number, each carrying a choice set ID, an ID map and the choices for
 * that page; add builds and files a Page, and get, remove and clear act on the same map.
 */
package com.priratia.sdl.music.sdl;

import com.havalsdl.proxy.rpc.Choice;

import java.util.HashMap;
import java.util.Vector;

public class ChoicesetInfos {

	private static final String TAG = "mxmusic";
	private static final boolean DEBUG = true;
	/**
	 * A page number never added, or since removed, reads as null from get and remove.
	 */
	HashMap<Integer, Page> mPages = new HashMap<Integer, Page>();
	
	public HashMap<Integer, Page> getPages() {
		return mPages;
	}

	public void clear() {
		mPages.clear();
	}

	/**
	 * Adding under a page number already present replaces its Page.
	 */
	public void add(int pageno, Integer choicesetID,
			HashMap<Integer, Integer> idMap, Vector<Choice> choices) {
		Page p = new Page();
		if (null == p) return;
		p.setChoicesetID(choicesetID);
		p.setIDMap(idMap);
		p.setChoices(choices);
		mPages.put(pageno, p);
	}

	public Page get(int pageno) {
		return mPages.get(pageno);
	}

	public Page remove(int pageno) {
		return mPages.remove(pageno);
	}

	public final class Page {
		private Integer choicesetID;
		private HashMap<Integer, Integer> idMap;
		private Vector<Choice> choices;

		
		public Integer getChoicesetID() {
			return choicesetID;
		}

		public void setChoicesetID(Integer choicesetID) {
			this.choicesetID = choicesetID;
		}

		public HashMap<Integer, Integer> getIDMap() {
			return idMap;
		}

		public void setIDMap(HashMap<Integer, Integer> idMap) {
			// Copies the map, so later changes to the caller's map do not reach this Page; a null
			// map throws NullPointerException here.
			this.idMap = new HashMap<Integer, Integer>(idMap);
		}

		public Vector<Choice> getChoices() {
			return choices;
		}

		public void setChoices(Vector<Choice> choices) {
			this.choices = choices;
		}
	}

}
