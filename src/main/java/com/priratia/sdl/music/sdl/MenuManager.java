/*
 * Records which menu resources are live on the head unit, filing each added command or sub menu
 * under its ID and dropping it on the matching delete, so contains can answer by ID.
 */
package com.priratia.sdl.music.sdl;

import android.util.SparseArray;

import com.havalsdl.proxy.rpc.AddCommand;
import com.havalsdl.proxy.rpc.AddSubMenu;
import com.havalsdl.proxy.rpc.DeleteCommand;
import com.havalsdl.proxy.rpc.DeleteSubMenu;

/**
 * Tracks the commands and sub menus added to the head unit, keyed by ID.
 */
public class MenuManager {
	public static final int CommandID_LOOP_MODE = 2;
	public static final int CommandID_SCAN = 3;
	
	private SparseArray<SdlMenuResource> mMenuList = new SparseArray<SdlMenuResource>();
	
	
	public void add(AddCommand response) {
		// The resource is looked up from the ID; an ID with no SdlMenuResource stores null, which
		// contains then reports as absent.
		mMenuList.put(response.getCmdID(), SdlMenuResource.getCommandResourceByID(response.getCmdID()));
	}
	
	public void add(AddSubMenu response) {
		mMenuList.put(response.getMenuID(), SdlMenuResource.getCommandResourceByID(response.getMenuID()));
	}
	
	public void remove(DeleteCommand response) {
		mMenuList.remove(response.getCmdID());
	}
	
	public void remove(DeleteSubMenu response) {
		mMenuList.remove(response.getMenuID());
	}
	
	public boolean contains(int menuID) {
		return (mMenuList.get(menuID) != null);
	}
	
	public void clear() {
		mMenuList.clear();
	}
}
