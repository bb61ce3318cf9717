/*
 * Checks the TV SDK's record store on store "t". Values written through separate RmsAdapter
 * instances read back from a new one, the files on disk follow the stated layout, and removing a
 * record shifts later ones down. removeAll deletes the directory, and the pay screens' store stays
 * apart from the SDK's own.
 */
package com.tordedex.tv.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
	@Test
	public void valuesSurviveSeparateOpensUntilRemoved() throws Exception {
		// The store keeps its files under the activity's private directories, so an activity is
		// needed first.
		NetHander.activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Record ids in this store start at 0.
		assertEquals(0, RecordStore.openRecordStore("t", true).getNextRecordID());
		new RmsAdapter("t").put("s", "text", 0);
		new RmsAdapter("t").put("i", -7, 1);
		new RmsAdapter("t").put("k", new byte[] { 1, 2, 3 }, 2);
		// Writing id 0 again replaces the value, so the count stays at 3.
		new RmsAdapter("t").put("s", "new", 0);
		RmsAdapter rms = new RmsAdapter("t");
		assertEquals("new", rms.getString("s", 0));
		assertEquals(-7, rms.getInt("i", 1));
		assertArrayEquals(new byte[] { 1, 2, 3 }, rms.getByteArray("k", 2));
		assertEquals(3, rms.getNumRecords());
		assertArrayEquals(new String[] { "t" }, RmsAdapter.getAllDbNames());

		// layout: r<id> = UTF key + 4-byte length + bytes; config = time, count, one size each
		File dir = NetHander.activity.getDir("rms_t", 0);
		// UTF length 0,1 then 'k', the big-endian length 0,0,0,3, then the three bytes.
		assertArrayEquals(new byte[] { 0, 1, 'k', 0, 0, 0, 3, 1, 2, 3 }, Files.readAllBytes(new File(dir, "r2").toPath()));
		DataInputStream config = new DataInputStream(new FileInputStream(new File(dir, "config")));
		config.readLong();
		assertEquals(3, config.readInt());
		config.close();

		rms.remove(1);
		assertEquals(2, rms.getNumRecords());
		// Record 2 has moved down to id 1 after id 1 was removed.
		assertArrayEquals(new byte[] { 1, 2, 3 }, rms.getByteArray("k", 1));
		rms.removeAll();
		assertFalse(dir.exists());
		assertNull(new RmsAdapter("t").getString("s", 0));
		// IxteVik's orders are a store of their own, not the TV SDK's record 0
		com.ixtevik.sdk.RmsAdapter.getInstance().put("sdk", "[]", 0);
		RmsAdapter.getInstance().put("tvsdk", "user", 0);
		assertEquals("[]", com.ixtevik.sdk.RmsAdapter.getInstance().getString("sdk", 0));
	}
}
