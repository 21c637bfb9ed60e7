/*
 * Plain holder with public fields and no behaviour; callers set them directly.
 */
package com.zaltaria.beans;

/**
 * A downloaded tour shown in MyDownloadTourActivity's grid.
 */
public class DownloadTourBean {
	public String name;
	public String id;
	public String name_pinyin;
}
