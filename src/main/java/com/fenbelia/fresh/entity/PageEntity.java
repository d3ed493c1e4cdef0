/*
 * Total page count from a paged reply, read-only to callers.
 */
package com.fenbelia.fresh.entity;

/**
 * 分页信息（应答中的 page）
 */
public class PageEntity {

	private int totalPages;

	public int getTotalPages() {
		return totalPages;
	}
}
