/*
 * Two sexes; ordinal 0 is male, unlike User.genderCode, where 0 means female.
 */
package com.belrevex.magic.model;

/**
 * 性别
 */
public enum Gender {
	male, female
}
