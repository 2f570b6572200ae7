/*
 * Plain bean for one page of query results. json-lib reads its getters, so the property names
 * totalProperty and root become the JSON keys.
 */
package com.dravilio.core.json;

import java.util.List;

/**
 * <p>
 * 分页查询结果：总记录数及当前页的数据，供 JsonlibUtil.getJsonForPage 输出为
 * {totalProperty:xx, root:[{xx}]}
 * </p>
 */
public class MakeJsonForPage {

	/**
	 * 总记录数
	 */
	private long totalProperty;

	/**
	 * 当前页的数据
	 */
	private List root;

	public long getTotalProperty() {
		return totalProperty;
	}

	public void setTotalProperty(long totalProperty) {
		this.totalProperty = totalProperty;
	}

	public List getRoot() {
		return root;
	}

	public void setRoot(List root) {
		this.root = root;
	}

}
