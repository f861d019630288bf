/*
 * Draws a three-by-three grid of circle bitmaps and lets the user trace a pattern across them.
 * Size changes set the spacing and rebuild the grid through initData. Touch events feed
 * setClickPoint, which records each newly crossed cell in index (the cell numbers, in order) and
 * pointList (their centres). onDraw renders connecting lines, direction arrows and the cells from
 * those lists. On release, a pattern of fewer than four cells is marked wrong in place; a longer
 * one is handed to the PicPwdListener, which can read it through getIndex.
 */
package com.sollanix.AppliGuardMan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PicPwdView extends View {

	/**
	 * spaceX and spaceY are the gaps around columns and rows, circleInWidth is the line stroke (a
	 * fifth of a circle's width), and Triangle is half the arrow bitmap's height, used to centre
	 * arrows on their segment.
	 */
	private int spaceX, spaceY, circleInWidth,Triangle;

	private Bitmap normal, error, right, dirRight, dirError;

	private ArrayList<PicPwdBean> list = new ArrayList<PicPwdBean>();

	private ArrayList<Point> pointList = new ArrayList<Point>();

	/**
	 * Cell numbers in selection order, 0 to 8 row by row; pointList holds the matching centres at
	 * the same positions.
	 */
	private ArrayList<Integer> index = new ArrayList<Integer>();

	private Paint line = new Paint();

	/**
	 * Far end of the trailing line: it follows the finger while moving and sits on the last
	 * selected centre otherwise.
	 */
	private Point stopPoint = new Point();

	/**
	 * Chooses the normal or error arrow bitmap; it is cleared when a short pattern is released and
	 * is reset only by initData.
	 */
	private boolean isRightPwd = true;

	private boolean canTouch = true;

	private PicPwdListener ppl;

	public PicPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmap();
	}

	/**
	 * Returns the live selection list, not a copy; the next initData clears it, so a caller that
	 * needs it later must copy it.
	 */
	public ArrayList<Integer> getIndex() {
		return index;
	}

	public void setPpl(PicPwdListener ppl) {
		this.ppl = ppl;
	}
	
	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	private void initBitmap() {
		normal = BitmapFactory.decodeResource(getResources(),
				R.drawable.cnormal);
		error = BitmapFactory.decodeResource(getResources(), R.drawable.cerror);
		right = BitmapFactory.decodeResource(getResources(), R.drawable.cright);
		dirRight = BitmapFactory.decodeResource(getResources(),
				R.drawable.dirright);
		dirError = BitmapFactory
				.decodeResource(getResources(), R.drawable.direrror);
	}

	/**
	 * Rebuilds the nine cells from the current spacing and empties the selection, so it depends on
	 * onSizeChanged having set spaceX and spaceY. Cell (row i, column j) starts at
	 * spaceX*(j+1)+width*j: with spaceX 60 and width 120 the columns start at 60, 240 and 420.
	 */
	public void initData() {
		pointList.clear();
		index.clear();
		list.clear();
		isRightPwd = true;
		int index = 0;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				PicPwdBean ppb = new PicPwdBean();
				float startX = spaceX * (j + 1) + normal.getWidth() * j;
				float startY = spaceY * (i + 1) + normal.getHeight() * i;
				ppb.setIndex(index++);
				ppb.setPic(normal);
				ppb.setClicked(false);
				ppb.setStartX(startX);
				ppb.setStartY(startY);
				ppb.setCenterX(normal.getWidth() / 2 + startX);
				ppb.setCenterY(normal.getHeight() / 2 + startY);
				ppb.setRect(new Rect((int) startX, (int) startY, (int) startX
						+ normal.getWidth(), (int) startY + normal.getHeight()));
				list.add(ppb);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		// Subtraction binds tighter than the shift, so this is (w minus three widths)/4, giving
		// four equal gaps: one on each side and two between columns. For example, w 600 and width
		// 120 gives 60.
		spaceX = w - normal.getWidth() * 3 >> 2;
		spaceY = h - normal.getHeight() * 3 >> 2;
		circleInWidth = normal.getWidth() / 5;
		Triangle=dirRight.getHeight()/2;
		initData();
		line.setAntiAlias(true);
		line.setARGB(255, 155, 155, 155);
		line.setStrokeWidth(circleInWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pointList.size();
		if (count > 0) {
			for (int j = 0; j < count; j++) {
				if ((j + 1) < count) {
					canvas.drawLine(pointList.get(j).x, pointList.get(j).y,
							pointList.get(j + 1).x, pointList.get(j + 1).y,
							line);
				}
			}
			// Line from the last selected centre to stopPoint; after release both points coincide,
			// so it has no length.
			canvas.drawLine(pointList.get(count - 1).x,
					pointList.get(count - 1).y, stopPoint.x, stopPoint.y, line);
			for (int k = 0; k < count; k++) {
				if ((k + 1) < count) {
					int preX = pointList.get(k).x;
					int preY = pointList.get(k).y;
					int nextX = pointList.get(k + 1).x;
					int nextY = pointList.get(k + 1).y;
					canvas.save();
					double degree;
					// acos of dx/distance gives 0 to 180 degrees; because screen y grows downward,
					// upward steps use 360 minus that. For example, straight up (dx 0, dy -180)
					// gives 90, so 270.
					if (nextY >= preY) {
						degree = Math.toDegrees(Math.acos((nextX - preX)
								/ Math.sqrt((nextX - preX) * (nextX - preX)
										+ (nextY - preY) * (nextY - preY))));
					} else {
						degree = 360 - Math.toDegrees(Math.acos((nextX - preX)
								/ Math.sqrt((nextX - preX) * (nextX - preX)
										+ (nextY - preY) * (nextY - preY))));
					}
					double Radians = Math.toRadians(degree);
					// Rotates about the point on the previous circle's edge facing the next
					// centre, so the arrow drawn from that point lies along the segment;
					// subtracting Triangle centres it on the line.
					canvas.rotate((float) degree, preX + (float) Math.cos(Radians)
							* (normal.getWidth() / 2), preY
							+ (float) Math.sin(Radians) * (normal.getHeight() / 2));
					canvas.drawBitmap(isRightPwd ? dirRight : dirError, preX
							+ (float) Math.cos(Radians)
							* (normal.getWidth() / 2), preY
							+ (float) Math.sin(Radians) * (normal.getWidth() / 2) -Triangle,
							null);
					canvas.restore();
				}
			}
		}
		// Cells are drawn after the lines so they cover the line ends.
		for (int i = 0; i < list.size(); i++) {
			PicPwdBean ppb = list.get(i);
			canvas.drawBitmap(ppb.getPic(), ppb.getStartX(), ppb.getStartY(),
					null);
		}
	}

	/**
	 * Selects at most one cell per event: the first unselected cell whose rect holds the touch
	 * point.
	 */
	private void setClickPoint(MotionEvent event) {
		for (int i = 0; i < list.size(); i++) {
			PicPwdBean ppb = list.get(i);
			if (!ppb.isClicked()
					&& ppb.getRect().contains((int) event.getX(),
							(int) event.getY())) {
				if (index.size() > 0) {
					int j = index.get(index.size() - 1);
					// Each pair lies two cells apart on one row, column or diagonal, so the
					// average index is the skipped middle cell (0 and 8 give 4; 0 and 2 give 1).
					// That cell is added first, if still free, so a stroke cannot jump over it.
					if ((j == 0 && ppb.getIndex() == 2)
							|| (j == 2 && ppb.getIndex() == 0)
							|| (j == 2 && ppb.getIndex() == 8)
							|| (j == 8 && ppb.getIndex() == 2)
							|| (j == 6 && ppb.getIndex() == 8)
							|| (j == 8 && ppb.getIndex() == 6)
							|| (j == 0 && ppb.getIndex() == 6)
							|| (j == 6 && ppb.getIndex() == 0)
							|| (j == 0 && ppb.getIndex() == 8)
							|| (j == 8 && ppb.getIndex() == 0)
							|| (j == 2 && ppb.getIndex() == 6)
							|| (j == 6 && ppb.getIndex() == 2)
							|| (j == 1 && ppb.getIndex() == 7)
							|| (j == 7 && ppb.getIndex() == 1)
							|| (j == 3 && ppb.getIndex() == 5)
							|| (j == 5 && ppb.getIndex() == 3)) {
						PicPwdBean pb = list.get((ppb.getIndex() + j) / 2);
						if (!pb.isClicked()) {
							Point p1 = new Point((int) pb.getCenterX(),
									(int) pb.getCenterY());
							pointList.add(p1);
							index.add(pb.getIndex());
							pb.setPic(right);
							pb.setClicked(true);
						}
					}
				}
				Point p = new Point((int) ppb.getCenterX(),
						(int) ppb.getCenterY());
				pointList.add(p);
				index.add(ppb.getIndex());
				ppb.setPic(right);
				ppb.setClicked(true);
				stopPoint.set((int) ppb.getCenterX(), (int) ppb.getCenterY());
				break;
			}
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canTouch) {
			if (event.getAction()==event.ACTION_DOWN) {
				// A new touch discards the previous pattern and its error state before selecting.
				initData();
				invalidate();
				setClickPoint(event);
				invalidate();
			} else if (event.getAction()==event.ACTION_MOVE) {
				setClickPoint(event);
				stopPoint.set((int) event.getX(), (int) event.getY());
				invalidate();
			} else if (event.getAction()==event.ACTION_UP) {
				int size = pointList.size();
				if (size>0) {
					// Snaps the trailing line back to the last centre so nothing dangles after
					// release.
					stopPoint.set(pointList.get(size-1).x, pointList.get(size-1).y);
				}
				// Patterns shorter than four cells are rejected here: selected cells switch to the
				// error bitmap, arrows turn to the error bitmap, and the listener is not called.
				if (size < 4) {
					for (int i = 0; i < list.size(); i++) {
						PicPwdBean ppb = list.get(i);
						if (ppb.isClicked()) {
							ppb.setPic(error);
						}
					}
					isRightPwd = false;
				} else {
					// ppl must have been set through setPpl before a pattern of four or more cells
					// is released.
					ppl.checkPicPwd();
				}
				invalidate();
			}
		}
		// Consuming every event, even while touch is disabled, keeps MOVE and UP events coming to
		// this view after DOWN.
		return true;
	}

	public interface PicPwdListener {
		public void checkPicPwd();
	}

}
