/*
 * Plain holder for the current dream show's data: every field is public and mutable, with no
 * methods, defaults or checks.
 */
package com.pelvenor.app.entity;

/**
 * <p>Description:</p>
 *  当前梦秀信息
 */
public class CurrDreamShowEntity {

	public int dreamid;
	public int uid;
	public int doid;
	public String author_img;
	public String username;
	public String title;
	public String detail;
	public String mainimg;
	public String imgsrc;
	public int status;
	public long createtime;
	public int period;
	public int agreecount;
	public int commentcount;
}
