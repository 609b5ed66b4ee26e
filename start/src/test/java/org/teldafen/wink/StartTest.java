/*
 * Drives the kernel from Start.kernel only through SOURCE and SINK requests, as the user alice
 * unless a test names another. Before each test, a config sunk into pds:/etc/WinkConfig.xml points
 * the persist directory at a JUnit temporary folder. The tests then save and read the page
 * someAdmin/Blah and check both the files written to disk and the returned representations. Each
 * test builds on the save helper, so file names such as Blah.1, Blah.latest and Blah.changes are
 * the layout these assertions fix.
 */
package org.teldafen.wink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netkernel.layer0.nkf.Kernel;
import org.netkernel.layer0.nkf.NKFException;

public class StartTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * JUnit creates a new instance for each test, so every test gets a fresh kernel and an empty
	 * pds store.
	 */
	private final Kernel kernel = Start.kernel();
	private File page;

	@Before
	public void configure() throws Exception {
		// This must run before any save or read, because the config names the directory the pages
		// are written to; toURI makes it a file: address.
		kernel.request("alice", "SINK", "pds:/etc/WinkConfig.xml", "<wink><persistFile><directory>"
				+ folder.getRoot().toURI() + "</directory></persistFile></wink>");
		// The saved page's base path; each file's suffix is appended as text, not as a child path.
		page = new File(folder.getRoot(), "someAdmin/Blah");
	}

	private Object source(String uri) throws Exception {
		return kernel.request("alice", "SOURCE", uri, null);
	}

	private void save(String user, String text) throws Exception {
		kernel.request(user, "SINK", "res:/wiki/someAdmin/Blah", text);
	}

	private String text(String suffix) throws Exception {
		return Files.readString(new File(page + suffix).toPath());
	}

	@Test
	public void toUpperGivesXhtmlSpan() throws Exception {
		assertEquals("<span>HELLO WORLD</span>",
				source("active:wikiTemplateEngine/TOUPPER/XHTML+operand@data:text/plain,hello world"));
		// Upper-casing comes before escaping, so "<b>&" becomes "<B>&", which is then escaped to
		// &lt;B&gt;&amp;.
		assertEquals("<span>&lt;B&gt;&amp;</span>",
				source("active:wikiTemplateEngine/TOUPPER/XHTML+operand@data:text/plain,<b>&"));
	}

	@Test
	public void saveWritesRevisionLatestAndChange() throws Exception {
		save("alice", "one");
		assertEquals("one", text(".1"));
		assertEquals("one", text(".latest"));
		// Each log line is revision, user and a run of digits; \s* allows the trailing line break.
		assertTrue(text(".changes").matches("1,alice,\\d+\\s*"));
	}

	@Test
	public void readGivesLatestOrRevision() throws Exception {
		save("alice", "one");
		save("bob", "two");
		// Without a suffix, the read gives the latest revision, the second save.
		assertEquals("two", source("res:/wiki/someAdmin/Blah"));
		assertEquals("two", source("res:/wiki/someAdmin/Blah.latest"));
		assertEquals("one", source("res:/wiki/someAdmin/Blah.1"));
	}

	@Test
	public void historyListsEverySave() throws Exception {
		save("alice", "one");
		save("bob", "two");
		assertTrue(source("res:/wiki/someAdmin/Blah.changes").toString()
				.matches("<changes><wiki>someAdmin/Blah.changes</wiki><change><rev>1</rev><user>alice</user>"
						+ "<date>[^<]+</date></change><change><rev>2</rev><user>bob</user><date>[^<]+</date></change></changes>"));
	}

	@Test
	public void folderListsSubFoldersAndPages() throws Exception {
		save("alice", "one");
		assertEquals("<directory><wiki>someAdmin/</wiki><file>Blah</file></directory>",
				source("res:/wiki/someAdmin/").toString());
		// The wiki root lists someAdmin as a dir, while the folder lists Blah as a file.
		assertEquals("<directory><dir>someAdmin</dir></directory>", source("res:/wiki/").toString());
	}

	@Test
	public void entriesListEveryPage() throws Exception {
		save("alice", "one");
		assertEquals("<entries><wiki>res:/wiki/someAdmin/Blah</wiki></entries>", source(Start.ENTRIES).toString());
	}

	@Test
	public void errorPaths() throws Exception {
		assertEquals("No Wiki Resource Yet",
				assertThrows(NKFException.class, () -> source("res:/wiki/someAdmin/Blah")).getDeepestId());
		assertEquals("Invalid Wiki Resource",
				assertThrows(NKFException.class, () -> source("res:/wiki/../x")).getDeepestId());
		// ".." is refused for SINK as well as for SOURCE.
		assertEquals("Invalid Wiki Resource",
				assertThrows(NKFException.class, () -> kernel.request("alice", "SINK", "res:/wiki/../x", "x")).getDeepestId());
		// A TEXT type sets no response, so the request gives null and does not throw.
		assertNull(source("active:wikiTemplateEngine/TOUPPER/TEXT+operand@data:text/plain,hello"));
	}

	@Test
	public void revisionsContinueFromChangeLog() throws Exception {
		page.getParentFile().mkdirs();
		// An empty change log makes the next save revision 1; a log naming revision 3 makes it
		// revision 4, so numbering follows the log.
		Files.writeString(new File(page + ".changes").toPath(), "");
		save("alice", "one");
		assertEquals("one", text(".1"));
		Files.writeString(new File(page + ".changes").toPath(), "3,bob,0\n");
		save("alice", "four");
		assertEquals("four", text(".4"));
	}
}
