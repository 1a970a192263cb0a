/*
 * Checks RecordCache against the emulator's in-memory record stores. Each test puts or removes
 * keys, commits, then reloads, so that reads come back from the stored records. Phone.start boots
 * the emulator only once, so keys stored by one test outlive it.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordCacheTest {

	/**
	 * Opening with create set means a store not yet made is created empty and counts 0 instead of
	 * throwing.
	 */
	private static int records(String store) throws Exception {
		RecordStore records = RecordStore.openRecordStore(store, true);
		int count = records.getNumRecords();
		records.closeRecordStore();
		return count;
	}

	// the persistent store is first asked for by a type other than 0 or 1, which also names it
	@BeforeClass
	public static void askForThePersistentStoreByAnotherType() {
		Phone.start();
		RecordCache.getInstance((byte) 2);
	}

	@Test
	public void theStoreKeepsStringsIntsAndBytesAcrossAReload() {
		Phone.start();
		RecordCache cache = RecordCache.getInstance((byte) 0);
		cache.put("city", "Zürich");
		cache.put("score", 42);
		cache.put("raw", new byte[] {1, 2, 3});
		cache.commit();
		cache.reload();
		assertEquals("Zürich", cache.getString("city"));
		assertEquals(42, cache.getInt("score"));
		assertArrayEquals(new byte[] {1, 2, 3}, cache.getBytes("raw", false));
	}

	@Test
	public void anOverwriteKeepsOneRecordAndARemoveDropsTheKey() throws Exception {
		Phone.start();
		RecordCache cache = RecordCache.getInstance((byte) 0);
		cache.put("level", 1);
		cache.commit();
		// The count is taken after the first commit, so it already includes the level record; if
		// it is 5, the overwrite must leave 5 and the remove 4.
		int count = records("PRMS");
		cache.put("level", 2);
		cache.commit();
		assertEquals(count, records("PRMS"));
		cache.reload();
		assertEquals(2, cache.getInt("level"));
		cache.remove("level");
		cache.commit();
		cache.reload();
		assertEquals(count - 1, records("PRMS"));
		assertNull(cache.getString("level"));
		// A missing key reads as null for strings and bytes, and as Integer.MIN_VALUE for ints.
		assertEquals(Integer.MIN_VALUE, cache.getInt("level"));
		assertNull(cache.getBytes("level", false));
		// a key put and removed before the commit is not written
		cache.put("level", 3);
		cache.remove("level");
		cache.commit();
		cache.reload();
		assertNull(cache.getString("level"));
	}

	@Test
	public void aCommitThatFailsDoesNotHoldUpTheNextOne() {
		Phone.start();
		RecordCache cache = RecordCache.getInstance((byte) 0);
		cache.put("twice", "x");
		cache.commit();
		// queued twice across a reload, so the second delete of the commit fails
		cache.remove("twice");
		cache.reload();
		cache.remove("twice");
		cache.commit();
		// This put and commit must still be stored even though the previous commit had a delete
		// that failed.
		cache.put("after", "y");
		cache.commit();
		cache.reload();
		assertNull(cache.getString("twice"));
		assertEquals("y", cache.getString("after"));
	}

	@Test
	public void theBulkStoreReadsBytesFromTheRecordStoreByKey() {
		Phone.start();
		RecordCache cache = RecordCache.getInstance((byte) 1);
		cache.put("sample", new byte[] {9, 8, 7});
		cache.commit();
		cache.reload();
		// Type 1 bytes read back with either flag, while a string read of the same key gives null.
		assertArrayEquals(new byte[] {9, 8, 7}, cache.getBytes("sample", true));
		assertArrayEquals(new byte[] {9, 8, 7}, cache.getBytes("sample", false));
		assertNull(cache.getString("sample"));
	}
}
