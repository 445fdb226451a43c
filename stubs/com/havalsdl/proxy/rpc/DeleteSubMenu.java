// Stand-in for the SDL proxy library's request DeleteSubMenu: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;

public class DeleteSubMenu extends RPCRequest {
    private Integer menuID;

    public DeleteSubMenu() {
        super("DeleteSubMenu");
    }

    public Integer getMenuID() {
        return menuID;
    }

    public void setMenuID(Integer menuID) {
        this.menuID = menuID;
    }
}
