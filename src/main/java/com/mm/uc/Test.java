package com.mm.uc;

/**
 * The time of the last split change the window control refused.
 */
class Test {
	static long time;
}
