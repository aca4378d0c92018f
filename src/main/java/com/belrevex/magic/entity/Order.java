/*
 * Order data the user edits before paying. The quantity never drops below 1. Price, images and
 * label text come from a Product built from productId on each call, and the status number maps to
 * display text.
 */
package com.belrevex.magic.entity;

import java.io.Serializable;

/**
 * 商城订单。由商品页创建并通过 Intent（"order"）传递，订单列表由服务器 JSON（Gson）解析。
 * 商品的图片、颜色和文字由 Product 按 productId 提供。
 */
public class Order implements Serializable {

	private static final long serialVersionUID = -3061436475287853417L;

	/** 已付款 */
	public static final int STATUS_PAID = 2;
	/** 付款失败 */
	public static final int STATUS_FAILED = 3;

	/** 订单号（服务器生成） */
	private String id;
	/** 1: 新订单, 2: 已付款, 3: 付款失败 */
	private int status;
	/** 手环颜色 id，默认与 Product 相同 */
	private int productId = 2;
	/** 购买数量，至少 1 件 */
	private int productCount = 1;
	private String address;
	private String postalCode;
	private String realName;
	private String mobile;
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Any status other than 2 or 3 shows as 待付款, including 1 and the default 0.
	 */
	public String getStatusText() {
		switch (status) {
		case STATUS_PAID:
			return "已付款";
		case STATUS_FAILED:
			return "付款失败";
		default:
			return "待付款";
		}
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getProductCount() {
		return productCount;
	}

	public void plusProductCount() {
		productCount++;
	}

	/**
	 * Stops at 1, so repeated minus clicks never reach 0.
	 */
	public void minusProductCount() {
		if (productCount > 1) {
			productCount--;
		}
	}

	/**
	 * Count times unit price: 3 items at a unit price of 99.0 give 297.0. The total is computed
	 * fresh from Product on each call, so changing productId changes it.
	 */
	public double getTotalPrice() {
		return productCount * new Product(productId).getPrice();
	}

	/**
	 * A new Product is built on each call, so these getters keep no cached state.
	 */
	public int getProductDrawable() {
		return new Product(productId).getProductDrawable();
	}

	public int getProductColorDrawable() {
		return new Product(productId).getProductColorDrawable();
	}

	public String getProductText() {
		return new Product(productId).getProductText();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
