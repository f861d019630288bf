/*
 * Mutable state for one cell of the pattern grid: its index, the bitmap to draw, whether it is
 * marked as clicked, and its geometry as start and centre coordinates plus a rectangle. It holds
 * no logic; every field starts at its Java default until the view that owns the grid sets it.
 */
package com.sollanix.AppliGuardMan;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One cell of the 3x3 pattern grid in {@link PicPwdView}.
 */
public class PicPwdBean {

	private int index;

	private Bitmap pic;

	private boolean clicked;

	private float startX, startY, centerX, centerY;

	/**
	 * Null until setRect is called, so readers must not assume a rectangle exists.
	 */
	private Rect rect;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Bitmap getPic() {
		return pic;
	}

	public void setPic(Bitmap pic) {
		this.pic = pic;
	}

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public float getStartX() {
		return startX;
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public float getStartY() {
		return startY;
	}

	public void setStartY(float startY) {
		this.startY = startY;
	}

	public float getCenterX() {
		return centerX;
	}

	public void setCenterX(float centerX) {
		this.centerX = centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public void setCenterY(float centerY) {
		this.centerY = centerY;
	}

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}
}
