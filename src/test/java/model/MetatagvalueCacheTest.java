/*
 * Exercises MetatagvalueCache by key. An update replaces the entry, and a removal reports whether
 * anything was there.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MetatagvalueCacheTest {

	@Test
	public void keepsUpdatesAndRemovesValuesByKey() {
		MetatagvalueCache cache = new MetatagvalueCache();
		Metatagvalue report = new Metatagvalue(1, "title", "Report");
		Metatagvalue pages = new Metatagvalue(2, "pages", "12");
		cache.addCacheValue(1, report);
		cache.addCacheValue(2, pages);
		Metatagvalue memo = new Metatagvalue(1, "title", "Memo");
		cache.updateCacheValue(1, memo);

		// assertSame checks that the cache holds the exact object passed to the update.
		assertSame(memo, cache.getCacheValue(1));
		assertEquals(2, cache.getAllCacheValues().size());
		// Removal returns 1 when the key existed and 0 when it was already gone.
		assertEquals(Integer.valueOf(1), cache.removeCacheValue(2));
		assertEquals(Integer.valueOf(0), cache.removeCacheValue(2));
		assertNull(cache.getCacheValue(2));
		assertEquals(1, cache.getAllCacheValues().size());
	}
}
