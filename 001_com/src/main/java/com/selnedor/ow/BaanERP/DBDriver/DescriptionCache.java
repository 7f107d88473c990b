package com.selnedor.ow.BaanERP.DBDriver;

import java.util.Hashtable;

/**
 * The table descriptions (by table name) and column descriptions (by "table.column") read so far; one cache per name.
 */
public class DescriptionCache
{
	/**
	 * Caches live as long as the JVM; the synchronized getter makes callers with one name share
	 * one cache.
	 */
	private static final Hashtable	s_caches = new Hashtable();

	/**
	 * DescriptionTillReger2 fills these with every query result, "" included.
	 */
	Hashtable	m_CacheTableDescription = new Hashtable();
	Hashtable	m_CacheColumnDescription = new Hashtable();

	public static synchronized DescriptionCache getDescriptionCache(String name)
	{
		DescriptionCache cache = (DescriptionCache)s_caches.get(name);
		if (cache == null)
		{
			cache = new DescriptionCache();
			s_caches.put(name, cache);
		}
		return cache;
	}
}
