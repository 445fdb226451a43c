// Stand-in for the SDL proxy library's RPC message base: message type, function name and
// correlation id. It travels in Bundles, so it is Parcelable, by serializing the whole message.
package com.havalsdl.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RPCMessage implements Parcelable, Serializable {
    private final String messageType;
    private final String functionName;
    private Integer correlationID;

    protected RPCMessage(String messageType, String functionName) {
        this.messageType = messageType;
        this.functionName = functionName;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getFunctionName() {
        return functionName;
    }

    public Integer getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(Integer correlationID) {
        this.correlationID = correlationID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<RPCMessage> CREATOR = new Creator<RPCMessage>() {
        @Override
        public RPCMessage createFromParcel(Parcel source) {
            return (RPCMessage) source.readSerializable();
        }

        @Override
        public RPCMessage[] newArray(int size) {
            return new RPCMessage[size];
        }
    };
}
