package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.GameMidlet;
import unnamed.SaveManager;

/** Title row 1 resumes the saved game, does nothing without a record. */
public class ContinueTest {
	@Test
	public void continueRestoresEverythingInTheRecord() throws Exception {
		final GameMidlet game = GameHarness.newGame();
		GameHarness.tap(GameHarness.RIGHT);
		GameHarness.tap(GameHarness.RIGHT);
		final int x = game.curStage.playerSprite.posX;
		GameHarness.onGameThread(new Runnable() {
			public void run() {
				game.startSave();
			}
		});
		// The saved position section, with every other section given values a new game never has:
		// stats, two items, two pieces of equipment, two skills and the 22 flags.
		final String record = "31,32,233,34,35,136,37,38,3,139,140,2,11,12,;"
				+ game.recordData.split(";")[1] + ";3,2,10,1,;2,15,1,3,8,1,12,4,;1,1,30,5,2,2,40,6,;"
				+ "false,true,false,true,false,true,false,true,false,true,false,"
				+ "true,false,true,false,true,false,true,false,true,false,true,;";
		save(game, record);

		GameHarness.toTitleRow(1);
		GameHarness.tap(GameHarness.FIRE);
		GameHarness.waitFor("the saved game", new GameHarness.Condition() {
			public boolean holds() {
				return game.state == 4 && GameMidlet.s_state == 1;
			}
		}, 10000);
		assertFalse(game.titleMenu.visible || game.titleMenu.loading);
		assertEquals(10, game.curStage.stage);
		assertEquals(x, game.curStage.playerSprite.posX);
		assertEquals(140, game.curStage.playerSprite.exp);
		// Saving again writes the same record: every value came back to where it was saved from.
		GameHarness.onGameThread(new Runnable() {
			public void run() {
				game.startSave();
			}
		});
		assertEquals(record, game.recordData);
	}

	@Test
	public void withoutARecordTheMenuStays() throws Exception {
		final GameMidlet game = GameHarness.start();
		save(game, null);
		GameHarness.toTitleRow(1);
		GameHarness.tap(GameHarness.FIRE);
		Thread.sleep(300);
		assertEquals(3, game.state);
		assertTrue(game.titleMenu.visible);
		assertFalse(game.titleMenu.loading);
	}

	@Test
	public void aDamagedRecordStopsTheLoadAtTheParse() throws Exception {
		final GameMidlet game = GameHarness.start();
		save(game, "18,10,0,12,20,20,4,6,6,1,0,0,0,0,;ten,0,0,0,0,0,0,88,44,;;;;;");
		final Throwable[] thrown = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				thrown[0] = e;
			}
		});
		try {
			GameHarness.toTitleRow(1);
			GameHarness.tap(GameHarness.FIRE);
			GameHarness.waitFor("the loading thread to fail", new GameHarness.Condition() {
				public boolean holds() {
					return thrown[0] != null;
				}
			}, 5000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertTrue(thrown[0] instanceof NumberFormatException);
		StackTraceElement[] at = thrown[0].getStackTrace();
		int i = 0;
		while (!at[i].getClassName().startsWith("unnamed.")) {
			i++;
		}
		assertEquals("loadSavedGame", at[i].getMethodName());
		assertEquals("run", at[i + 1].getMethodName());
		// The thread ends there: the loading text stays over the title menu, and no game starts.
		Thread.sleep(300);
		assertEquals(3, game.state);
		assertTrue(game.titleMenu.visible && game.titleMenu.loading && game.titleMenu.loadFrame > 0);
		assertNull(game.curStage);

		GameHarness.onGameThread(new Runnable() {
			public void run() {
				game.titleMenu.loading = false;
				game.titleMenu.loadAssets();
			}
		});
		save(game, null);
	}

	/** Writes the record the continue row reads, or removes it when record is null. */
	private static void save(final GameMidlet game, final String record) throws Exception {
		GameHarness.onGameThread(new Runnable() {
			public void run() {
				if (record != null) {
					new SaveManager().save(game.recordName, record);
					return;
				}
				try {
					RecordStore store = RecordStore.openRecordStore(game.recordName, true);
					RecordEnumeration ids = store.enumerateRecords(null, null, false);
					while (ids.hasNextElement()) {
						store.deleteRecord(ids.nextRecordId());
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
