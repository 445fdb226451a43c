/*
 * Defines the app's menu commands, each with a command ID from MenuManager, a position, a parent
 * ID, a display name and an icon, plus lookups by name or ID.
 */
package com.priratia.sdl.music.sdl;

public enum SdlMenuResource {
	
	/**
	 * Both use parent ID 0 and are the two entries of rootMenu.
	 */
	LOOP_MODE(MenuManager.CommandID_LOOP_MODE, 2, 0, "播放模式", SdlImageResource.ICON_LOOPMODE),
	SCAN(MenuManager.CommandID_SCAN, 3, 0, "重新扫描", SdlImageResource.ICON_RESCAN);
	
	
	
	private int commandID;
	private int position;
	private int parentID;
	private String menuName;
	private SdlImageResource icon;

	public static final SdlMenuResource[] rootMenu =
	{LOOP_MODE, SCAN
		
	};
	
	// 构造函数
	SdlMenuResource(int commandID, int position, int parentID, String menuName, SdlImageResource icon) {
		this.commandID = commandID;
		this.position = position;
		this.parentID = parentID;
		this.menuName = menuName;
		this.icon = icon;
	}
	

	public int getCommandID() {
		return commandID;
	}

	public int getPosition() {
		return position;
	}

	public int getParentID() {
		return parentID;
	}

	public String getMenuName() {
		return menuName;
	}
	
	public SdlImageResource getIcon() {
		return icon;
	}
	
	public static SdlMenuResource getCommandResourceByName(String menuName) {
		SdlMenuResource menuItem = null;
		for (SdlMenuResource value : SdlMenuResource.values()) {
			// Exact match on the display name; a null menuName throws NullPointerException.
			if (menuName.equals(value.getMenuName())) {
				menuItem = value;
				break;
			}
		}
		return menuItem;
	}
	
	/**
	 * Returns null for an ID no constant uses, which MenuManager stores as is.
	 */
	public static SdlMenuResource getCommandResourceByID(int commandID) {
		SdlMenuResource commandItem = null;
		for (SdlMenuResource value : SdlMenuResource.values()) {
			if (commandID == value.getCommandID()) {
				commandItem = value;
				break;
			}
		}
		return commandItem;
	}

}
