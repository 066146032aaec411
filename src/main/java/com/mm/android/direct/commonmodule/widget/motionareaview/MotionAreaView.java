/*
 * Overlays a grid of rectangular cells, 18 rows by 22 columns unless setGridSize changes it, on
 * which the user marks areas by dragging. Touches are routed by mode. In mode 0 or 1, the drag
 * from the down point is previewed as a tinted rectangle; on release, every cell fully inside the
 * bounding box of the start and end cells is selected or cleared. In mode 2, a two-finger pinch
 * resizes this view, the PlayWindow and the parent FrameLayout together, and the custom scroll
 * views are locked while it lasts. Each size change recomputes the cell rectangles but keeps their
 * selection. getAreas and both setAreas overloads convert between the cells, stored row by row,
 * and per-row data.
 */
package com.mm.android.direct.commonmodule.widget.motionareaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mm.android.direct.gdmssphone.CustomHScrollView;
import com.mm.android.direct.gdmssphone.CustomScrollView;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MotionAreaView
  extends View
{
  private PlayWindow playWindow;
  private CustomScrollView scrollView;
  private CustomHScrollView hScrollView;
  private int emptyColor = Color.rgb(255, 255, 255);
  private int selectedColor = Color.rgb(0, 0, 0);
  private int selectColor = Color.rgb(241, 106, 245);
  private int deselectColor = Color.rgb(177, 177, 148);
  private int gridLineColor = Color.rgb(177, 177, 148);
  private int gridHighlightColor = Color.rgb(255, 255, 255);
  /**
   * Alpha used for selected cells and for the first set of grid lines.
   */
  private int selectedAlpha = 160;
  private int rowCount = 0;
  private int columnCount = 0;
  private int viewWidth = 0;
  private int viewHeight = 0;
  /**
   * Size captured on the first layout when layout_width was 0 or -1. A pinch never shrinks the
   * view below this size and never grows it past five times it.
   */
  private int minWidth = 0;
  private int minHeight = 0;
  /**
   * 0 selects, 1 clears and 2 pinch-zooms; onTouchMove and onTouchUp branch on this value.
   */
  private int mode = 0;
  private RectF selectionRect;
  private RectF deselectionRect;
  private float downX;
  private float downY;
  /**
   * Stored row by row: cell (row i, column j) is at index i·columnCount + j. getAreas, updateCells
   * and both setAreas overloads rely on this layout.
   */
  private List<ZoneCell> cells = new ArrayList();
  /**
   * Size and finger distance when the pinch began. Scaling is always relative to these values, not
   * to the previous move.
   */
  private int startWidth;
  private int startHeight;
  private float startSpan;
  private float currentSpan;
  
  public MotionAreaView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Reads the XML layout size as a raw int, or 250 when absent. match_parent has the value -1,
    // which onSizeChanged checks for.
    this.viewWidth = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_width", 250);
    this.viewHeight = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_height", 250);
    this.columnCount = 22;
    this.rowCount = 18;
  }
  
  private float getPointerSpread(MotionEvent event)
  {
    float spread = 0.0F;
    try
    {
      // Distance between pointers 0 and 1. With only one pointer, getX(1) throws
      // IllegalArgumentException and 0 is returned, which the pinch code treats as no pinch.
      spread = (float)Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
      return spread;
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
    }
    return spread;
  }
  
  private ZoneCell findCellAt(float x, float y)
  {
    Iterator iterator = this.cells.iterator();
    while (iterator.hasNext())
    {
      ZoneCell cell = (ZoneCell)iterator.next();
      // RectF.contains includes the left and top edges but excludes the right and bottom, so a
      // point on a shared edge belongs to only one cell. Returns null when the point is in no
      // cell.
      if (cell.rect.contains(x, y)) {
        return cell;
      }
    }
    return null;
  }
  
  private void initCells()
  {
    this.cells.clear();
    // Example: a width of 440 over 22 columns gives 20 px cells, so cell index 23 (row 1, column
    // 1) spans x 20 to 40.
    float cellWidth = (float)this.viewWidth / this.columnCount;
    float cellHeight = (float)this.viewHeight / this.rowCount;
    for (int i = 0; i < this.rowCount; i++) {
      for (int j = 0; j < this.columnCount; j++)
      {
        float left = j * cellWidth;
        float top = i * cellHeight;
        RectF rect = new RectF(left, top, left + cellWidth, top + cellHeight);
        ZoneCell cell = new ZoneCell(rect, false);
        this.cells.add(cell);
      }
    }
    this.selectionRect = null;
    this.deselectionRect = null;
    invalidate();
  }
  
  private void drawGrid(Canvas canvas)
  {
    Paint paint = new Paint();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    paint.setAntiAlias(true);
    paint.setColor(this.gridLineColor);
    paint.setStrokeWidth(1.0F);
    paint.setStyle(Paint.Style.STROKE);
    paint.setAlpha(this.selectedAlpha);
    float cellWidth = (float)this.viewWidth / this.columnCount;
    float cellHeight = (float)this.viewHeight / this.rowCount;
    // Lines start at index 1, so boundaries at the right and bottom edges are drawn but none at x
    // 0 or y 0.
    for (int i = 1; i <= this.columnCount; i++)
    {
      float x = cellWidth * i;
      canvas.drawLine(x, 0.0F, x, this.viewHeight, paint);
    }
    for (int j = 1; j <= this.rowCount; j++)
    {
      float y = cellHeight * j;
      canvas.drawLine(0.0F, y, this.viewWidth, y, paint);
    }
    // setColor replaces the alpha as well. This second set of lines, offset by 1 px, is therefore
    // drawn opaque, while the first set used alpha 160.
    paint.setColor(this.gridHighlightColor);
    for (int k = 1; k <= this.columnCount; k++)
    {
      float x = 1.0F + k * cellWidth;
      canvas.drawLine(x, 0.0F, x, this.viewHeight, paint);
    }
    for (int m = 1; m <= this.rowCount; m++)
    {
      float y = m * cellHeight + 1.0F;
      canvas.drawLine(0.0F, y, this.viewWidth, y, paint);
    }
    paint.setAlpha(220);
  }
  
  private void updateCells()
  {
    // With no cells yet there is no selection to keep, so the cells are built fresh.
    if (this.cells.isEmpty())
    {
      initCells();
      return;
    }
    float cellWidth = (float)this.viewWidth / this.columnCount;
    float cellHeight = (float)this.viewHeight / this.rowCount;
    for (int i = 0; i < this.rowCount; i++) {
      for (int j = 0; j < this.columnCount; j++)
      {
        float left = j * cellWidth;
        float top = i * cellHeight;
        // Reuses the existing RectF objects so the selection flags survive a resize. Assumes cells
        // holds rowCount·columnCount entries.
        int k = i * this.columnCount + j;
        RectF rect = this.cells.get(k).rect;
        rect.left = left;
        rect.top = top;
        rect.right = (left + cellWidth);
        rect.bottom = (top + cellHeight);
      }
    }
    invalidate();
  }
  
  private void drawCells(Canvas canvas)
  {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    Iterator iterator = this.cells.iterator();
    while (iterator.hasNext())
    {
      ZoneCell cell = (ZoneCell)iterator.next();
      int alpha;
      // Unselected cells are drawn with alpha 0, so only selected cells and the grid show.
      if (cell.selected)
      {
        paint.setColor(this.selectedColor);
        alpha = this.selectedAlpha;
      }
      else
      {
        paint.setColor(this.emptyColor);
        alpha = 0;
      }
      // Alpha is set after setColor, because setColor would overwrite it.
      paint.setAlpha(alpha);
      canvas.drawRect(cell.rect, paint);
    }
    // The drag previews are drawn last so they sit on top of the cells.
    if (this.selectionRect != null)
    {
      paint.setColor(this.selectColor);
      paint.setAlpha(100);
      canvas.drawRect(this.selectionRect, paint);
    }
    if (this.deselectionRect != null)
    {
      paint.setColor(this.deselectColor);
      paint.setAlpha(100);
      canvas.drawRect(this.deselectionRect, paint);
    }
  }
  
  private void onTouchDown(MotionEvent event)
  {
    this.startSpan = 0.0F;
    this.currentSpan = 0.0F;
    this.selectionRect = null;
    this.deselectionRect = null;
    this.downX = event.getX();
    this.downY = event.getY();
    // Clamps the press into the view so it lands in a cell when the drag ends.
    if (this.downX < 0.0F) {
      this.downX = 1.0F;
    }
    if (this.downX > this.viewWidth) {
      this.downX = (this.viewWidth - 1);
    }
    if (this.downY < 0.0F) {
      this.downY = 1.0F;
    }
    if (this.downY > this.viewHeight) {
      this.downY = (this.viewHeight - 1);
    }
    // A second finger going down also comes through here and overwrites downX and downY with
    // pointer 0's position.
    switch (this.mode)
    {
    case 2:
      this.startSpan = 0.0F;
      this.currentSpan = 0.0F;
      // Two fingers start a pinch: remember the size and finger distance
      if (event.getPointerCount() > 1)
      {
        this.startWidth = this.viewWidth;
        this.startHeight = this.viewHeight;
        this.startSpan = getPointerSpread(event);
        if (this.scrollView != null) {
          // Locks the surrounding scroll views so the pinch does not scroll them; onTouchUp
          // unlocks them.
          this.scrollView.setScrollEnable(false);
        }
        if (this.hScrollView != null) {
          this.hScrollView.setScrollEnable(false);
        }
      }
      break;
    default:
      break;
    }
  }
  
  private void onTouchMove(MotionEvent event)
  {
    float x = event.getX();
    float y = event.getY();
    if (x < 0.0F) {
      x = 1.0F;
    }
    if (x > this.viewWidth) {
      x = this.viewWidth - 1;
    }
    if (y < 0.0F) {
      y = 1.0F;
    }
    if (y > this.viewHeight) {
      y = this.viewHeight - 1;
    }
    switch (this.mode)
    {
    case 0:
      // The preview runs from the down point to the finger and is rebuilt on each move.
      this.selectionRect = new RectF(this.downX, this.downY, x, y);
      invalidate();
      break;
    case 1:
      this.deselectionRect = new RectF(this.downX, this.downY, x, y);
      invalidate();
      break;
    case 2:
      // A startSpan of 0 means onTouchDown did not set up a pinch, so one-finger moves in this
      // mode do nothing.
      if ((this.startSpan != 0.0F) && (event.getPointerCount() > 1))
      {
        if (this.scrollView != null) {
          this.scrollView.setScrollEnable(false);
        }
        if (this.hScrollView != null) {
          this.hScrollView.setScrollEnable(false);
        }
        this.currentSpan = getPointerSpread(event);
        // Example: starting at 400×300 with fingers 200 px apart, moving them to 300 px apart
        // gives scale 1.5 and a size of 600×450.
        float scale = this.currentSpan / this.startSpan;
        int width = (int)(this.startWidth * scale);
        int height = (int)(scale * this.startHeight);
        if (width < this.minWidth) {
          width = this.minWidth;
        }
        if (height < this.minHeight) {
          height = this.minHeight;
        }
        // Zoom is limited to five times the initial size
        if (width > 5 * this.minWidth) {
          // Returning here skips the final invalidate and leaves the size at the last accepted
          // value.
          return;
        }
        if (height > 5 * this.minHeight) {
          return;
        }
        // The three views are resized together so the grid stays over the video. playWindow must
        // have been set through setPlayView, and the parent must be a FrameLayout. The new size
        // reaches onSizeChanged, which rescales the cells.
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
        this.playWindow.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        ((FrameLayout)getParent()).setLayoutParams(new FrameLayout.LayoutParams(width, height));
      }
      break;
    default:
      break;
    }
    invalidate();
  }
  
  private void onTouchUp(MotionEvent event)
  {
    // The previews are cleared first so they vanish on the redraw at the end.
    this.selectionRect = null;
    this.deselectionRect = null;
    float x = event.getX();
    float y = event.getY();
    if (x < 0.0F) {
      x = 1.0F;
    }
    // Using >= puts the point at viewWidth - 1, inside the last cell, because the right edge
    // itself belongs to no cell.
    if (x >= this.viewWidth) {
      x = this.viewWidth - 1;
    }
    if (y < 0.0F) {
      y = 1.0F;
    }
    if (y >= this.viewHeight) {
      y = this.viewHeight - 1;
    }
    switch (this.mode)
    {
    case 0:
    {
      ZoneCell startCell = findCellAt(this.downX, this.downY);
      ZoneCell endCell = findCellAt(x, y);
      // The box is the union of the start and end cells. Dragging from row 2, column 3 to row 4,
      // column 1 covers rows 2 to 4 and columns 1 to 3, nine cells in all.
      float left = Math.min(startCell.rect.left, endCell.rect.left);
      float top = Math.min(startCell.rect.top, endCell.rect.top);
      float right = Math.max(startCell.rect.right, endCell.rect.right);
      float bottom = Math.max(startCell.rect.bottom, endCell.rect.bottom);
      RectF box = new RectF(left, top, right, bottom);
      Iterator iterator = this.cells.iterator();
      while (iterator.hasNext())
      {
        ZoneCell cell = (ZoneCell)iterator.next();
        // Only cells wholly inside the box change. Containment of one rectangle in another is
        // inclusive on every edge, so edge-aligned cells count.
        if (box.contains(cell.rect)) {
          cell.selected = true;
        }
      }
      break;
    }
    case 1:
    {
      ZoneCell startCell = findCellAt(this.downX, this.downY);
      ZoneCell endCell = findCellAt(x, y);
      float left = Math.min(startCell.rect.left, endCell.rect.left);
      float top = Math.min(startCell.rect.top, endCell.rect.top);
      float right = Math.max(startCell.rect.right, endCell.rect.right);
      float bottom = Math.max(startCell.rect.bottom, endCell.rect.bottom);
      RectF box = new RectF(left, top, right, bottom);
      Iterator iterator = this.cells.iterator();
      while (iterator.hasNext())
      {
        ZoneCell cell = (ZoneCell)iterator.next();
        if (box.contains(cell.rect)) {
          // Same box rule as mode 0, but the cells are cleared.
          cell.selected = false;
        }
      }
      break;
    }
    case 2:
      // Unlocks scrolling only if a pinch actually started, then returns without a redraw because
      // no cell changed.
      if (this.startSpan != 0.0F)
      {
        if (this.scrollView != null) {
          this.scrollView.setScrollEnable(true);
        }
        if (this.hScrollView != null) {
          this.hScrollView.setScrollEnable(true);
        }
      }
      return;
    default:
      return;
    }
    invalidate();
  }
  
  public void setGridSize(int rowCount, int columnCount)
  {
    // Discards every selection: initCells rebuilds all cells, unselected, for the new dimensions.
    this.rowCount = rowCount;
    this.columnCount = columnCount;
    this.downY = 0.0F;
    this.downX = 0.0F;
    this.selectionRect = null;
    this.deselectionRect = null;
    initCells();
  }
  
  public void setScrollViews(CustomScrollView scrollView, CustomHScrollView hScrollView)
  {
    // Either view may be null; the pinch code checks each one before locking or unlocking it.
    this.scrollView = scrollView;
    this.hScrollView = hScrollView;
  }
  
  public byte[][] getAreas()
  {
    // One byte per cell, row by row: 1 for selected, 0 otherwise.
    byte[][] areas = new byte[this.rowCount][this.columnCount];
    for (int i = 0; i < areas.length; i++) {
      for (int j = 0; j < areas[i].length; j++) {
        if (this.cells.get(i * this.columnCount + j).selected) {
          areas[i][j] = 1;
        } else {
          areas[i][j] = 0;
        }
      }
    }
    return areas;
  }
  
  protected void onDraw(Canvas canvas)
  {
    // The grid is drawn first and the cells after, so selected fills cover the lines.
    drawGrid(canvas);
    drawCells(canvas);
  }
  
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    // Zero sizes occur before layout; skipping them avoids zero-sized cells.
    if ((width == 0) || (height == 0)) {
      return;
    }
    // The minimum is captured only when the layout size was 0 or match_parent. After that,
    // viewWidth holds a real width, so the minimum is not captured again.
    if ((this.viewWidth == 0) || (this.viewWidth == -1))
    {
      this.minWidth = width;
      this.minHeight = height;
    }
    this.viewWidth = width;
    this.viewHeight = height;
    // Rebuilds the cell rectangles for the new size while keeping the selection.
    updateCells();
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    // The mask drops the pointer index. A second finger down counts as a down. A finger
    // lifting while others stay (ACTION_POINTER_UP) is ignored. Every event is consumed.
    switch (MotionEvent.ACTION_MASK & event.getAction())
    {
    default: 
      return true;
    case MotionEvent.ACTION_POINTER_DOWN: 
    case MotionEvent.ACTION_DOWN: 
      onTouchDown(event);
      return true;
    case MotionEvent.ACTION_MOVE: 
      onTouchMove(event);
      return true;
    case MotionEvent.ACTION_UP: 
      onTouchUp(event);
      return true;
    }
  }
  
  public void setAreas(long[] rowMasks)
  {
    for (int i = 0; i < rowMasks.length; i++)
    {
      long rowMask = rowMasks[i];
      for (int j = 0; j < this.columnCount; j++) {
        // Bit j of row mask i selects column j, so mask 5 (binary 101) selects columns 0 and 2.
        // Bits only set cells and never clear them, so call setGridSize first to replace a
        // selection. Nothing is redrawn here.
        if ((rowMask & 1L << j) != 0L) {
          this.cells.get(i * this.columnCount + j).selected = true;
        }
      }
    }
  }
  
  public void setAreas(byte[][] areas)
  {
    for (int i = 0; i < areas.length; i++) {
      for (int j = 0; j < areas[i].length; j++) {
        // Any nonzero byte selects the cell; zeros leave it as it was. No redraw is requested.
        if (areas[i][j] != 0) {
          this.cells.get(i * this.columnCount + j).selected = true;
        }
      }
    }
  }
  
  public void setMode(int mode)
  {
    // Changing the mode leaves the existing selection and layout as they are.
    this.mode = mode;
  }
  
  public void setPlayView(PlayWindow playWindow)
  {
    // Must be set before a pinch in mode 2, which resizes this window.
    this.playWindow = playWindow;
  }
}
