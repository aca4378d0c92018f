package com.belrevex.lepao.community.model;

/**
 * Holds profile values as given. Nothing checks ranges or units.
 */
public class UserInfo {
	public UserInfo() {
	}

	public int userId;
	public int sex;
	public int age;
	public int height;
	public int weight;

	/** 
	 * 构造参数方法 
	 * @param userId 用户id;
	 * @param age 年龄;
	 * @param height 身高;
	 * @param weight 体重;
	 * @param sex 性别;
	 */
	public UserInfo(int userId, int sex, int age, int height, int weight) {
		// Arguments arrive in the order userId, sex, age, height, weight.
		this.userId = userId;
		this.sex = sex;
		this.age = age;
		this.height = height;
		this.weight = weight;
	}
	@Override
	public String toString() {
		return "User [userId=" + userId + ", sex=" + sex + ", age=" + age + ", height=" + height + ", weight=" + weight + "]";
	}
	
	public int getSex() {
		return sex;
	}
	public int getAge() {
		return age;
	}
	public int getHeight() {
		return height;
	}
	public int getWeight() {
		return weight;
	}
}
