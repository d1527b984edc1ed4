/*
 * Two texture fit modes with int codes; Shape.setTexture maps FIT_CENTER to ScaleToFit.CENTER and
 * any other mode to START.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.region;

public enum FitMode {
	/**
	 * 边界匹配模式：
	 * 1.从纹理区域框的左上角边界依次填充纹理区域
	 * 2.从纹理区域框的中心点依次向外扩散填充纹理区域
	 */
	FIT_START(1),
	FIT_CENTER(2);

	final int value;

	private FitMode(int value) {
		this.value = value;
	}
}
