/*
 * Plain user record filled by Gson from the server and read back through getters and setters; no
 * setter checks or converts its value.
 */
package com.belrevex.magic.entity;

import com.belrevex.magic.model.Gender;

/**
 * 用户信息，字段名与服务器返回的 "user" JSON 键一致（Gson 解析）
 */
public class User {

	/**
	 * Gson matches fields by name by default, so renaming any field here stops it from being
	 * filled from the user JSON.
	 */
	private int id;
	/** 昵称（部分界面直接读取该字段） */
	public String nickname;
	/** 头像地址 */
	private String portrait;
	/** 邮箱，数据库列 "account" */
	private String email;
	private String telephone;
	/**
	 * Held exactly as given; nothing here hashes or clears it.
	 */
	private String password;
	/** 生日（毫秒） */
	private long birthday;
	/**
	 * gender and genderCode are independent fields; setting one never updates the other, so
	 * callers must keep them in step.
	 */
	private Gender gender;
	/** 0: 女, 其它: 男 */
	private int genderCode;
	/**
	 * Weight and height are plain ints with no unit or range check here.
	 */
	private int weight;
	private int height;
	private String platformId;
	/** 第三方平台类型，如 "QQ" */
	private String platformType;
	private long createTime;
	private long lastLoginTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public int getGenderCode() {
		return genderCode;
	}

	public void setGenderCode(int genderCode) {
		this.genderCode = genderCode;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public String getPlatformType() {
		return platformType;
	}

	public void setPlatformType(String platformType) {
		this.platformType = platformType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
}
