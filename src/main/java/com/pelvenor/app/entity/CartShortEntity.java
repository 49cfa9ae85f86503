package com.pelvenor.app.entity;

/**
 * 购物车生成订单时提交的精简条目：商品 id 与数量
 */
public class CartShortEntity {

	private int pid;
	private int amount;

	/**
	 * Copies only pid and amount. The class has no getters, so these fields can be read only by
	 * reflection, such as Gson serialization.
	 */
	public CartShortEntity(CartEntity cart) {
		this.pid = cart.getPid();
		this.amount = cart.getAmount();
	}
}
