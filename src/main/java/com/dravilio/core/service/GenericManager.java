package com.dravilio.core.service;

import java.io.Serializable;
import java.util.List;

/**
 * Generic CRUD contract for entities of type T keyed by a serializable primary key PK.
 */
public interface GenericManager<T, PK extends Serializable>
{

	/**
	 * Generic method used to get all objects of a particular type. This is the
	 * same as lookup up all rows in a table.
	 * 
	 * @return List of populated objects
	 */
	public List<T> getAll();

	public T get(PK id);

	public boolean exists(PK id);

	public T save(T object);

	public void remove(PK id);

}
