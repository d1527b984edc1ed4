/*
 * Stores a polygon as a flat x,y float array and answers geometry questions about it: integer
 * bounds, centre, enclosed area and point containment, with a border width and colour kept
 * alongside. getVertices returns the live array, which translate shifts in place while addPoint
 * replaces it with a longer copy.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.gesture;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.Arrays;

/**
 * A closed polygon given by its corners as x,y pairs, with the border drawn along it.
 */
public class GridShape {

	private float[] vertices = new float[0];
	private float boarderWidth = 0;
	private int boarderColor = 0;

	public GridShape() {
	}

	public final void addPoint(float x, float y) {
		vertices = Arrays.copyOf(vertices, vertices.length + 2);
		vertices[vertices.length - 2] = x;
		vertices[vertices.length - 1] = y;
	}

	public final float[] getVertices() {
		return vertices;
	}

	public final void translate(float x, float y) {
		for (int i = 0; i < vertices.length; i += 2) {
			vertices[i] += x;
			vertices[i + 1] += y;
		}
	}

	public final Rect getBounds() {
		if (vertices.length == 0) {
			return new Rect();
		}
		// Starting from the first corner keeps the point 0,0 out of the union unless a corner lies
		// there.
		Rect bounds = new Rect((int) vertices[0], (int) vertices[1], (int) vertices[0], (int) vertices[1]);
		for (int i = 2; i < vertices.length; i += 2) {
			bounds.union((int) vertices[i], (int) vertices[i + 1]);
		}
		return bounds;
	}

	public final PointF getCenter() {
		Rect bounds = getBounds();
		return new PointF(bounds.exactCenterX(), bounds.exactCenterY());
	}

	/**
	 * The enclosed area in pixels (shoelace formula); textures share the memory budget by it.
	 */
	public final float getDensity() {
		float area = 0;
		int n = vertices.length;
		for (int i = 0; i < n; i += 2) {
			// Shoelace term x(i)·y(i+1) − x(i+1)·y(i), wrapping to the first corner; the square
			// 0,0 10,0 10,10 0,10 sums to 200, giving area 100, and no corners give 0.
			area += vertices[i] * vertices[(i + 3) % n] - vertices[(i + 2) % n] * vertices[i + 1];
		}
		return Math.abs(area) / 2;
	}

	/**
	 * Even-odd test: whether the point lies inside the polygon.
	 */
	public final boolean contains(float x, float y) {
		boolean inside = false;
		int n = vertices.length;
		// j starts at the last corner, so the closing edge back to the first is tested too; with
		// no corners the loop never runs and the result is false.
		for (int i = 0, j = n - 2; i < n; j = i, i += 2) {
			float xi = vertices[i], yi = vertices[i + 1], xj = vertices[j], yj = vertices[j + 1];
			// The first test ensures yi and yj differ, so the division is safe; the second checks
			// whether the edge crosses height y to the right of x.
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
				inside = !inside;
			}
		}
		return inside;
	}

	public final float getBoarderWidth() {
		return boarderWidth;
	}

	public final void setBoarderWidth(float width) {
		boarderWidth = width;
	}

	public final int getBoarderColor() {
		return boarderColor;
	}

	public final void setBoarderColor(int color) {
		boarderColor = color;
	}
}
