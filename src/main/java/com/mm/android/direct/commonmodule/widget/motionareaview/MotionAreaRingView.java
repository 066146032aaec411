/*
 * Draws a half disc split into equal pie sectors, one per entry of a SparseBooleanArray keyed 0 to
 * n-1, and lets a tap toggle the sector under it. onMeasure fits the outer radius to the view, and
 * onDraw puts the centre at the bottom middle. For each sector, onDraw fills it out to
 * selectedRadius if it is on, then adds a tinted overlay, an outline and a label. setProgress sets
 * that fill radius, and at either end of its range it also switches all sectors on or off. A tap
 * is mapped to a sector through calculateAngle and getZoneIndex; that entry is flipped and the
 * same array is handed to the StateListener.
 */
package com.mm.android.direct.commonmodule.widget.motionareaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.mobilecommon.utils.AppLogger;

public class MotionAreaRingView
  extends View
{
  private int selectedColor = Color.argb(150, 25, 157, 255);
  private int ringColor = Color.rgb(25, 157, 255);
  private int overlayColor = Color.argb(100, 25, 157, 255);
  private int strokeColor = Color.argb(80, 255, 255, 255);
  private float innerRadius;
  private float outerRadius;
  /**
   * Radius out to which on sectors are filled. 0 means no fill, and setProgress also treats 0 as
   * the cue to switch every sector on when progress first turns positive.
   */
  private float selectedRadius;
  /**
   * 2 dp in pixels. The centre sits this far above the bottom edge, and the outer radius is
   * reduced by twice this value.
   */
  private float padding;
  private Paint fillPaint;
  private Paint ringPaint;
  private Paint overlayPaint;
  private Paint textPaint;
  private Paint strokePaint;
  private Paint labelPaint;
  /**
   * Key i holds the on/off state of sector i, counted clockwise from the left. The array's size
   * sets the sector count.
   */
  private SparseBooleanArray states;
  /**
   * Set in each onDraw and read by drawZoneLabel and onTouchEvent.
   */
  private PointF center;
  private StateListener listener;
  private Context context;
  
  public MotionAreaRingView(Context context)
  {
    super(context);
  }
  
  public MotionAreaRingView(Context context, AttributeSet attrs)
  {
    this(context, attrs, -1);
  }
  
  public MotionAreaRingView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initPaints(context);
  }
  
  // Angle of (x2, y2) around (x1, y1) in the clockwise degrees used by drawArc
  private float calculateAngle(float x1, float y1, float x2, float y2)
  {
    // Points above the centre map to 180 to 360. Straight left takes the π branch with asin 0,
    // giving 180. Straight up (dx 0, dy -r) gives π - π/2, so 360 - 90 = 270. Straight right gives
    // 0, so 360. Points below the centre come out under 180.
    return (float)(360.0D - ((x2 - x1 > 0.0F ? y2 - y1 > 0.0F ? 6.283185307179586D - Math.asin((y2 - y1) / Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1))) : -Math.asin((y2 - y1) / Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1))) : 3.141592653589793D + Math.asin((y2 - y1) / Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)))) * 180.0D / 3.141592653589793D % 360.0D));
  }
  
  private int getZoneIndex(float angle)
  {
    if (this.states != null)
    {
      if (this.states.size() == 0) {
        return 0;
      }
      for (int i = 0; i < this.states.size(); i++) {
        // Sector i covers the range (180 + i·180/n, 180 + (i+1)·180/n]. With three sectors these
        // are (180,240], (240,300] and (300,360], so 250 gives 1. An angle of exactly 180 matches
        // no sector and falls back to 0.
        if ((angle > i * 180.0F / this.states.size() + 180.0F) && (angle <= 180.0F + (i + 1) * 180.0F / this.states.size())) {
          return i;
        }
      }
      return 0;
    }
    return 0;
  }
  
  private void initPaints(Context context)
  {
    this.context = context;
    this.states = new SparseBooleanArray();
    this.fillPaint = new Paint();
    this.fillPaint.setAntiAlias(true);
    this.fillPaint.setStyle(Paint.Style.FILL);
    this.strokePaint = new Paint();
    this.strokePaint.setAntiAlias(true);
    this.strokePaint.setStrokeWidth(1.0F);
    this.strokePaint.setColor(this.strokeColor);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.ringPaint = new Paint();
    this.ringPaint.setAntiAlias(true);
    this.ringPaint.setColor(this.ringColor);
    this.overlayPaint = new Paint();
    this.overlayPaint.setAntiAlias(true);
    this.overlayPaint.setColor(this.overlayColor);
    this.textPaint = new Paint();
    this.textPaint.setAntiAlias(true);
    this.textPaint.setTextAlign(Paint.Align.CENTER);
    // Colour -1 is 0xFFFFFFFF, opaque white.
    this.textPaint.setColor(-1);
    this.labelPaint = new Paint();
    this.labelPaint.setColor(-1);
    this.labelPaint.setTextSize(35.0F);
    this.labelPaint.setTextAlign(Paint.Align.CENTER);
    this.padding = CommonUtils3.dipToPx(context, 2.0F);
  }
  
  private void drawZoneLabel(Canvas canvas, float angle, String label)
  {
    // Labels are drawn only for angles across the upper half.
    if ((this.states == null) || (this.states.size() == 0) || (angle < 180.0F) || (angle > 360.0F)) {
      return;
    }
    Rect textBounds = new Rect();
    float textSize;
    // Text shrinks as the sector count grows so labels fit narrower slices: up to 3 sectors 17 dp,
    // up to 6 sectors 14 dp, otherwise 10 dp.
    if (this.states.size() <= 3) {
      textSize = 17.0F;
    } else if (this.states.size() <= 6) {
      textSize = 14.0F;
    } else {
      textSize = 10.0F;
    }
    this.textPaint.setTextSize(CommonUtils3.dipToPx(this.context, textSize));
    this.textPaint.getTextBounds(label, 0, label.length(), textBounds);
    double xRadius;
    double elevation;
    if ((angle > 180.0F) && (angle <= 270.0F))
    {
      // Both branches put the label on a circle of 0.65 * outerRadius at the given angle. At 270,
      // elevation is 90, so x is 0 and y is 0.65 * outerRadius above the centre.
      xRadius = -this.outerRadius * 0.65D;
      elevation = angle - 180.0F;
    }
    else
    {
      xRadius = this.outerRadius * 0.65D;
      elevation = 360.0F - angle;
    }
    float x = (float)(xRadius * Math.cos(Math.toRadians(elevation)));
    float y = (float)(-this.outerRadius * 0.65D * Math.sin(Math.toRadians(elevation)));
    // Adding half the text height lowers the baseline so the text is centred vertically on the
    // computed point.
    canvas.drawText(label, x + this.center.x, y + textBounds.height() / 2 + this.center.y, this.textPaint);
  }
  
  public boolean setProgress(int percent)
  {
    if (this.states != null)
    {
      if (this.states.size() == 0) {
        return false;
      }
      if ((percent > 0) && (percent <= 100))
      {
        // Coming from zero, a positive value first switches every sector on, so raising progress
        // from off lights all sectors.
        if (this.selectedRadius == 0.0F) {
          for (int k = 0; k < this.states.size(); k++) {
            this.states.put(k, true);
          }
        }
        // Example: percent 50 with outerRadius 200 gives a fill radius of 100. outerRadius is 0
        // until onMeasure has run.
        this.selectedRadius = (this.outerRadius * (percent / 100.0F));
        postInvalidate();
        return true;
      }
      if (percent == 0)
      {
        this.selectedRadius = 0.0F;
        for (int j = 0; j < this.states.size(); j++) {
          this.states.put(j, false);
        }
        postInvalidate();
        return true;
      }
    }
    return false;
  }
  
  public SparseBooleanArray getStates()
  {
    // Returns the view's own array, so changes made through it show on the next redraw.
    return this.states;
  }
  
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if ((this.states == null) || (this.states.size() == 0)) {
      return;
    }
    // The centre is at the bottom middle, lifted by padding, so the half disc above it stays on
    // screen.
    this.center = new PointF(getWidth() / 2, getHeight() - this.padding);
    RectF outerRect = new RectF(this.center.x - this.outerRadius, this.center.y - this.outerRadius, this.center.x + this.outerRadius, this.center.y + this.outerRadius);
    RectF selectedRect = new RectF(this.center.x - this.selectedRadius, this.center.y - this.selectedRadius, this.center.x + this.selectedRadius, this.center.y + this.selectedRadius);
    RectF innerRect = new RectF(this.center.x - this.innerRadius, this.center.y - this.innerRadius, this.center.x + this.innerRadius, this.center.y + this.innerRadius);
    float labelAngle = 180.0F;
    for (int i = 0; i < this.states.size(); i++)
    {
      if (this.states.get(i)) {
        this.fillPaint.setColor(this.selectedColor);
      } else {
        // Off sectors use colour 0, which is fully transparent, so only on sectors show the fill.
        this.fillPaint.setColor(0);
      }
      // Sector i starts at 180 + i·180/n and spans 180/n degrees; with n = 4 the second sector
      // runs from 225 to 270. Passing true for useCenter draws a pie wedge.
      canvas.drawArc(selectedRect, 180.0F + i * (180.0F / this.states.size()), 180.0F / this.states.size(), true, this.fillPaint);
      canvas.drawArc(outerRect, 180.0F + i * (180.0F / this.states.size()), 180.0F / this.states.size(), true, this.overlayPaint);
      canvas.drawArc(outerRect, 180.0F + i * (180.0F / this.states.size()), 180.0F / this.states.size(), true, this.strokePaint);
      String label = "Zone" + (i + 1) + (this.states.get(i) ? " On" : " Off");
      // The first label sits in the middle of its sector, the rest one sector further each
      labelAngle += (i == 0) ? 180.0F / this.states.size() / 2.0F : 180.0F / this.states.size();
      drawZoneLabel(canvas, labelAngle, label);
    }
    // The small hub semicircle is drawn last so it covers the point where the wedges meet.
    canvas.drawArc(innerRect, 180.0F, 180.0F, true, this.ringPaint);
    canvas.drawArc(innerRect, 180.0F, 180.0F, true, this.strokePaint);
  }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(width, height);
    float radius;
    // The half disc needs a width of 2r and a height of r. When height*2 exceeds width, the width
    // is the limit: 400×300 gives 200. Otherwise the height is: 400×150 gives 150. The height >
    // width test is already covered by the second test.
    if ((height > width) || (height * 2 > width)) {
      radius = width / 2;
    } else {
      radius = height;
    }
    this.outerRadius = (radius - 2.0F * this.padding);
    // The hub radius is a twentieth of the outer radius.
    this.innerRadius = (this.outerRadius / 20.0F);
    AppLogger.log("32752", "MotionAreaRingView mBigCircleRadius->" + this.outerRadius + "& mSmallCircleRadius->" + this.innerRadius);
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    // Only the initial press toggles a sector. center is set in onDraw, so the view must have been
    // drawn before a tap.
    if ((event.getAction() == MotionEvent.ACTION_DOWN) && (this.states != null) && (this.states.size() != 0))
    {
      int dx = Math.abs((int)this.center.x - (int)event.getX());
      int dy = Math.abs((int)this.center.y - (int)event.getY());
      double distance = Math.sqrt(Math.pow(dx, 2.0D) + Math.pow(dy, 2.0D));
      // Taps outside the outer radius are ignored. The distance is computed from coordinates
      // truncated to int.
      if ((int)distance <= this.outerRadius)
      {
        float angle = calculateAngle(this.center.x, this.center.y, event.getX(), event.getY());
        if ((180.0D <= angle) && (angle <= 360.0D) && (this.listener != null))
        {
          // While every sector is off, as after setProgress(0), taps toggle nothing.
          if (this.states.indexOfValue(true) < 0) {
            return super.onTouchEvent(event);
          }
          int zone = getZoneIndex(angle);
          this.states.put(zone, !this.states.get(zone));
          invalidate();
          // The listener receives the view's own array, not a copy.
          this.listener.onStatesChanged(this.states);
        }
      }
    }
    // The result comes from View.onTouchEvent, so whether the rest of the gesture is delivered
    // depends on the view being clickable.
    return super.onTouchEvent(event);
  }
  
  public void setListener(StateListener listener)
  {
    this.listener = listener;
  }
  
  public void setRadius(int percent)
  {
    // Unlike setProgress, this changes no sector state and does not request a redraw. outerRadius
    // is 0 until onMeasure has run.
    this.selectedRadius = (this.outerRadius * (percent / 100.0F));
  }
  
  public void setStates(SparseBooleanArray states)
  {
    // Null or empty arrays are ignored and the previous array is kept.
    if ((states == null) || (states.size() == 0)) {
      return;
    }
    // Stores the caller's array itself. Keys must run from 0 to n-1, because drawing and toggling
    // look sectors up by index.
    this.states = states;
    postInvalidate();
  }
  
  public static abstract interface StateListener
  {
    /**
     * Called after each tap toggle, with the view's own state array.
     */
    public abstract void onStatesChanged(SparseBooleanArray states);
  }
}
