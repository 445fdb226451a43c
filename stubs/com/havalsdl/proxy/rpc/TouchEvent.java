// Stand-in for the SDL proxy library's struct TouchEvent: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import java.io.Serializable;

/**
 * Empty; the library's struct carries id, times and coordinates.
 */
public class TouchEvent implements Serializable {
}
