/*
 * Holds one frame image on the timeline: its start time and the width it was first drawn at, and,
 * once regenerated, the new bitmap, its local path and the offset of its first valid pixel. It has
 * no logic of its own, only getters and setters, and is visible only inside this package.
 */
package com.ixnevex.cxeeditor.impl.timeline;

import android.graphics.Bitmap;

class CXEFrameImageModel {

	private double time; //开始播放的时间
	private boolean isNewImage = false;//是否是重新生成的图片
	private double width; //原来生成的图片宽度
    private Bitmap bmp;//重新生成后的图片
    private String filePath;//重新生成后的本地图片路径
    /**
     * Starts at 0, meaning no offset until a regenerated image sets one.
     */
    private double len = 0;//重新生成后的图片的第一个有效像素距离原来第一个像素的偏移
    
	public double getTime() {
		return time;
	}
	public void setTime(double time) {
		this.time = time;
	}
	public boolean isNewImage() {
		return isNewImage;
	}
	public void setNewImage(boolean isNewImage) {
		this.isNewImage = isNewImage;
	}
	public double getWidth() {
		return width;
	}
	public void setWidth(double width) {
		this.width = width;
	}
	public Bitmap getBmp() {
		return bmp;
	}
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public double getLen() {
		return len;
	}
	public void setLen(double len) {
		this.len = len;
	}
    
	
}
