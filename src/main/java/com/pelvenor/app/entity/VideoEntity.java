package com.pelvenor.app.entity;

/**
 * Public fields only; strings start null and numbers start at zero.
 */
public class VideoEntity {

	/** 视频ID */
	public int ID;
	/** 视频的路径,默认为空 */
	public String filePath;
	/** 显示在UI上的标题,默认为空 */
	public String title;
	/** 文件大小，默认为0 */
	public int size;
	/** 视频时长，默认为0 */
	public int duration;
}
