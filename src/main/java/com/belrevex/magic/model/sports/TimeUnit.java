/*
 * Chart spacing: hour, day, week or month.
 */
package com.belrevex.magic.model.sports;

/**
 * 趋势图的时间单位
 */
public enum TimeUnit {
	perHour, perDay, perWeek, perMonth
}
