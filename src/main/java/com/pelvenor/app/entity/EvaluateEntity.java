/*
 * Holds one buyer review of a seller, with three category ratings, an overall weight, the review
 * text and identifying ids, plus a result and message so the same object can carry a response
 * status. Every accessor stores or returns its value as given, with no checks or defaults; unset
 * fields read as null, 0 or 0.0.
 */
package com.pelvenor.app.entity;

/**
 * 商家评价
 */
public class EvaluateEntity {
	private String result;//评论返回结果
	private String message;//返回错误信息
	
	/** 评论ID */
	private int buyEvalId;
	/** 购买订单ID */
	private String buyOrderId;
	/** 销售服务评分 */
	private float buyEvalWeight1;
	/** 服务态度评分 */
	private float buyEvalWeight2;
	/** 专业水平评分 */
	private float buyEvalWeight3;
	/** 评论买家昵称 */
	private String buyUsername;
	/** 评论时间 */
	private long createTime;
	/** 服务卖家id */
	private int sellUid;
	/** 买家综合评分权重 */
	private float buyEvalWeight;
	/** 评论是否被默认返回数据1:评论被默认 0：未被默认 */
	private int isHided;
	/** 购买评论人uid */
	private int buyUid; 
	/** 购买评论内容 */
	private String buyEvalWords;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getBuyEvalId() {
		return buyEvalId;
	}
	public void setBuyEvalId(int buyEvalId) {
		this.buyEvalId = buyEvalId;
	}
	
	/**
	 * Unlike the int ids, the order id is a String, so any text value is accepted as is.
	 */
	public String getBuyOrderId() {
		return buyOrderId;
	}
	public void setBuyOrderId(String buyOrderId) {
		this.buyOrderId = buyOrderId;
	}
	/**
	 * The three category ratings and the overall weight are floats, so fractional scores are kept;
	 * no range is enforced here.
	 */
	public float getBuyEvalWeight1() {
		return buyEvalWeight1;
	}
	public void setBuyEvalWeight1(float buyEvalWeight1) {
		this.buyEvalWeight1 = buyEvalWeight1;
	}
	public float getBuyEvalWeight2() {
		return buyEvalWeight2;
	}
	public void setBuyEvalWeight2(float buyEvalWeight2) {
		this.buyEvalWeight2 = buyEvalWeight2;
	}
	public float getBuyEvalWeight3() {
		return buyEvalWeight3;
	}
	public void setBuyEvalWeight3(float buyEvalWeight3) {
		this.buyEvalWeight3 = buyEvalWeight3;
	}
	public String getBuyUsername() {
		return buyUsername;
	}
	public void setBuyUsername(String buyUsername) {
		this.buyUsername = buyUsername;
	}
	/**
	 * createTime is a raw long passed through untouched; no unit or zone conversion happens here.
	 */
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getSellUid() {
		return sellUid;
	}
	public void setSellUid(int sellUid) {
		this.sellUid = sellUid;
	}
	public float getBuyEvalWeight() {
		return buyEvalWeight;
	}
	public void setBuyEvalWeight(float buyEvalWeight) {
		this.buyEvalWeight = buyEvalWeight;
	}
	
	/**
	 * isHided is a plain int, so values other than the documented 1 and 0 are stored unchanged.
	 */
	public int getIsHided() {
		return isHided;
	}
	public void setIsHided(int isHided) {
		this.isHided = isHided;
	}
	public int getBuyUid() {
		return buyUid;
	}
	public void setBuyUid(int buyUid) {
		this.buyUid = buyUid;
	}
	public String getBuyEvalWords() {
		return buyEvalWords;
	}
	public void setBuyEvalWords(String buyEvalWords) {
		this.buyEvalWords = buyEvalWords;
	}
	@Override
	public String toString() {
		// Lists every field, result and message included; null strings appear as the text null.
		return "EvaluateEntity [result=" + result + ", message=" + message
				+ ", buyEvalId=" + buyEvalId + ", buyOrderId=" + buyOrderId
				+ ", buyEvalWeight1=" + buyEvalWeight1 + ", buyEvalWeight2="
				+ buyEvalWeight2 + ", buyEvalWeight3=" + buyEvalWeight3
				+ ", buyUsername=" + buyUsername + ", createTime=" + createTime
				+ ", sellUid=" + sellUid + ", buyEvalWeight=" + buyEvalWeight
				+ ", isHided=" + isHided + ", buyUid=" + buyUid
				+ ", buyEvalWords=" + buyEvalWords + "]";
	}
	
}
