package com.belrarix.drivingroutefinder.data;

/**
 * All defaults that are predefined will be placed in this class.
 */
public interface Defaults {

	/**
	 * Null default, so string lookups of missing keys return null.
	 */
	public static final String NONE = null;

}
