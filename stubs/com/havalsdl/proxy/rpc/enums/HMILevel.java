// Stand-in for the SDL proxy library's enum of the same name: only the constants this app uses.
package com.havalsdl.proxy.rpc.enums;

public enum HMILevel { HMI_FULL, HMI_NONE }
