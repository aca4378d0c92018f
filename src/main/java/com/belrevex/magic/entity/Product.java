/*
 * Describes one bracelet product picked by an id. The id indexes three parallel seven-entry arrays
 * (image resource, colour name, colour resource) and also sets the price.
 */
package com.belrevex.magic.entity;

import com.belrevex.happyrun.R;

import java.io.Serializable;

public class Product implements Serializable {
	private static final long serialVersionUID = 1683669910425521977L;
	
	private int id = 2;
	//手环默认id
	
	private int[] productDrawable = new int[] {
			R.drawable.bracelet_black,
			R.drawable.bracelet_blue,
			R.drawable.bracelet_black,
			R.drawable.bracelet_green,
			R.drawable.bracelet_red,
			R.drawable.bracelet_yellow,
			R.drawable.bracelet_purple
	};
	
	private String[] colorText = new String[] {
			"玄墨黑",
			"海洋蓝",
			"玄墨黑",
			"浅草绿",
			"玫瑰红",
			"柠檬黄",
			"樱桃紫"
	};
	
	private int[] colorDrawable = new int[] {
			R.color.shop_bracelet_black,
			R.color.shop_bracelet_blue,
			R.color.shop_bracelet_black,
			R.color.shop_bracelet_green,
			R.color.shop_bracelet_red,
			R.color.shop_bracelet_yellow,
			R.color.shop_bracelet_purple
	};
	
	private double price = 299;
	
	
	/**
	 * The id is stored unchecked; the three array getters index with it directly, so it must lie
	 * in 0 to 6 or they throw ArrayIndexOutOfBoundsException.
	 */
	public Product(int iid) {
		id = iid;
	}
	

	/**
	 * @return the id
	 */
	public int getId() {
		
		return id;
	}
	
	public double getPrice() {
		
		// Ids 1 to 3 reset price to 299 and ids 4 to 6 to 199, overwriting any setPrice value; any
		// other id returns the stored price.
		switch (id) {
		case 1:
		case 2:
		case 3:
			price = 299;
			break;
		case 4:
		case 5:
		case 6:
			price = 199;
			break;
		}
		
		return price;
	}

	public void setPrice(double price) {
		
		this.price = price;
	}


	public String getProductText() {
		
		return colorText[id];
	}


	public int getProductColorDrawable() {
		
		return colorDrawable[id];
	}


	public int getProductDrawable() {
		
		return productDrawable[id];
	}
}
