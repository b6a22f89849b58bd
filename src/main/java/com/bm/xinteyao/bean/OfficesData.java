/*
 * Mutable public pair: an int imageUrl and an officeName string.
 */
package com.bm.xinteyao.bean;

public class OfficesData {
	
	public int imageUrl;
	public String officeName;
	
		public OfficesData() {
		}
	}
