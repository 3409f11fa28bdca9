/*
 * Equality and hashing both go through dayKey, so they stay consistent in hash sets and maps.
 */
package com.valredor.thermometer.bean;

import java.io.Serializable;

/** 发烧日期，按日期比较（"2015-6-9" 与 "2015-06-09" 视为同一天） */
public class FeverDateBean implements Serializable {

	private String feverDate;

	public String getFeverDate() {
		return feverDate;
	}

	public void setFeverDate(String feverDate) {
		this.feverDate = feverDate;
	}

	/**
	 * Appends each digit run as an int followed by '-', which drops separators and leading zeros:
	 * " 07/3 " becomes "7-3-". Null or digit-free text gives "", so such beans equal each other; a
	 * digit run too large for an int throws NumberFormatException.
	 */
	private String dayKey() {
		if (feverDate == null) {
			return "";
		}
		String[] parts = feverDate.trim().split("[^0-9]+");
		StringBuilder key = new StringBuilder();
		for (String part : parts) {
			if (part.length() > 0) {
				key.append(Integer.parseInt(part)).append('-');
			}
		}
		return key.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FeverDateBean && dayKey().equals(((FeverDateBean) o).dayKey());
	}

	@Override
	public int hashCode() {
		return dayKey().hashCode();
	}
}
