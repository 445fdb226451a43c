// Stand-in for the SDL proxy library's request factory: the builders this app calls, each
// filling the request's fields from its arguments.
package com.havalsdl.proxy;

import com.havalsdl.proxy.rpc.AddCommand;
import com.havalsdl.proxy.rpc.AddSubMenu;
import com.havalsdl.proxy.rpc.Choice;
import com.havalsdl.proxy.rpc.CreateInteractionChoiceSet;
import com.havalsdl.proxy.rpc.DeleteCommand;
import com.havalsdl.proxy.rpc.DeleteFile;
import com.havalsdl.proxy.rpc.DeleteInteractionChoiceSet;
import com.havalsdl.proxy.rpc.DeleteSubMenu;
import com.havalsdl.proxy.rpc.Image;
import com.havalsdl.proxy.rpc.PutFile;
import com.havalsdl.proxy.rpc.SetAppIcon;
import com.havalsdl.proxy.rpc.Show;
import com.havalsdl.proxy.rpc.enums.FileType;

import java.util.Vector;

public class RPCRequestFactory {

    public static PutFile buildPutFile(String sdlFileName, FileType fileType, Boolean persistentFile,
                                       byte[] fileData, Integer correlationID) {
        PutFile request = new PutFile();
        request.setSdlFileName(sdlFileName);
        request.setFileType(fileType);
        request.setPersistentFile(persistentFile);
        request.setBulkData(fileData);
        request.setCorrelationID(correlationID);
        return request;
    }

    public static DeleteFile buildDeleteFile(String sdlFileName, Integer correlationID) {
        DeleteFile request = new DeleteFile();
        request.setSdlFileName(sdlFileName);
        request.setCorrelationID(correlationID);
        return request;
    }

    public static SetAppIcon buildSetAppIcon(String sdlFileName, Integer correlationID) {
        SetAppIcon request = new SetAppIcon();
        request.setSdlFileName(sdlFileName);
        request.setCorrelationID(correlationID);
        return request;
    }

    public static Show buildShow(String mainText1, String mainText2, Image graphic, Integer correlationID) {
        Show request = new Show();
        request.setMainField1(mainText1);
        request.setMainField2(mainText2);
        request.setGraphic(graphic);
        request.setCorrelationID(correlationID);
        return request;
    }

    public static AddCommand buildAddCommand(Integer commandID, String menuText, Integer parentID, Integer position,
                                             Vector<String> vrCommands, Image cmdIcon, Integer correlationID) {
        AddCommand request = new AddCommand();
        request.setCmdID(commandID);
        request.setMenuName(menuText);
        request.setParentID(parentID);
        request.setPosition(position);
        request.setVrCommands(vrCommands);
        request.setCmdIcon(cmdIcon);
        request.setCorrelationID(correlationID);
        return request;
    }

    public static DeleteCommand buildDeleteCommand(Integer commandID, Integer correlationID) {
        DeleteCommand request = new DeleteCommand();
        request.setCmdID(commandID);
        request.setCorrelationID(correlationID);
        return request;
    }

    public static AddSubMenu buildAddSubMenu(Integer menuID, String menuName, Integer position, Integer correlationID) {
        AddSubMenu request = new AddSubMenu();
        request.setMenuID(menuID);
        request.setMenuName(menuName);
        request.setPosition(position);
        request.setCorrelationID(correlationID);
        return request;
    }

    public static DeleteSubMenu buildDeleteSubMenu(Integer menuID, Integer correlationID) {
        DeleteSubMenu request = new DeleteSubMenu();
        request.setMenuID(menuID);
        request.setCorrelationID(correlationID);
        return request;
    }

    public static CreateInteractionChoiceSet buildCreateInteractionChoiceSet(Vector<Choice> choiceSet,
                                                                             Integer interactionChoiceSetID, Integer correlationID) {
        CreateInteractionChoiceSet request = new CreateInteractionChoiceSet();
        request.setChoiceSet(choiceSet);
        request.setInteractionChoiceSetID(interactionChoiceSetID);
        request.setCorrelationID(correlationID);
        return request;
    }

    public static DeleteInteractionChoiceSet buildDeleteInteractionChoiceSet(Integer interactionChoiceSetID,
                                                                             Integer correlationID) {
        DeleteInteractionChoiceSet request = new DeleteInteractionChoiceSet();
        request.setInteractionChoiceSetID(interactionChoiceSetID);
        request.setCorrelationID(correlationID);
        return request;
    }
}
