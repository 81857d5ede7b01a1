/*
 * A gray bitmap covers the view. Touches build a Path that onDraw strokes onto the bitmap with a
 * CLEAR paint, erasing the cover where the finger went. Each touched point also marks a cell in a
 * 10 by 10 grid, and once half the cells are marked the cover stops drawing and NewYearDialog's
 * static instance is asked for the award.
 */
package com.obtalor.gamecenter.sdk.offline.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.obtalor.gamecenter.sdk.offline.ui.dialog.NewYearDialog;

/**
 * 刮刮卡：盖在当天奖励上的涂层，手指划过的路径被擦除。
 * 刮开的面积按 GRID x GRID 的格子统计，刮开约一半时涂层消失并领取奖励。
 */
public class GuaGuaKaView extends View {
	private static final int GRID = 10;
	private final boolean[][] cells = new boolean[GRID][GRID];
	private int scratchedCells = 0;
	private boolean isTouched = false;
	private boolean isFinished = false;
	private Bitmap coverBitmap = null;
	private Canvas coverCanvas = null;
	private final Paint erasePaint = new Paint();
	private final Path path = new Path();
	private float lastX;
	private float lastY;

	public GuaGuaKaView(Context context, float scale) {
		super(context);
		erasePaint.setAntiAlias(true);
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		// CLEAR mode makes the stroke erase cover pixels; the width is 80 px times scale, for
		// example 32 px at 0.4.
		erasePaint.setStrokeWidth(80 * scale);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			// A resize makes a fresh all-gray cover, so scratches already drawn on the bitmap are
			// lost.
			coverBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			coverCanvas = new Canvas(coverBitmap);
			coverCanvas.drawColor(Color.GRAY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isFinished && coverBitmap != null) {
			// The whole path is redrawn each frame, so everything scratched so far stays erased.
			coverCanvas.drawPath(path, erasePaint);
			canvas.drawBitmap(coverBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A zero size would divide by zero in markCell; after finishing, touches are consumed and
		// ignored.
		if (isFinished || getWidth() == 0 || getHeight() == 0) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the first press notifies the dialog.
			if (!isTouched) {
				isTouched = true;
				if (NewYearDialog.newYearDialog != null) {
					NewYearDialog.newYearDialog.refreshIvHander();
				}
			}
			path.moveTo(x, y);
			markCell(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(x, y);
			// 沿划过的线段按半个格子的步长统计，快速划动也不漏格
			float step = Math.min(getWidth(), getHeight()) / (GRID * 2f);
			int steps = (int) (Math.hypot(x - lastX, y - lastY) / step) + 1;
			for (int i = 1; i <= steps; i++) {
				markCell(lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps);
			}
			break;
		}
		// Saved after every event, so the next MOVE interpolates from this point.
		lastX = x;
		lastY = y;
		// With 100 cells this needs 50 marked; isFinished makes sure getAward runs only once.
		if (scratchedCells * 2 >= GRID * GRID) {
			isFinished = true;
			if (NewYearDialog.newYearDialog != null) {
				NewYearDialog.newYearDialog.getAward();
			}
		}
		invalidate();
		return true;
	}

	private void markCell(float x, float y) {
		// For example, x 250 on a width of 400 gives column 6; points outside the view are
		// dropped, and a cell already marked is not counted again.
		int col = (int) (x * GRID / getWidth());
		int row = (int) (y * GRID / getHeight());
		if (col >= 0 && col < GRID && row >= 0 && row < GRID && !cells[row][col]) {
			cells[row][col] = true;
			scratchedCells++;
		}
	}
}
