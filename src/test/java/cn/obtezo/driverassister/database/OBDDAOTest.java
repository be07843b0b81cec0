/*
 * Tests OBDDAO under Robolectric against the application's database. A search by a fragment of a
 * code returns the matching codes in sorted order, and a lookup by exact code returns the whole
 * row, or null when there is none.
 */
package cn.obtezo.driverassister.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.obtezo.driverassister.util.MyObdItemData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OBDDAOTest {
	/**
	 * JUnit builds a fresh test instance for each test method, so each test gets its own DAO.
	 */
	private final OBDDAO m_dao = new OBDDAO(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		// Runs after every test, so each DAO the tests open is closed.
		m_dao.close();
	}

	@Test
	public void searchMatchesCaseInsensitiveContainsSortedByCode() {
		// An empty fragment matches every code, so this lists the whole table.
		List<String> all = m_dao.getObdItemLike("");
		List<String> sorted = new ArrayList<String>(all);
		Collections.sort(sorted);
		assertTrue(all.size() >= 150);
		assertEquals(sorted, all);
		// Lower-case "p017" still finds the upper-case codes P0170 to P0175.
		assertEquals(Arrays.asList("P0170", "P0171", "P0172", "P0173", "P0174", "P0175"),
				m_dao.getObdItemLike("p017"));
		// "420" matches in the middle of a code, not only at its start.
		assertEquals(Arrays.asList("P0420"), m_dao.getObdItemLike("420"));
		assertTrue(m_dao.getObdItemLike("P9999").isEmpty());
		// % 和 _ 按普通字符匹配
		assertTrue(m_dao.getObdItemLike("_").isEmpty());
	}

	@Test
	public void lookupGivesTheRowOrNull() {
		MyObdItemData d = m_dao.getObdItemData("P0171");
		assertEquals("P0171", d.m_strCode);
		assertEquals("动力系统", d.m_strType);
		assertEquals("系统过稀(第1排)", d.m_strChineseName);
		assertEquals("System Too Lean (Bank 1)", d.m_strEnglishName);
		assertEquals("燃油和空气计量", d.m_strCategory);
		assertEquals("通用", d.m_strCarName);
		assertEquals("混合气过稀，常见为进气漏气、油压低或喷油器堵塞", d.m_strDiscription);
		// An unknown code gives null rather than an exception.
		assertNull(m_dao.getObdItemData("P9999"));
	}
}
