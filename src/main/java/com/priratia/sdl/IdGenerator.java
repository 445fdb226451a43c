/*
 * A static atomic counter makes next() usable from any thread without locking; the first id is 1,
 * and each call adds one.
 */
package com.priratia.sdl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids that are unique for the life of the process, for choices and choice sets.
 */
public class IdGenerator {
	private static final AtomicInteger sLastId = new AtomicInteger(0);

	public static int next() {
		return sLastId.incrementAndGet();
	}
}
