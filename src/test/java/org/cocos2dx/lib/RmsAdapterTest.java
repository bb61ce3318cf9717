/*
 * Tests the cocos2dx RmsAdapter. getInstance writes to the game's own store in
 * rms_holybladefootball, record ids start at 1, a read can take a slice of a record, and removing
 * a record shifts later records down while keeping their sizes. deleteDB leaves no store listed.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evterel.Tordedex.nvnproject;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class RmsAdapterTest {
	@Before
	public void start() {
		// Launching the game activity gives the store the context it uses for getDir.
		Robolectric.buildActivity(nvnproject.class).setup();
	}

	@Test
	public void valuesComeBackAcrossOpensInTheGameStore() {
		RmsAdapter.getInstance().put("name", "hero", 1);
		RmsAdapter.getInstance().put("level", 7, 2);
		RmsAdapter.getInstance().put("save", new byte[] { 4, 5, 6, 7 }, 3);
		RmsAdapter.getInstance().put("name", "knight", 1);

		RmsAdapter rms = RmsAdapter.getInstance();
		assertEquals("knight", rms.getString("name", 1));
		assertEquals(7, rms.getInt("level", 2));
		assertArrayEquals(new byte[] { 4, 5, 6, 7 }, rms.getByteArray("save", 3));
		// Reads a slice of record 3: two bytes from index 1, which gives 5 and 6.
		assertArrayEquals(new byte[] { 5, 6 }, rms.getByteArray("save", 1, 2, 3));
		assertEquals(3, rms.getNumRecords());
		File store = Cocos2dxHelper.sContext.getDir("rms_holybladefootball", 0);
		// Three record files plus the config file.
		assertEquals(4, store.list().length);
	}

	@Test
	public void emptyStoreGivesDefaults() {
		RmsAdapter rms = new RmsAdapter("empty");
		assertEquals(9, rms.getDefaultInt("level", 9, 1));
		assertNull(rms.getString("name", 1));
		assertNull(rms.getByteArray("save", 1));
		assertEquals(0, rms.getNumRecords());
		// A new store's next id is 1 here, unlike the TV SDK store's 0.
		assertEquals(1, RecordStore.openRecordStore("empty", true).getNextRecordID());
	}

	@Test
	public void removeShiftsLaterRecordsAndKeepsTheirSizes() {
		RmsAdapter rms = new RmsAdapter("saves");
		for (int id = 1; id <= 4; id++) {
			rms.put("", new byte[id * 3], id); // 2 + 4 + 3 * id bytes: 9, 12, 15, 18
		}
		rms.remove(2);
		assertEquals(3, rms.getNumRecords());
		// Sizes 9, 12, 15 and 18; removing record 2 drops the 12 bytes and leaves 9 + 15 + 18 =
		// 42.
		assertEquals(9 + 15 + 18, rms.getUsedSize());
		rms.remove(1);
		rms.remove(1);
		RmsAdapter reopened = new RmsAdapter("saves");
		assertEquals(1, reopened.getNumRecords());
		// The last record (18 = 2 + 4 + 12) has shifted to id 1, so it reads back as 12 zero
		// bytes.
		assertEquals(18, reopened.getUsedSize());
		assertArrayEquals(new byte[12], reopened.getByteArray("", 1));
		assertArrayEquals(new String[] { "saves" }, RmsAdapter.getAllDbNames());
		RmsAdapter.deleteDB("saves");
		// With no store left, the list is null rather than empty.
		assertNull(RmsAdapter.getAllDbNames());
	}
}
