/*
 * Holds one file-list row: its name, a data text that is the folder label, the up label or a size,
 * and its path. Rows sort by name, ignoring case.
 */
package com.ValdaRex.drbworld;

/**
 * 파일 목록 항목: 이름, 폴더/상위 표시 또는 크기, 경로
 */
public class UpFileListHolder implements Comparable<UpFileListHolder> {

	private String name;
	private String data;
	private String path;

	public UpFileListHolder(String name, String data, String path) {
		this.name = name;
		this.data = data;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	@Override
	public int compareTo(UpFileListHolder o) {
		return this.name.compareToIgnoreCase(o.getName());
	}
}
