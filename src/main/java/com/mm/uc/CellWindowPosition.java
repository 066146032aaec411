/*
 * Works out the rectangle of one cell when a parent rectangle is split into a grid of 1, 4, 6, 9
 * or 16 cells. The cell count is fixed at construction. getCellWindowRect dispatches on it to one
 * layout method, which returns a new Rect in the parent's coordinate space. Cells are numbered row
 * by row from the top-left, and the parent Rect is only read.
 */
package com.mm.uc;

import android.graphics.Rect;

public class CellWindowPosition {
	/**
	 * Cell count that selects the layout; any value other than 1, 4, 6, 9 or 16 makes
	 * getCellWindowRect return null.
	 */
	int mCellNumber = 0;

	/**
	 * Quadrants are 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right, split at the
	 * half-way point of each axis. The right and bottom cells run to the parent's own edges, so
	 * odd sizes lose no pixel: for (0,0,801,600), position 1 is (400,0,801,300). Any other
	 * position returns null.
	 */
	private Rect getFourCellWindowRect(int position, Rect ParentWin) {
		Rect rect = new Rect();
		switch (position) {
		case 0:
			rect.set(ParentWin.left, ParentWin.top, ParentWin.left
					+ (ParentWin.right - ParentWin.left) / 2, ParentWin.top
					+ (ParentWin.bottom - ParentWin.top) / 2);
			break;
		case 1:
			rect.set(ParentWin.left
					+ (ParentWin.right - ParentWin.left) / 2, ParentWin.top,
					ParentWin.right,
					ParentWin.top + (ParentWin.bottom - ParentWin.top) / 2);
			break;
		case 2:
			rect.set(ParentWin.left, ParentWin.top
					+ (ParentWin.bottom - ParentWin.top) / 2,
					ParentWin.left + (ParentWin.right - ParentWin.left) / 2,
					ParentWin.bottom);
			break;
		case 3:
			rect.set(ParentWin.left
					+ (ParentWin.right - ParentWin.left) / 2, ParentWin.top
					+ (ParentWin.bottom - ParentWin.top) / 2, ParentWin.right,
					ParentWin.bottom);
			break;
		default:
			return null;
		}
		return rect;
	}

	/**
	 * Three-by-three grid numbered row by row; a position outside 0-8 returns an empty Rect rather
	 * than null.
	 */
	private Rect getNineCellWindowRect(int position, Rect ParentWin) {
		Rect rect = new Rect();
		// cell_w and cell_h are cell sizes; right and bottom get left/top added after the switch.
		// For a parent at (0,0,900,600) they are 300 and 200, and position 4 becomes (300,200,600,400).
		int cell_w = (ParentWin.right - ParentWin.left) / 3;
		int cell_h = (ParentWin.bottom - ParentWin.top) / 3;
		switch (position) {
		case 0:
			rect.set(ParentWin.left + 0 * cell_w, ParentWin.top,
					cell_w + 0 * cell_w, cell_h);
			break;
		case 1:
			rect.set(ParentWin.left + 1 * cell_w, ParentWin.top,
					cell_w + 1 * cell_w, cell_h);
			break;
		case 2:
			rect.set(ParentWin.left + 2 * cell_w, ParentWin.top,
					cell_w + 2 * cell_w, cell_h);
			break;
		case 3:
			rect.set(ParentWin.left + 0 * cell_w, ParentWin.top + 1 * cell_h,
					cell_w + 0 * cell_w, cell_h + 1 * cell_h);
			break;
		case 4:
			rect.set(ParentWin.left + 1 * cell_w, ParentWin.top + 1 * cell_h,
					cell_w + 1 * cell_w, cell_h + 1 * cell_h);
			break;
		case 5:
			rect.set(ParentWin.left + 2 * cell_w, ParentWin.top + 1 * cell_h,
					cell_w + 2 * cell_w, cell_h + 1 * cell_h);
			break;
		case 6:
			rect.set(ParentWin.left + 0 * cell_w, ParentWin.top + 2 * cell_h,
					cell_w + 0 * cell_w, cell_h + 2 * cell_h);
			break;
		case 7:
			rect.set(ParentWin.left + 1 * cell_w, ParentWin.top + 2 * cell_h,
					cell_w + 1 * cell_w, cell_h + 2 * cell_h);
			break;
		case 8:
			rect.set(ParentWin.left + 2 * cell_w, ParentWin.top + 2 * cell_h,
					cell_w + 2 * cell_w, cell_h + 2 * cell_h);
			break;
		default:
			return rect;
		}
		rect.right += ParentWin.left;
		rect.bottom += ParentWin.top;
		return rect;
	}

	/**
	 * Uses a three-by-three grid in which position 0 is one large cell covering the top-left
	 * two-by-two block. Positions 1 and 2 stack in the right column beside it, and 3 to 5 fill the
	 * bottom row. For a parent (0,0,900,600), position 0 is (0,0,600,400) and position 2 is
	 * (600,200,900,400). An out-of-range position returns an empty Rect.
	 */
	private Rect getSixCellWindowRect(int position, Rect ParentWin) {
		Rect rect = new Rect();
		// Integer division truncates, so the last column or row can stop short of the parent edge:
		// a width of 901 still ends the right column at left plus 900.
		int cell_w = (ParentWin.right - ParentWin.left) / 3;
		int cell_h = (ParentWin.bottom - ParentWin.top) / 3;
		switch (position) {
		case 0:
			// Here right and bottom are offsets from the parent's left and top; they become
			// absolute after the switch.
			rect.set(ParentWin.left + 0 * cell_w, ParentWin.top,
					cell_w + 1 * cell_w, cell_h + 1 * cell_h);
			break;
		case 1:
			rect.set(ParentWin.left + 2 * cell_w, ParentWin.top,
					cell_w + 2 * cell_w, cell_h);
			break;
		case 2:
			rect.set(ParentWin.left + 2 * cell_w, ParentWin.top + 1 * cell_h,
					cell_w + 2 * cell_w, cell_h + 1 * cell_h);
			break;
		case 3:
			rect.set(ParentWin.left + 0 * cell_w, ParentWin.top + 2 * cell_h,
					cell_w + 0 * cell_w, cell_h + 2 * cell_h);
			break;
		case 4:
			rect.set(ParentWin.left + 1 * cell_w, ParentWin.top + 2 * cell_h,
					cell_w + 1 * cell_w, cell_h + 2 * cell_h);
			break;
		case 5:
			rect.set(ParentWin.left + 2 * cell_w, ParentWin.top + 2 * cell_h,
					cell_w + 2 * cell_w, cell_h + 2 * cell_h);
			break;
		default:
			return rect;
		}
		rect.right += ParentWin.left;
		rect.bottom += ParentWin.top;
		return rect;
	}

	/**
	 * Four-by-four grid, so position p sits in row p/4 and column p%4: in a (0,0,800,400) parent,
	 * position 6 is (200,100,300,200). Outside 0-15 it returns an empty Rect.
	 */
	private Rect getSixteenCellWindowRect(int position, Rect ParentWin) {
		Rect rect = new Rect();
		int cell_w = (ParentWin.right - ParentWin.left) / 4;
		int cell_h = (ParentWin.bottom - ParentWin.top) / 4;
		switch (position) {
			case 0:
				rect.set(ParentWin.left + 0 * cell_w, ParentWin.top,
						cell_w + 0 * cell_w, cell_h);
				break;
			case 1:
				rect.set(ParentWin.left + 1 * cell_w, ParentWin.top,
						cell_w + 1 * cell_w, cell_h);
				break;
			case 2:
				rect.set(ParentWin.left + 2 * cell_w, ParentWin.top,
						cell_w + 2 * cell_w, cell_h);
				break;
			case 3:
				rect.set(ParentWin.left + 3 * cell_w, ParentWin.top,
						cell_w + 3 * cell_w, cell_h);
				break;
			case 4:
				rect.set(ParentWin.left + 0 * cell_w, ParentWin.top + 1 * cell_h,
						cell_w + 0 * cell_w, cell_h + 1 * cell_h);
				break;
			case 5:
				rect.set(ParentWin.left + 1 * cell_w, ParentWin.top + 1 * cell_h,
						cell_w + 1 * cell_w, cell_h + 1 * cell_h);
				break;
			case 6:
				rect.set(ParentWin.left + 2 * cell_w, ParentWin.top + 1 * cell_h,
						cell_w + 2 * cell_w, cell_h + 1 * cell_h);
				break;
			case 7:
				rect.set(ParentWin.left + 3 * cell_w, ParentWin.top + 1 * cell_h,
						cell_w + 3 * cell_w, cell_h + 1 * cell_h);
				break;
			case 8:
				rect.set(ParentWin.left + 0 * cell_w, ParentWin.top + 2 * cell_h,
						cell_w + 0 * cell_w, cell_h + 2 * cell_h);
				break;
			case 9:
				rect.set(ParentWin.left + 1 * cell_w, ParentWin.top + 2 * cell_h,
						cell_w + 1 * cell_w, cell_h + 2 * cell_h);
				break;
			case 10:
				rect.set(ParentWin.left + 2 * cell_w, ParentWin.top + 2 * cell_h,
						cell_w + 2 * cell_w, cell_h + 2 * cell_h);
				break;
			case 11:
				rect.set(ParentWin.left + 3 * cell_w, ParentWin.top + 2 * cell_h,
						cell_w + 3 * cell_w, cell_h + 2 * cell_h);
				break;
			case 12:
				rect.set(ParentWin.left + 0 * cell_w, ParentWin.top + 3 * cell_h,
						cell_w + 0 * cell_w, cell_h + 3 * cell_h);
				break;
			case 13:
				rect.set(ParentWin.left + 1 * cell_w, ParentWin.top + 3 * cell_h,
						cell_w + 1 * cell_w, cell_h + 3 * cell_h);
				break;
			case 14:
				rect.set(ParentWin.left + 2 * cell_w, ParentWin.top + 3 * cell_h,
						cell_w + 2 * cell_w, cell_h + 3 * cell_h);
				break;
			case 15:
				rect.set(ParentWin.left + 3 * cell_w, ParentWin.top + 3 * cell_h,
						cell_w + 3 * cell_w, cell_h + 3 * cell_h);
				break;
			default:
				return rect;
		}
		rect.right += ParentWin.left;
		rect.bottom += ParentWin.top;
		return rect;

	}

	/**
	 * position is ignored for the one-cell layout. An out-of-range position gives null in the
	 * four-cell layout but an empty Rect in the six-, nine- and sixteen-cell layouts.
	 */
	public Rect getCellWindowRect(int position, Rect ParentWin) {
		switch (this.mCellNumber) {
		case 1:
			return getOneCellWindowRect(ParentWin);
		case 4:
			return getFourCellWindowRect(position, ParentWin);
		case 6:
			return getSixCellWindowRect(position, ParentWin);
		case 9:
			return getNineCellWindowRect(position, ParentWin);
		case 16:
			return getSixteenCellWindowRect(position, ParentWin);
		default:
			break;

		}
		return null;
	}

	/**
	 * Copies the parent's bounds into a new Rect, so callers can change the result without
	 * touching the parent.
	 */
	public Rect getOneCellWindowRect(Rect ParentWin) {
		Rect rect = new Rect();
		rect.set(ParentWin);
		return rect;
	}

	CellWindowPosition(int cellnumber) {
		this.mCellNumber = cellnumber;
	}

}
