/*
 * Shipment tracking record for an order, filled through setters; only the tracking lines can be
 * read back, each as one string holding content and time.
 */
package com.belrevex.magic.entity;

import java.util.List;

/**
 * 订单物流信息：快递公司、运单号、状态及跟踪记录
 */
public class LogisticsInfo {

	/** 快递公司代码 */
	private String com;
	/** 运单号 */
	private String nu;
	private int state;
	private int status;
	/** 物流跟踪记录（每条为 "内容\n时间\n"） */
	private List<String> data;

	public void setCom(String com) {
		this.com = com;
	}

	public void setNu(String nu) {
		this.nu = nu;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}
}
