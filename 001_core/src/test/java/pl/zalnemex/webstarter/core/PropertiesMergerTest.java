/*
 * Checks how PropertiesMerger combines classpath property files, an external file named by the
 * appPropsFilePath system property, and system properties. It also checks what main writes. Every
 * test runs against a temporary external file, and tearDown restores the system properties so that
 * no key leaks into the next test.
 */
package pl.zalnemex.webstarter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesMergerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Properties savedSystemProps;

	@Before
	public void setUp() throws IOException {
		// Cloned rather than referenced, because later setProperty calls would otherwise change
		// the saved copy as well, and tearDown could not undo appPropsFilePath or the keys a test
		// sets.
		savedSystemProps = (Properties) System.getProperties().clone();
		// Holds the one dataSource key that no classpath file holds.
		File appProps = folder.newFile("app.properties");
		try (FileWriter writer = new FileWriter(appProps)) {
			writer.write("dataSource.username=file\ndataSource.password=secret\n");
		}
		System.setProperty("appPropsFilePath", appProps.getPath());
	}

	@After
	public void tearDown() {
		System.setProperties(savedSystemProps);
	}

	@Test
	public void laterSourcesOverrideEarlierOnes() {
		System.setProperty("dataSource.password", "fromSystem");
		// An empty system value does not replace the external file's username, as the assertion on
		// "file" below shows.
		System.setProperty("dataSource.username", "");
		// A system key that no file defines is left out of the result, so system properties
		// override existing keys but add none.
		System.setProperty("notInAnyFile", "value");

		Properties merged = new PropertiesMerger().mergeProperties();

		assertEquals("org.h2.Driver", merged.getProperty("dataSource.driverClassName"));
		assertEquals("jdbc:h2:mem:tests", merged.getProperty("dataSource.url"));
		assertEquals("file", merged.getProperty("dataSource.username"));
		assertEquals("fromSystem", merged.getProperty("dataSource.password"));
		assertFalse(merged.containsKey("notInAnyFile"));
	}

	@Test
	public void mainWritesLiquibaseProperties() throws IOException {
		File output = new File(folder.getRoot(), "liquibase.properties");

		PropertiesMerger.main(new String[] {output.getPath()});

		Properties written = new Properties();
		try (FileReader reader = new FileReader(output)) {
			written.load(reader);
		}
		// Exactly four entries: the dataSource prefix is dropped, so for example dataSource.url
		// becomes url.
		assertEquals(4, written.size());
		assertEquals("org.h2.Driver", written.getProperty("driver"));
		assertEquals("jdbc:h2:mem:tests", written.getProperty("url"));
		assertEquals("file", written.getProperty("username"));
		assertEquals("secret", written.getProperty("password"));
	}

	@Test(expected = NullPointerException.class)
	public void mainFailsWhenDataSourceKeyIsMissing() throws IOException {
		// Without the external file, dataSource.username is defined nowhere, and main fails with a
		// NullPointerException.
		System.clearProperty("appPropsFilePath");

		PropertiesMerger.main(new String[] {new File(folder.getRoot(), "liquibase.properties").getPath()});
	}
}
