package com.mm.uc;

/**
 * Holds how many cells a play window can have at most.
 */
class CellWindowManager {
	private static final CellWindowManager instance = new CellWindowManager();

	final int MAX_NUM = 16;

	static CellWindowManager getInstance() {
		return instance;
	}
}
