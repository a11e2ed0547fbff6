/*
 * Summary figures for a set of orders: counts as longs, and averages, days and prices as
 * BigDecimal. Every figure comes in through its setter except average_price. setAverage_price
 * derives that one from total_price and total_amount, so it must run after both of them are set.
 */
package com.talnoro.jqGrid;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Statistics {
	/**
	 * A primitive that defaults to 0, which keeps average_price unset until a real amount is
	 * given.
	 */
	private long total_amount;
	private BigDecimal average_items;
	private long minimum_items;
	private long maximum_items;
	private BigDecimal days;
	private BigDecimal items_day;
	private BigDecimal total_price;
	private BigDecimal average_price;

	public long getTotal_amount() {
		return total_amount;
	}
	public void setTotal_amount(long total_amount) {
		this.total_amount = total_amount;
	}
	public BigDecimal getAverage_items() {
		return average_items;
	}
	public void setAverage_items(BigDecimal average_items) {
		this.average_items = average_items;
	}
	public long getMinimum_items() {
		return minimum_items;
	}
	public void setMinimum_items(long minimum_items) {
		this.minimum_items = minimum_items;
	}
	public long getMaximum_items() {
		return maximum_items;
	}
	public void setMaximum_items(long maximum_items) {
		this.maximum_items = maximum_items;
	}
	public BigDecimal getDays() {
		return days;
	}
	public void setDays(BigDecimal days) {
		this.days = days;
	}
	public BigDecimal getItems_day() {
		return items_day;
	}
	public void setItems_day(BigDecimal items_day) {
		this.items_day = items_day;
	}
	public BigDecimal getTotal_price() {
		return total_price;
	}
	public void setTotal_price(BigDecimal total_price) {
		this.total_price = total_price;
	}
	public BigDecimal getAverage_price() {
		return average_price;
	}
	/**
	 * Average price per unit, rounded to two decimals. It stays null while total_price is null or
	 * total_amount is 0.
	 */
	public void setAverage_price() {
		// For example, a total price of 10.00 over 3 units gives 3.33, and 4.69 over 2 gives
		// 2.345, which rounds half up to 2.35. A later call with a zero amount does not clear a
		// result computed earlier.
		if (total_price != null && total_amount != 0L)
			average_price = total_price.divide(new BigDecimal(total_amount), 2, RoundingMode.HALF_UP);
	}
}
