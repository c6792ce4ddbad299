/*
 * Checks two rules by direct calls: how DBHandler's query helpers report empty tables, missing
 * tables and null cells, and how TakingTest picks an image sample size.
 */
package com.melnobex.myspelltest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melnobex.myspelltest.sqlite.DBHandler;

import org.junit.Test;

public class RulesTest extends AppTest {
	@Test
	public void gridKeepsNullCellsWhileRawQueriesBlankThemAndNoRowGivesNull() {
		DBHandler db = db();
		db.onCreate("Grid", "Grid_Id", new String[] { "A", "B" });
		String[] columns = { "A", "B" };
		// With the table created but still empty, all three query helpers return null rather than
		// an empty array.
		assertNull(db.getMultipleRowAndColoumnRecored("Grid", columns, null, null, null, null, null));
		assertNull(db.selectRawQuery("select A, B from Grid"));
		assertNull(db.getSingleRecord("Grid", columns, null, null, null, null, null));

		// The first and third rows leave B unset, so it is stored as SQL null.
		insert("Grid", "A", "1");
		insert("Grid", "A", "2", "B", "x");
		insert("Grid", "A", "3");
		String[][] grid = db.getMultipleRowAndColoumnRecored("Grid", columns, null, null, null, null, null);
		assertEquals(3, grid.length);
		assertArrayEquals(new String[] { "1", null }, grid[0]);
		assertArrayEquals(new String[] { "2", "x" }, grid[1]);
		// selectRawQuery turns that null into an empty string, while the grid call above keeps it
		// as null.
		assertArrayEquals(new String[] { "1", "" }, db.selectRawQuery("select A, B from Grid")[0]);
		// getSingleRecord yields one value per row, the first column A, here ordered by the last
		// argument.
		assertArrayEquals(new String[] { "3", "2", "1" }, db.getSingleRecord("Grid", columns, null, null, null, null, "A desc"));
		assertArrayEquals(new String[] { "3", null }, db.getMultipleRowAndColoumnRecored("Grid", columns, null, null, null, null, "A desc")[0]);
		// A table that does not exist also gives null rather than an exception.
		assertNull(db.getMultipleRowAndColoumnRecored("Missing", columns, null, null, null, null, null));
		assertNull(db.selectRawQuery("select A from Missing"));
	}

	@Test
	public void sampleSizeDividesTheLongerSideByItsTarget() {
		// The target is 200 by 200: 800 over 200 gives 4, 500 over 200 is 2.5 and gives 3, so the
		// fraction is not truncated, and 200 over 200 gives 1.
		assertEquals(4, TakingTest.calculateInSampleSize(null, 200, 200, 800, 600));
		assertEquals(3, TakingTest.calculateInSampleSize(null, 200, 200, 300, 500));
		assertEquals(1, TakingTest.calculateInSampleSize(null, 200, 200, 200, 150));
	}
}
