/*
 * Declares generic data access for entities of type T keyed by a Serializable id: lookups,
 * existence checks, saves, removal, query-string lookups with varargs values, and paged queries
 * returned as MakeJsonForPage.
 */
package com.dravilio.core.json.dao;

import com.dravilio.core.json.MakeJsonForPage;

import java.io.Serializable;
import java.util.List;

public interface GenericDao<T, PK extends Serializable> {

	public List<T> getAll();

	public List find(final String sql, final Object... values);

	public T get(PK id);

	boolean exists(PK id);

	public T save(T object);

	public void remove(PK id);

	public MakeJsonForPage pagedQuery(final String jpql,
			final int pageNumber, final int pageSize, final Object... values);

	public T getUniqueEntityByHql(String jpql);

	public Object getUniqueValueByHql(final String sql, final Object... values);
}
