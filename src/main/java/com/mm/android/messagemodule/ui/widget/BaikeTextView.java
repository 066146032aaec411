/*
 * Draws its own text instead of TextView's, wrapping it character by character and stretching full
 * lines to the view width. onMeasure keeps the measured width and replaces the height with
 * computeHeight, which trims and formats the text, splits it into TextLine ranges with splitLines
 * and multiplies the line count by text size plus line spacing. onDraw re-reads the text,
 * refreshes paint size, colour and padding, and draws the ranges stored by the last measure, so
 * the text must not change between measure and draw without a new measure.
 */
package com.mm.android.messagemodule.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mm.android.messagemodule.R;

import java.util.ArrayList;

public class BaikeTextView extends TextView {

	public Context context = null;
	public Paint paint = null;
	public int baikeHeight = 0; // 控件高度
	/**
	 * Used by splitLines as the wrap width; it keeps this default only until the first measure.
	 */
	public int viewWidth = 1920; // 控件宽度
	public String text = ""; // BaikeTextView展示字符串
	private ArrayList<TextLine> lines; // 每一个元素代表一行信息，包括起始位置和结束位置
	public float lineSpacing = 25f; // 字体垂直行距
	public int lineOffset = -2; // 字体偏移	
	public float textSize = 0; // 字体大小
	public int textColor = 0xffbbbbbb; // 字体颜色
	public int textSizePx = 0; // 字体大小像素
	/**
	 * Both paddings are copied from the view in onDraw, so splitLines, which runs during
	 * onMeasure, sees the values from the previous draw, which are zero before the first one.
	 */
	public int paddingLeft = 0;
	public int paddingRight = 0;

	public BaikeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * 计算BaikeTextView的高度及行数
	 * 
	 * @param width
	 *            控件宽度
	 * @return 控件高度
	 */
	private int computeHeight(int width) {
		viewWidth = width;
		textSize = getTextSize();
		lineSpacing = getLineSpacing();
		if (paint == null) {
			paint = new Paint();
		}
		paint.setTextSize(getTextSize());
		text = getText().toString().trim();
		text = formatText(context, text);
		lines = splitLines(text);
		// Example: 3 lines with a 40 px text size and 10 px spacing give a height of 3 * 50 = 150.
		return (int) (lines.size() * (lineSpacing + textSize));
	}

	/* 通过额外的代码拿到控件的行间距 */
	private float getLineSpacing() {
		// From API 16 the spacing is the extra line spacing set on the TextView; earlier versions
		// use a fixed 10dp dimension.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return getLineSpacingExtra();// 行间距
		} else {
			return getResources().getDimensionPixelSize(R.dimen.message_module_dp_10);// 行间距
		}
	}

	/**
	 * 处理字符串
	 */
	public String formatText(Context context, String str) {
		if (context == null || str == null || str.equals("")) {
			return "";
		}
		return TextUtil.replaceSpaces(str);
	}

	/**
	 * 换行，每一行都对应一个TextLine对象，在TextLine对象中会有startIndex和endIndex标记下标的头和尾
	 * 当进行绘制文本时，直接按照TextLine中的startIndex和endIndex下标来进行绘制
	 */
	public ArrayList<TextLine> splitLines(String text) {
		ArrayList<TextLine> lines = new ArrayList<TextLine>(); // 若text为null或""，直接返回
		if (text == null) {
			return lines;
		} else if (text.isEmpty()) {
			return lines;
		}
		int start = 0; // 字符开始位置
		int end = 0; // 字符结束位置
		
		int widthAcc = 0; // 单前字符所在此行的累计宽度
		int lineAcc = 0;  // 文本所在行号
		for (end = 0; end < text.length(); end++) {
			char tempCh = text.charAt(end);
			// 获取此字符的“当前行累计宽度”
			float characterWidth = 0;
			String subStr = String.valueOf(tempCh);
			if (subStr != null && !subStr.isEmpty()) { 
				characterWidth = TextUtil.measureTextWidth(subStr,
						paint);
			}
			// A newline closes the current line and is kept as that line's last index; a newline
			// at the very start of a line is measured like any other character instead.
			if (tempCh == '\n' && start != end) { // 换行符，当前字符即end下标为此行最后一个字符
				lineAcc++;
				addLine(start, end, lineAcc, 0, lines);
				if (end == text.length() - 1) { // 全部段落拆分完，退出循环，返回
					return lines;
				}
				widthAcc = 0;
				start = end + 1;
				continue;
			}
			widthAcc += Math.ceil(characterWidth);
			// end > start means a line holds at least two characters before it can break. The
			// rules below keep an opening bracket off the end of a line, keep a closing bracket
			// and any non-opening punctuation after it on this line, and move an overflowing plain
			// character to the next line.
			if (widthAcc >= viewWidth - paddingRight && end > start) { // 当前字符为此行最后一个字符
				lineAcc++;
				if (TextUtil.isLeftBracket(tempCh)) { //此行最后一个字符为左半边标点符号时，end-1为当前行的最后一个字符
					end--;
					// Each justify offset is the kept width minus viewWidth, divided by the gap
					// count end - start. Example: ten characters 950 px wide in a 1000 px view
					// give -50 / 9, so each advance in drawLines grows by about 5.6 px and the
					// line fills the width.
					addLine(start, end, lineAcc,(float) (widthAcc - Math.ceil(characterWidth) - viewWidth)/ (end - start), lines);
				} else if (TextUtil.isRightBracket(tempCh)) { //此行最后一个字符为右半边标点符号时，分两种情况：
					if (end == text.length() - 1) { // 1) 若为此段落最后一个字符，直接将此段落拆分到此行，并直接返回
						addLine(start, end, lineAcc,0, lines);
						return lines;
					} else { // 2) 若不是此段落最后一个字符，end为当前行最后一个字符
						char nextTempCh = text.charAt(end + 1);
						if (TextUtil.isAsciiPunctuation(nextTempCh) || TextUtil.isCjkPunctuation(nextTempCh)) {
							if (!TextUtil.isLeftBracket(nextTempCh)) { //若下一个字符是标点符号，且不是左半边，end+1为当前行的最后一个字符
								float lastCh = 0;
								subStr = String.valueOf(nextTempCh);
								if (subStr != null && !subStr.isEmpty()) {
									lastCh = TextUtil.measureTextWidth(subStr,paint);
								}
								end++;
								addLine(start, end, lineAcc, (float) (widthAcc+ Math.ceil(lastCh) - viewWidth)/ (end - start), lines);
							}else { //若端下一个字符是标点符号，且是左半边，end为当前行的最后一个字符
								addLine(start, end, lineAcc,(float) (widthAcc - viewWidth)/ (end - start), lines);
							}
						} else { //若下一个字符不是标点符号，end为当前行的最后一个字符
							addLine(start, end, lineAcc,(float) (widthAcc - viewWidth)/ (end - start), lines);
						}
					}
				} else if (TextUtil.isAsciiPunctuation(tempCh)|| TextUtil.isCjkPunctuation(tempCh)) { // 当前行最后一个字符是标点符号，且既不是左半边，也不是右半边，end为当前行的最后一个字符
					addLine(start, end, lineAcc,
							(float) (widthAcc - viewWidth) / (end - start), lines);
				} else { // 当前行最后一个字符不是标点符号，也不是括号
					if (end - 1 >= 0) {
						char lastTempCh = text.charAt(end - 1); 
						if (TextUtil.isLeftBracket(lastTempCh) && end - 2 >= start) { // 当前行最后一个字符不是标点符号，也不是括号，若end-1为左半边括号，则end-2为当前行最后一个字符
							float lastCh = 0;
							subStr = String.valueOf(lastTempCh);
							if (subStr != null && !subStr.isEmpty()) {
								lastCh = TextUtil.measureTextWidth(subStr,
										paint);
							}
							end -= 2;
							addLine(start, end,
									lineAcc,
									(float) (widthAcc - Math
											.ceil(characterWidth)
											- Math.ceil(lastCh) - viewWidth)
											/ (end - start), lines); 
						} else { // 当前行最后一个字符不是标点符号，也不是括号，end-1不是左半边括号，则end-1为当前行最后一个字符
							end--;
							addLine(start, end,
									lineAcc,
									(float) (widthAcc - Math
											.ceil(characterWidth) - viewWidth)
											/ (end - start), lines); 
						}
					}
				}
				if (end == text.length() - 1) {
					return lines;
				}
				widthAcc = 0;
				// When end was moved back, the characters after it are read again as the start of
				// the next line with the width reset; when it was moved forward, that punctuation
				// mark stays on this line.
				start = end + 1; // 下一个开始位置
			} else if (end == text.length() - 1) { // 最后一个字符，剩余部分作为最后一行
				lineAcc++;
				addLine(start, end, lineAcc, 0, lines);
				return lines;
			}

		}
		return lines;
	}

	/**
	 * lineSpan is the 1-based line number, which drawLines uses to place the baseline.
	 */
	public void addLine(int startIndex, int endIndex, int lineSpan,
			float justifyOffset, ArrayList<TextLine> textLines) {
		if (textLines == null) {
			return;
		}
		TextLine textLine = new TextLine();
		textLine.setLineSpan(lineSpan);
		textLine.setStartIndex(startIndex);
		textLine.setEndIndex(endIndex);
		textLine.setJustifyOffset(justifyOffset);
		textLines.add(textLine);
	}

	/**
	 * 绘制各行文本内容
	 */
	public void drawLines(ArrayList<TextLine> lines, String text, Canvas canvas) {
		if (lines == null || canvas == null || text == null) {
			return;
		} else if (text.equals("")) {
			return;
		}
		for (int i = 0; i < lines.size(); i++) {
			TextLine temp = lines.get(i);
			int startIdx = temp.getStartIndex();
			int endIdx = temp.getEndIndex();
			float justifyOffset = temp.getJustifyOffset();
			int lineSpan = temp.getLineSpan();
			// Set from the last line, including when there is only one line.
			if (i == lines.size() - 1) {
				baikeHeight = (int) (lineSpan * (lineSpacing + textSize));
			}
			if (startIdx > endIdx || endIdx > text.length() - 1) {// startIdx, endIdx异常时直接跳过这句话不做展示
				continue;
			}
			float tempAcc = 0; // 字符展示的累计宽度
			for (int k = startIdx; k <= endIdx; k++) {
				char tempChar = text.charAt(k);
				String subStr = String.valueOf(tempChar);
				if (subStr == null || subStr.equals("")) {
					continue;
				} else if (tempChar == '\n') {
					subStr = "";
				}
				if (k > endIdx) {
					break;
				}
				if (k >= startIdx && k <= endIdx && lineSpan >= 1) {
					canvas.drawText(subStr,
							paddingLeft + tempAcc,
							textSizePx
									* lineSpan
									- lineOffset
									+ (lineSpan - 1)
									* lineSpacing,
							paint);

					// Subtracting a negative justify offset widens each advance, spreading the
					// line across the width.
					tempAcc += TextUtil.measureTextWidth(subStr,
							paint) - justifyOffset;
				}
			}
		}

	}

	/**
	 * Reflects the last drawn line, so it is zero until an onDraw has drawn lines.
	 */
	public int getBaikeTextHeight() {
		return baikeHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		text = getText().toString().trim();
		text = formatText(context, text);
		if (text == null || text.equals("")) {
			return;
		}
		textSize = getTextSize();
		textSizePx = (int) textSize;
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		textColor = getCurrentTextColor();
		lineSpacing = getLineSpacing();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		drawLines(lines, text, canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = getMeasuredWidth();
		int viewHeight = computeHeight(widthSize);
		// The computed height replaces whatever height the parent's spec allowed.
		setMeasuredDimension(widthSize, viewHeight);
	}

	/**
	 * One drawn line: inclusive start and end indexes into the formatted text, the per-character
	 * advance correction and the 1-based line number.
	 */
	public static class TextLine {

		private int startIndex;
		private int endIndex;
		private float justifyOffset;
		private int lineSpan;

		public int getStartIndex() {
			return startIndex;
		}

		public void setJustifyOffset(float justifyOffset) {
			this.justifyOffset = justifyOffset;
		}

		public void setStartIndex(int startIndex) {
			this.startIndex = startIndex;
		}

		public int getEndIndex() {
			return endIndex;
		}

		public void setEndIndex(int endIndex) {
			this.endIndex = endIndex;
		}

		public int getLineSpan() {
			return lineSpan;
		}

		public void setLineSpan(int lineSpan) {
			this.lineSpan = lineSpan;
		}

		public float getJustifyOffset() {
			return justifyOffset;
		}
	}
}
