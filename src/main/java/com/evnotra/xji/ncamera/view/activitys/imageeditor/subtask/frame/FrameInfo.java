/*
 * Carries one frame choice: its id, the serializable frame shape and thumbnail, two matrices and a
 * bounds rectangle, and moves it across a Parcel. writeToParcel and the Parcel constructor use the
 * same field order, so any new field has to be added to both at the same position. The copy
 * constructor deep-copies so an edited copy does not change the source.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class FrameInfo implements Parcelable {

	public static final Parcelable.Creator<FrameInfo> CREATOR = new Parcelable.Creator<FrameInfo>() {

		@Override
		public FrameInfo createFromParcel(Parcel p) {
			return new FrameInfo(p);
		}

		@Override
		public FrameInfo[] newArray(int size) {
			return new FrameInfo[size];
		}
	};

	private int frameId;
	private FrameSource shape;
	private FrameThumb thumb;
	private RectF bounds;
	
	private Matrix inverseMatrix;
	private Matrix matrix;

	/**
	 * Reads in the order writeToParcel writes: id, shape, thumb, matrix, inverse matrix, bounds.
	 */
	protected FrameInfo(Parcel p) {
		this.frameId = p.readInt();
		this.shape = (FrameSource) p.readSerializable();
		this.thumb = (FrameThumb) p.readSerializable();
		
		// Parcel.readFloatArray needs the array length to match the written length, so this stays
		// 9, the size of a 3x3 Matrix.
		float[] v = new float[9];
		p.readFloatArray(v);
		this.matrix = new Matrix();
		this.matrix.setValues(v);
		p.readFloatArray(v);
		this.inverseMatrix = new Matrix();
		this.inverseMatrix.setValues(v);
		this.bounds = p.readParcelable(RectF.class.getClassLoader());
	}
	
	public FrameInfo(int frameId, FrameSource shape, FrameThumb thumb) {
		this.frameId = frameId;
		this.shape = shape;
		this.thumb = thumb;
		this.matrix = new Matrix();
		this.inverseMatrix = new Matrix();
		this.bounds = new RectF();
	}
	
	/**
	 * If f is null, every field stays null and frameId is 0. A CloneNotSupportedException is only
	 * printed, which can leave later fields unset.
	 */
	public FrameInfo(FrameInfo f) {
		try {
			if(f != null) {
				this.frameId = f.frameId;
				this.shape = (FrameSource) f.shape.clone();
				this.thumb = (FrameThumb) f.thumb.clone();
				this.matrix = new Matrix(f.matrix);
				this.inverseMatrix = new Matrix(f.inverseMatrix);
				this.bounds = new RectF(f.bounds);
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(frameId);
		dest.writeSerializable(shape);
		dest.writeSerializable(thumb);
		
		// One buffer serves both matrices, because each value is written out before it is reused.
		float[] v = new float[9];
		this.matrix.getValues(v);
		dest.writeFloatArray(v);
		this.inverseMatrix.getValues(v);
		dest.writeFloatArray(v);
		dest.writeParcelable(bounds, flags);
	}

	public final int getFrameId() {
		return frameId;
	}
	
	public final FrameSource getShape() {
		return this.shape;
	}

	public final FrameThumb getThumb() {
		return this.thumb;
	}
	
	public final Matrix getMatrix() {
		return this.matrix;
	}
	
	public final Matrix getInverseMatrix() {
		return this.inverseMatrix;
	}
	
	/**
	 * Values are copied into the existing matrix when there is one, so callers holding getMatrix
	 * keep seeing the current values. Only when the field is null is the argument itself kept.
	 */
	public final void setMatrix(Matrix matrix) {
		if(this.matrix != null) {
			this.matrix.set(matrix);
		} else {
			this.matrix = matrix;
		}
	}

	public final void setInverseMatrix(Matrix inverse) {
		if(this.inverseMatrix != null) {
			this.inverseMatrix.set(inverse);
		} else {
			this.inverseMatrix = inverse;
		}
	}
	
	/**
	 * Same copy-or-adopt rule as setMatrix.
	 */
	public final void setBounds(RectF bounds) {
		if(this.bounds != null) {
			this.bounds.set(bounds);
		} else {
			this.bounds = bounds;
		}
	}
}
