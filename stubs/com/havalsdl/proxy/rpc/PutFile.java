// Stand-in for the SDL proxy library's request PutFile: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;
import com.havalsdl.proxy.rpc.enums.FileType;

public class PutFile extends RPCRequest {
    private String sdlFileName;
    private FileType fileType;
    private Boolean persistentFile;
    private byte[] bulkData;

    public PutFile() {
        super("PutFile");
    }

    public String getSdlFileName() {
        return sdlFileName;
    }

    public void setSdlFileName(String sdlFileName) {
        this.sdlFileName = sdlFileName;
    }

    /**
     * File type and persistence have no getters here, unlike the library's class.
     */
    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setPersistentFile(Boolean persistentFile) {
        this.persistentFile = persistentFile;
    }

    public byte[] getBulkData() {
        return bulkData;
    }

    public void setBulkData(byte[] bulkData) {
        this.bulkData = bulkData;
    }
}
