/*
 * Draws a vertically scrolling lyric list: lines come from a TreeMap keyed by line number, the
 * line at lrcIndex is drawn highlighted, and the lines before and after it are stacked from
 * offsetY. A caller supplies the map with setLrcmap, enables drawing with setBlLrc and sets the
 * text size. SelectIndex maps a play time to lrcIndex, and SpeedLrc turns that line's on-screen
 * position into a scroll step. offsetY moves through setOffsetY and through touch drags while
 * lyrics are on. With lyrics off, onDraw shows only a not-found message.
 */
package com.priratia.sdl.music.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.TreeMap;

/**
 * 歌词画布
 * 
 */
public class LyricView extends View {
	/**
	 * Static, so setBlLrc on any instance switches drawing and touch handling for every LyricView.
	 */
	private static boolean blLrc = false;
	private boolean blScrollView = false;

	private float mX;
	private float touchY, touchX;
	/**
	 * Keys must run from 0 to size-1 without gaps, since the draw and search loops call get(i) for
	 * each index and dereference the result.
	 */
	private TreeMap<Integer, LyricObject> lrc_map;
	private int lrcIndex = 0;
	/**
	 * Line i is drawn at offsetY + (SIZEWORD + INTERVAL) * i, shifted further by the extra rows of
	 * wrapped lines.
	 */
	private float offsetY;// 歌词滚动条的滚动位置的起点

	/**
	 * Starts at 0, so text has no usable size until SetTextSize or setSIZEWORD runs.
	 */
	private int SIZEWORD = 0;// 字体大小
	/**
	 * Spacing SpeedLrc uses before the first draw; onDraw resets it to SIZEWORD.
	 */
	private int INTERVAL = 45;
	Paint paint = new Paint();// 基础Paint
	Paint paintHL = new Paint();// 高亮Paint

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LyricView(Context context) {
		super(context);
		init();
	}

	/**
	 * 在Canvas画布上画歌词的关键函数
	 * 
	 * 1. 画当前歌词之前的部分 从当前开始向上 2. 画当前歌词
	 * 
	 * 3. 画之后部分 4. 无歌词时画提示文字
	 * 
	 * @param canvas
	 *            画布
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (blLrc) {
			paintHL.setTextSize(SIZEWORD);
			paint.setTextSize(SIZEWORD);
			// Each line step becomes twice the text size, e.g. 30 gives 60 pixels.
			INTERVAL = SIZEWORD;

			TextPaint textPaintTest = new TextPaint();// 特殊Paint，为了计算歌词行数
			textPaintTest.setTextAlign(Paint.Align.CENTER);// 居中对齐
			textPaintTest.setColor(Color.rgb(0x78, 0xd5, 0xf4));// 浅蓝色
			textPaintTest.setAntiAlias(true);// 抗锯齿
			textPaintTest.setAlpha(0);// 透明的 alpha 值为 0
			textPaintTest.setTextSize(SIZEWORD);

			TextPaint textPaintHL = new TextPaint();// 高亮paint
			textPaintHL.setTextAlign(Paint.Align.CENTER);
			textPaintHL.setColor(Color.rgb(0x78, 0xd5, 0xf4));// 浅蓝色
			textPaintHL.setAntiAlias(true);
			textPaintHL.setAlpha(255);
			textPaintHL.setTextSize(SIZEWORD);

			TextPaint textPaint = new TextPaint();
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setColor(Color.WHITE);
			textPaint.setAntiAlias(true);
			textPaint.setDither(true);
			textPaint.setAlpha(180);
			textPaint.setTextSize(SIZEWORD);

			int line;
			// 画当前行
			LyricObject currenttemp = lrc_map.get(lrcIndex);
			line = 0;
			if (currenttemp != null) {
				// Walks upward from the line above the current one and stops once a line's
				// unwrapped position is above the top edge.
				for (int i = lrcIndex - 1; i >= 0; i--) {
					LyricObject temp = lrc_map.get(i);
					if (offsetY + (SIZEWORD + INTERVAL) * i < 0)
						break;
					// Laid out with the fully transparent paint only to learn its wrapped row
					// count; drawing it leaves no visible mark.
					StaticLayout currentlayout = new StaticLayout(temp.lrc,
							textPaintTest, getMeasuredWidth() - 10,
							Layout.Alignment.ALIGN_NORMAL, 0, SIZEWORD
									+ INTERVAL, true);
					currentlayout.draw(canvas);
					int cur = currentlayout.getLineCount() - 1;
					// Subtracting line and cur lifts an earlier line by its own extra rows plus
					// those of the wrapped lines drawn below it.
					canvas.translate(mX, offsetY + (SIZEWORD + INTERVAL)
							* (i - line - cur));

					StaticLayout layout = new StaticLayout(temp.lrc, textPaint,
							getMeasuredWidth() - 10,
							Layout.Alignment.ALIGN_NORMAL, 0, SIZEWORD
									+ INTERVAL, true);
					layout.draw(canvas);
					canvas.translate(-mX,
							-(offsetY + (SIZEWORD + INTERVAL) * (i - line - cur)));
					line = line + (layout.getLineCount() - 1);
				}
				StaticLayout currentlayout = new StaticLayout(currenttemp.lrc,
						textPaintHL, getMeasuredWidth() - 10,
						Layout.Alignment.ALIGN_NORMAL, 0, SIZEWORD + INTERVAL,
						true);
				// The translate is undone right after drawing so every layout starts from the same
				// origin.
				canvas.translate(mX, offsetY + (SIZEWORD + INTERVAL)
						* (lrcIndex));
				currentlayout.draw(canvas);
				canvas.translate(-mX,
						-(offsetY + (SIZEWORD + INTERVAL) * lrcIndex));
				// Restarts the count at the current line's extra rows so the following lines begin
				// below all of its wrapped rows.
				line = currentlayout.getLineCount() - 1;
				for (int i = lrcIndex + 1; i < lrc_map.size(); i++) {
					LyricObject temp = lrc_map.get(i);
					// Stops at a fixed 600-pixel bound, whatever the view's height.
					if (offsetY + (SIZEWORD + INTERVAL) * i > 600)
						break;

					StaticLayout layout = new StaticLayout(temp.lrc, textPaint,
							getMeasuredWidth() - 10,
							Layout.Alignment.ALIGN_NORMAL, 0, SIZEWORD
									+ INTERVAL, true);
					canvas.translate(mX, offsetY + (SIZEWORD + INTERVAL)
							* (i + line));
					layout.draw(canvas);
					canvas.translate(-mX, -(offsetY + (SIZEWORD + INTERVAL)
							* (i + line)));
					line = line + (layout.getLineCount() - 1);
				}
			}
		} else {
			paint.setTextSize(SIZEWORD);
			// Drawn at a fixed y of 310 in the lyric text size.
			canvas.drawText("找不到歌词", mX, 310, paint);

		}

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!blLrc)
			return super.onTouchEvent(event);
		else {
			float ft = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchX = event.getX();// 获取坐标
				break;
			case MotionEvent.ACTION_MOVE:
				// touchY still holds the previous event's y, set at the end of every call, so this
				// is the drag delta; moving from 400 to 380 scrolls offsetY up by 20.
				touchY = ft - touchY;
				offsetY = offsetY + touchY;
				break;
			case MotionEvent.ACTION_UP:
				blScrollView = false;
				break;
			default:
				break;
			}

			touchY = ft;
		}

		// Every event is consumed while lyrics are on.
		return true;
	}

	public void init() {
		lrc_map = new TreeMap<Integer, LyricObject>();
		offsetY = 320;
		paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setAlpha(180);

		paintHL = new Paint();
		paintHL.setTextAlign(Paint.Align.CENTER);
		paintHL.setColor(Color.rgb(0x78, 0xd5, 0xf4));// 浅蓝色
		paintHL.setAntiAlias(true);
		paintHL.setAlpha(255);
	}

	public void SetTextSize(int pixelSize) {
		if (blLrc)
			if (lrc_map.get(0) != null) {
				int lrclength = lrc_map.get(0).lrc.length();
				for (int i = 1; i < lrc_map.size(); i++) {
					LyricObject temp = lrc_map.get(i);
					if (lrclength < temp.lrc.length()) {
						lrclength = temp.lrc.length();
					}
				}
				SIZEWORD = pixelSize;
			}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Horizontal center used as the x origin for every centered line.
		mX = w * 0.5f;// 居中显示
		super.onSizeChanged(w, h, oldw, oldh);

	}

	/**
	 *  歌词速度调整
	 *
	 *
	 * @return speed
	 */
	public Float SpeedLrc() {
		float speed = 0;
		// Once the current line is more than 220 pixels down, the step is the excess over 20, e.g.
		// 320 gives (320 - 220) / 20 = 5; otherwise it is 0.
		if (offsetY + (SIZEWORD + INTERVAL) * lrcIndex > 220) {
			speed = (offsetY + (SIZEWORD + INTERVAL) * lrcIndex - 220) / 20;
		}else if (offsetY + (SIZEWORD + INTERVAL) * lrcIndex < 120){
			Log.i("mxmusic", "speed is too fast!!!");
			speed = 0;
		}
		return speed;
	}

	public int SelectIndex(int time) {
		if (blLrc) {
			int index = 0;
			// Counts lines starting strictly before time, e.g. begin times 0, 5000, 9000 at time
			// 6000 count 2 and give index 1; begin times must rise with the key.
			for (int k = 0; k < lrc_map.size(); k++) {
				LyricObject temp = lrc_map.get(k);
				if (temp.begintime < time)
					index++;
			}
			lrcIndex = index - 1;
			if (lrcIndex < 0)
				lrcIndex = 0;
			return lrcIndex;
		}
		// With lyrics off, lrcIndex is left unchanged.
		return 0;
	}

	public void setLrcmap(TreeMap<Integer, LyricObject> lrc_map) {
		// Replaces the map without resetting lrcIndex or offsetY.
		this.lrc_map = lrc_map;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public int getSIZEWORD() {
		return SIZEWORD;
	}

	public void setSIZEWORD(int sIZEWORD) {
		SIZEWORD = sIZEWORD;
	}

	public void setBlLrc(boolean b) {
		blLrc = b;
	}

}
