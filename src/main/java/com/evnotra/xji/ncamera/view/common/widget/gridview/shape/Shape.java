/*
 * Holds a polygon as a closed Path built from a flat x,y vertex array, together with its integer
 * bounding box and a Matrix that fits a texture region into that box. setVertices must run before
 * setTexture, which reads the cached bounds. The matrix can then be panned or scaled. scale
 * restarts from the matrixValues snapshot, so a gesture calls readMatrixValues once and then scale
 * repeatedly.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.evnotra.xji.ncamera.view.common.widget.gridview.region.Drawable2;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.FitMode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Shape implements Drawable2<CanvasTarget> {

	protected Matrix matrix = new Matrix();
	protected float[] matrixValues = new float[9];
	protected RectF viewBounds = null;
	protected RectF textureBounds = null;
	
	/**
	 * 一种预定义的缩放模式。
	 * 这些缩放类型指定源矩形在给定目标矩形内如何行为。
	 *
	 * FILL 填补
	 * START 开头，开始
	 * CENTER 中心
	 * END 终点
	 */
	protected Matrix.ScaleToFit scaleType = Matrix.ScaleToFit.CENTER;
	protected PointF pivot  = new PointF();

	protected float[] vertices = null;
	protected int color;
	protected Path path = new Path();
	protected int alpha = 255;
	protected RectF bounds = null;

	protected boolean dirty = false;

	protected TextureRegion texture = null;

	public Shape() {

	}

	/**
	 *
	 * @param v vertices of the shape.
	 */
	public final void setVertices(float[] v) {

		ByteBuffer tempBuffer = ByteBuffer.allocateDirect(v.length*Float.SIZE/8);
		tempBuffer.order(ByteOrder.nativeOrder());
		this.vertices = v;
		this.bounds = null;

		int length = v.length / 2;

		// Needs an even length of more than two floats, that is, at least two points. For {0,0,
		// 100,0, 100,50} the path runs from (0,0) to (100,0) to (100,50) and closes back, giving
		// bounds 0,0,100,50.
		if(v.length % 2 != 0){
			throw new IllegalArgumentException("vertex length is odd (vertex length = " + v.length + ")");
		}

		if(v.length <= 2){
			throw new IllegalArgumentException("vertex length is small (vertex length = " + v.length + ")");
		}

		// 用顶点构造闭合路径
		path.reset();
		path.moveTo(v[0], v[1]);
		for(int i = 1, j = 2; i < length; i += 1, j += 2){
			path.lineTo(v[j], v[j+1]);
		}

		path.close();
		this.bounds = getBounds();
	}

	/**
	 * 平移路径中所有的点，同时平移矩阵
	 *
	 * @param x
	 * @param y
	 */
	public final void translate(float x, float y) {

		// This separate matrix moves only the path, while the shape matrix gets the same offset,
		// so the clip and the image move together. Vertices and cached bounds keep their old
		// values.
		Matrix matrix = new Matrix();
		matrix.postTranslate(x,y);

		this.matrix.postTranslate(x, y);

		path.transform(matrix);
	}

	/**
	 * 只平移矩阵
	 *
	 * @param x
	 * @param y
	 */
	public final synchronized void postTranslate(float x, float y) {
		matrix.postTranslate(x, y);
	}

	/**
	 * 以保存的矩阵数值为基础，围绕 (px, py) 缩放
	 */
	public final synchronized void scale(float scale, float px, float py) {
		// Because the matrix is reset to the snapshot first, calling scale(2) and then scale(3)
		// around the same pivot leaves a 3x scale, not 6x.
		matrix.setValues(matrixValues);
		matrix.postScale(scale, scale, px, py);
	}

	/**
	 * 读取矩阵数值
	 */
	public final synchronized void readMatrixValues() {
		this.matrix.getValues(matrixValues);
	}

	/**
	 * Returns the internal array itself, so any change made by the caller alters the snapshot.
	 */
	public final synchronized float[] getMatrixValues() {
		return	this.matrixValues;
	}

	public final Matrix getMatrix(){
		return this.matrix;
	}

	public final synchronized void setMatrixValues(float[] matrix) {
		this.matrix.setValues(matrix);
		this.matrix.getValues(this.matrixValues);
	}

	//获取纹理
	public final TextureRegion getTexture() {
		return this.texture;
	}

	/**
	 * 设置纹理，并把纹理区域映射到图形的范围
	 */
	public final void setTexture(TextureRegion texture) {
	// A null texture only clears the field and leaves the matrix as it was. Otherwise the fixed
	// FIT_CENTER mode resolves to ScaleToFit.CENTER.
	FitMode mode = FitMode.FIT_CENTER;
		if(texture == null){
			this.texture = texture;
			return;
		}

	Matrix.ScaleToFit fit;

		if(mode == FitMode.FIT_CENTER){
			fit = Matrix.ScaleToFit.CENTER;
	}else{
			fit = Matrix.ScaleToFit.START;
		}

		// 纹理或缩放模式变化时重新计算矩阵
		if(texture != this.texture || this.scaleType != fit){
			this.textureBounds = new RectF(0, 0, texture.width, texture.height);
			this.viewBounds = new RectF(0, 0, this.bounds.width(), this.bounds.height());
			this.texture = texture;
			this.scaleType = fit;
			this.matrix.setRectToRect(this.textureBounds, this.viewBounds, this.scaleType);
			this.readMatrixValues();
		}
	}

	/**
	 * 重置texture，vertices，bound
	 */
	public final void reset() {
		// Path, matrix, color and alpha are left as they were.
		this.texture = null;
		this.vertices = null;
		this.bounds = null;
	}

	public final void setColor(int color) {
		this.color = color;
	}

	/**
	 * 按需计算 bounds，返回一个副本
	 */
	public final RectF getBounds() {
		
		// Recomputed only after the cache was cleared, and both branches return a copy of the
		// cached rectangle. The int casts truncate, so a vertex at 10.7 counts as 10. With
		// vertices null, as after reset, this throws a NullPointerException.
		if(this.bounds == null){

			bounds = new RectF();

			bounds.left = (int)vertices[0];
			bounds.top = (int)vertices[1];
			bounds.right = (int)vertices[0];
			bounds.bottom = (int)vertices[1];

			// 以所有顶点为边界来确定
			for(int j = 2; j < this.vertices.length; j+= 2){
				if(vertices[j + 0] < bounds.left){	bounds.left = (int)vertices[j + 0];		}
				if(vertices[j + 1] < bounds.top){		bounds.top = (int)vertices[j + 1];		}
				if(vertices[j + 0] > bounds.right){	bounds.right = (int)vertices[j + 0];		}
				if(vertices[j + 1] > bounds.bottom){	bounds.bottom = (int)vertices[j + 1];	}
			}

			return new RectF(bounds);
		}

		return new RectF(bounds);
	}
	
	@Override
	public String toString(){
		
		// 输出当前的顶点坐标
		
		StringBuilder buf = new StringBuilder();
		
		if(this.vertices != null){
			
			buf.append("vertex points ------\n");
			
			for(int i = 0; i < this.vertices.length; i += 2){


				buf.append(String.format(">>> %f, %f\n", vertices[i + 0], vertices[i + 1]));
			}
			
			return buf.toString();
		}
		
		return "size of vertex is zero.";
	}
}
