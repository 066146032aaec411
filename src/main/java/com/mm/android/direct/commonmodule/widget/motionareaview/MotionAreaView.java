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

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Grid of rowCount by columnCount cells laid over a play window. Mode 0 drags a rectangle to
 * select cells, mode 1 drags one to deselect them, and mode 2 pinches to resize.
 */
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
  private int selectedAlpha = 160;
  private int rowCount = 0;
  private int columnCount = 0;
  private int viewWidth = 0;
  private int viewHeight = 0;
  private int minWidth = 0;
  private int minHeight = 0;
  private int mode = 0;
  private RectF selectionRect;
  private RectF deselectionRect;
  private float downX;
  private float downY;
  private List<ZoneCell> cells = new ArrayList();
  private int startWidth;
  private int startHeight;
  private float startSpan;
  private float currentSpan;
  
  public MotionAreaView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    // Defaults to 250 when the attribute is absent. onSizeChanged treats 0 or -1 here as the cue
    // to record the first real size as the minimum.
    this.viewWidth = paramAttributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_width", 250);
    this.viewHeight = paramAttributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_height", 250);
    this.columnCount = 22;
    this.rowCount = 18;
  }
  
  private float getPointerSpread(MotionEvent paramMotionEvent)
  {
    float f = 0.0F;
    try
    {
      // Distance between the first two pointers. Stays 0 when the event has one pointer and
      // getX(1) throws. A 0 start spread tells onTouchMove that no pinch started.
      f = (float)Math.sqrt((paramMotionEvent.getX(0) - paramMotionEvent.getX(1)) * (paramMotionEvent.getX(0) - paramMotionEvent.getX(1)) + (paramMotionEvent.getY(0) - paramMotionEvent.getY(1)) * (paramMotionEvent.getY(0) - paramMotionEvent.getY(1)));
      return f;
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
      localIllegalArgumentException.printStackTrace();
    }
    return f;
  }
  
  private ZoneCell findCellAt(float paramFloat1, float paramFloat2)
  {
    Iterator localIterator = this.cells.iterator();
    while (localIterator.hasNext())
    {
      ZoneCell localZoneCell = (ZoneCell)localIterator.next();
      // Returns the first cell containing the point, or null when none does.
      if (localZoneCell.rect.contains(paramFloat1, paramFloat2)) {
        return localZoneCell;
      }
    }
    return null;
  }
  
  private void initCells()
  {
    // Rebuilding drops all selections.
    this.cells.clear();
    float f1 = (float)this.viewWidth / this.columnCount;
    float f2 = (float)this.viewHeight / this.rowCount;
    for (int i = 0; i < this.rowCount; i++) {
      for (int j = 0; j < this.columnCount; j++)
      {
        float f3 = j * f1;
        float f4 = i * f2;
        RectF localRectF = new RectF(f3, f4, f3 + f1, f4 + f2);
        ZoneCell localZoneCell = new ZoneCell(localRectF, false);
        // Cells are stored row by row, so the cell at row r, column c is at index r*columnCount +
        // c. With 22 columns, row 1 column 3 is index 25. updateCells, getAreas and both setAreas
        // rely on this order.
        this.cells.add(localZoneCell);
      }
    }
    this.selectionRect = null;
    this.deselectionRect = null;
    invalidate();
  }
  
  private void drawGrid(Canvas paramCanvas)
  {
    Paint localPaint = new Paint();
    localPaint.setFlags(1);
    localPaint.setAntiAlias(true);
    localPaint.setColor(this.gridLineColor);
    localPaint.setStrokeWidth(1.0F);
    localPaint.setStyle(Paint.Style.STROKE);
    localPaint.setAlpha(this.selectedAlpha);
    float f1 = (float)this.viewWidth / this.columnCount;
    float f2 = (float)this.viewHeight / this.rowCount;
    // Each line is drawn twice: once in the grid colour, then 1px further right or down in the
    // highlight colour. There is no line on the left or top edge.
    for (int i = 1; i <= this.columnCount; i++)
    {
      float f5 = f1 * i;
      paramCanvas.drawLine(f5, 0.0F, f5, this.viewHeight, localPaint);
    }
    for (int j = 1; j <= this.rowCount; j++)
    {
      float f4 = f2 * j;
      paramCanvas.drawLine(0.0F, f4, this.viewWidth, f4, localPaint);
    }
    localPaint.setColor(this.gridHighlightColor);
    for (int k = 1; k <= this.columnCount; k++)
    {
      float f3 = 1.0F + k * f1;
      paramCanvas.drawLine(f3, 0.0F, f3, this.viewHeight, localPaint);
    }
    for (int m = 1; m <= this.rowCount; m++)
    {
      float f = m * f2 + 1.0F;
      paramCanvas.drawLine(0.0F, f, this.viewWidth, f, localPaint);
    }
    localPaint.setAlpha(220);
  }
  
  private void updateCells()
  {
    if (this.cells.isEmpty())
    {
      initCells();
      return;
    }
    // Resizes the existing cells in place so selections survive a pinch resize. This assumes the
    // list still holds rowCount*columnCount cells.
    float f1 = (float)this.viewWidth / this.columnCount;
    float f2 = (float)this.viewHeight / this.rowCount;
    for (int i = 0; i < this.rowCount; i++) {
      for (int j = 0; j < this.columnCount; j++)
      {
        float f3 = j * f1;
        float f4 = i * f2;
        int k = i * this.columnCount + j;
        RectF localRectF = ((ZoneCell)this.cells.get(k)).rect;
        localRectF.left = f3;
        localRectF.top = f4;
        localRectF.right = (f3 + f1);
        localRectF.bottom = (f4 + f2);
      }
    }
    invalidate();
  }
  
  private void drawCells(Canvas paramCanvas)
  {
    Paint localPaint = new Paint();
    localPaint.setAntiAlias(true);
    localPaint.setStyle(Paint.Style.FILL);
    Iterator localIterator = this.cells.iterator();
    while (localIterator.hasNext())
    {
      ZoneCell localZoneCell = (ZoneCell)localIterator.next();
      int m;
      if (localZoneCell.selected)
      {
        localPaint.setColor(this.selectedColor);
        m = this.selectedAlpha;
      }
      else
      {
        localPaint.setColor(this.emptyColor);
        // Unselected cells are fully transparent.
        m = 0;
      }
      localPaint.setAlpha(m);
      paramCanvas.drawRect(localZoneCell.rect, localPaint);
    }
    if (this.selectionRect != null)
    {
      localPaint.setColor(this.selectColor);
      localPaint.setAlpha(100);
      paramCanvas.drawRect(this.selectionRect, localPaint);
    }
    if (this.deselectionRect != null)
    {
      localPaint.setColor(this.deselectColor);
      localPaint.setAlpha(100);
      paramCanvas.drawRect(this.deselectionRect, localPaint);
    }
  }
  
  private void onTouchDown(MotionEvent paramMotionEvent)
  {
    this.startSpan = 0.0F;
    this.currentSpan = 0.0F;
    this.selectionRect = null;
    this.deselectionRect = null;
    this.downX = paramMotionEvent.getX();
    this.downY = paramMotionEvent.getY();
    // Keeps the start point inside the view so findCellAt can find a cell on release.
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
    // Also runs for a second finger going down, which is when a pinch can start.
    switch (this.mode)
    {
    case 2:
      this.startSpan = 0.0F;
      this.currentSpan = 0.0F;
      // Two fingers start a pinch: remember the size and finger distance
      if (paramMotionEvent.getPointerCount() > 1)
      {
        this.startWidth = this.viewWidth;
        this.startHeight = this.viewHeight;
        this.startSpan = getPointerSpread(paramMotionEvent);
        if (this.scrollView != null) {
          // Parent scrolling is held off so it does not take the gesture while pinching.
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
  
  private void onTouchMove(MotionEvent paramMotionEvent)
  {
    float f1 = paramMotionEvent.getX();
    float f2 = paramMotionEvent.getY();
    if (f1 < 0.0F) {
      f1 = 1.0F;
    }
    if (f1 > this.viewWidth) {
      f1 = this.viewWidth - 1;
    }
    if (f2 < 0.0F) {
      f2 = 1.0F;
    }
    if (f2 > this.viewHeight) {
      f2 = this.viewHeight - 1;
    }
    switch (this.mode)
    {
    case 0:
      this.selectionRect = new RectF(this.downX, this.downY, f1, f2);
      invalidate();
      break;
    case 1:
      this.deselectionRect = new RectF(this.downX, this.downY, f1, f2);
      invalidate();
      break;
    case 2:
      if ((this.startSpan != 0.0F) && (paramMotionEvent.getPointerCount() > 1))
      {
        if (this.scrollView != null) {
          this.scrollView.setScrollEnable(false);
        }
        if (this.hScrollView != null) {
          this.hScrollView.setScrollEnable(false);
        }
        this.currentSpan = getPointerSpread(paramMotionEvent);
        // Both sides scale by the ratio of finger distances. With a start size of 400x300 and a
        // spread going from 100 to 150, the size becomes 600x450.
        float f3 = this.currentSpan / this.startSpan;
        int i = (int)(this.startWidth * f3);
        int j = (int)(f3 * this.startHeight);
        if (i < this.minWidth) {
          i = this.minWidth;
        }
        if (j < this.minHeight) {
          j = this.minHeight;
        }
        // Zoom is limited to five times the initial size
        if (i > 5 * this.minWidth) {
          return;
        }
        if (j > 5 * this.minHeight) {
          return;
        }
        // The view, the play window and the parent get the same size so the grid stays over the
        // video. The parent must be a FrameLayout, and playWindow must be set before zooming. The
        // resize reaches onSizeChanged, which updates the cells.
        FrameLayout.LayoutParams localLayoutParams1 = new FrameLayout.LayoutParams(i, j);
        setLayoutParams(localLayoutParams1);
        PlayWindow localPlayWindow = this.playWindow;
        FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(i, j);
        localPlayWindow.setLayoutParams(localLayoutParams2);
        FrameLayout localFrameLayout = (FrameLayout)getParent();
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(i, j);
        localFrameLayout.setLayoutParams(localLayoutParams);
      }
      break;
    default:
      break;
    }
    invalidate();
  }
  
  private void onTouchUp(MotionEvent paramMotionEvent)
  {
    this.selectionRect = null;
    this.deselectionRect = null;
    float f1 = paramMotionEvent.getX();
    float f2 = paramMotionEvent.getY();
    if (f1 < 0.0F) {
      f1 = 1.0F;
    }
    if (f1 >= this.viewWidth) {
      f1 = this.viewWidth - 1;
    }
    if (f2 < 0.0F) {
      f2 = 1.0F;
    }
    if (f2 >= this.viewHeight) {
      f2 = this.viewHeight - 1;
    }
    switch (this.mode)
    {
    case 0:
    {
      ZoneCell localZoneCell3 = findCellAt(this.downX, this.downY);
      ZoneCell localZoneCell4 = findCellAt(f1, f2);
      // The drag snaps to whole cells: the box spans both end cells, and every cell fully inside
      // it changes. Going from row 0 column 0 to row 2 column 3 selects 3x4 = 12 cells. Cells
      // outside keep their state.
      float f7 = Math.min(localZoneCell3.rect.left, localZoneCell4.rect.left);
      float f8 = Math.min(localZoneCell3.rect.top, localZoneCell4.rect.top);
      float f9 = Math.max(localZoneCell3.rect.right, localZoneCell4.rect.right);
      float f10 = Math.max(localZoneCell3.rect.bottom, localZoneCell4.rect.bottom);
      RectF localRectF2 = new RectF(f7, f8, f9, f10);
      Iterator localIterator2 = this.cells.iterator();
      while (localIterator2.hasNext())
      {
        ZoneCell localZoneCell5 = (ZoneCell)localIterator2.next();
        if (localRectF2.contains(localZoneCell5.rect)) {
          localZoneCell5.selected = true;
        }
      }
      break;
    }
    case 1:
    {
      ZoneCell localZoneCell1 = findCellAt(this.downX, this.downY);
      ZoneCell localZoneCell2 = findCellAt(f1, f2);
      float f3 = Math.min(localZoneCell1.rect.left, localZoneCell2.rect.left);
      float f4 = Math.min(localZoneCell1.rect.top, localZoneCell2.rect.top);
      float f5 = Math.max(localZoneCell1.rect.right, localZoneCell2.rect.right);
      float f6 = Math.max(localZoneCell1.rect.bottom, localZoneCell2.rect.bottom);
      RectF localRectF1 = new RectF(f3, f4, f5, f6);
      Iterator localIterator1 = this.cells.iterator();
      while (localIterator1.hasNext())
      {
        ZoneCell localZoneCell3 = (ZoneCell)localIterator1.next();
        if (localRectF1.contains(localZoneCell3.rect)) {
          localZoneCell3.selected = false;
        }
      }
      break;
    }
    case 2:
      // Scrolling is turned back on only if a pinch actually started.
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
  
  public void setGridSize(int paramInt1, int paramInt2)
  {
    // Rows come first, then columns. All selections are cleared.
    this.rowCount = paramInt1;
    this.columnCount = paramInt2;
    this.downY = 0.0F;
    this.downX = 0.0F;
    this.selectionRect = null;
    this.deselectionRect = null;
    initCells();
  }
  
  public void setScrollViews(CustomScrollView paramCustomScrollView, CustomHScrollView paramCustomHScrollView)
  {
    this.scrollView = paramCustomScrollView;
    this.hScrollView = paramCustomHScrollView;
  }
  
  public byte[][] getAreas()
  {
    // The result is rows by columns, with 1 for a selected cell and 0 otherwise.
    byte[][] arrayOfByte = (byte[][])Array.newInstance(Byte.TYPE, new int[] { this.rowCount, this.columnCount });
    for (int i = 0; i < arrayOfByte.length; i++) {
      for (int j = 0; j < arrayOfByte[i].length; j++) {
        if (((ZoneCell)this.cells.get(i * this.columnCount + j)).selected) {
          arrayOfByte[i][j] = 1;
        } else {
          arrayOfByte[i][j] = 0;
        }
      }
    }
    return arrayOfByte;
  }
  
  protected void onDraw(Canvas paramCanvas)
  {
    drawGrid(paramCanvas);
    drawCells(paramCanvas);
  }
  
  protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    // Zero sizes from layout passes are skipped so cells never get zero size.
    if ((paramInt1 == 0) || (paramInt2 == 0)) {
      return;
    }
    if ((this.viewWidth == 0) || (this.viewWidth == -1))
    {
      this.minWidth = paramInt1;
      this.minHeight = paramInt2;
    }
    this.viewWidth = paramInt1;
    this.viewHeight = paramInt2;
    updateCells();
  }
  
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // The mask drops the pointer index. A second finger down (5) counts as a down. A finger
    // lifting while others stay (6) is ignored. Every event is consumed.
    switch (0xFF & paramMotionEvent.getAction())
    {
    default: 
      return true;
    case 5: 
    case 0: 
      onTouchDown(paramMotionEvent);
      return true;
    case 2: 
      onTouchMove(paramMotionEvent);
      return true;
    case 1: 
      onTouchUp(paramMotionEvent);
      return true;
    }
  }
  
  public void setAreas(long[] paramArrayOfLong)
  {
    // Each long is a row bitmask, with bit j for column j; 5 selects columns 0 and 2. Cells only
    // get set, never cleared, and nothing is redrawn here.
    for (int i = 0; i < paramArrayOfLong.length; i++)
    {
      long l = paramArrayOfLong[i];
      for (int j = 0; j < this.columnCount; j++) {
        if ((l & 1L << j) != 0L) {
          ((ZoneCell)this.cells.get(i * this.columnCount + j)).selected = true;
        }
      }
    }
  }
  
  public void setAreas(byte[][] paramArrayOfByte)
  {
    // A nonzero byte marks a cell as selected. Cells are never cleared here.
    for (int i = 0; i < paramArrayOfByte.length; i++) {
      for (int j = 0; j < paramArrayOfByte[i].length; j++) {
        if (paramArrayOfByte[i][j] != 0) {
          ((ZoneCell)this.cells.get(i * this.columnCount + j)).selected = true;
        }
      }
    }
  }
  
  public void setMode(int paramInt)
  {
    // 0 selects, 1 deselects and 2 zooms; other values leave dragging with no effect.
    this.mode = paramInt;
  }
  
  public void setPlayView(PlayWindow paramPlayWindow)
  {
    this.playWindow = paramPlayWindow;
  }
}
