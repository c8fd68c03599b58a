package pl.zalnemex.webstarter.core;

import com.google.common.base.Strings;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Merges properties with respect to order. Later loaded properties override
 * earlier ones; non-empty system properties override all of them.
 */
public class PropertiesMerger {
	private static final Logger log = LoggerFactory
			.getLogger(PropertiesMerger.class);

	/**
	 * Later sources override earlier ones: classpath files in the order listed, then the optional
	 * file, then system properties.
	 */
	public Properties mergeProperties() {
		Properties mergedProps = new Properties();
		String appProfile = System.getProperty("appProfile", "local");
		String appPropsFilePath = System.getProperty("appPropsFilePath");

		loadClassPathProperties(mergedProps, "app-default.properties",
				"app-" + appProfile + ".properties",
				"app-integration-tests.properties",
				"app-integration-tests-local.properties");
		// This file is loaded after every classpath file, so its values win over them. A path to a
		// nonexistent file is silently ignored.
		if (!Strings.isNullOrEmpty(appPropsFilePath)) {
			loadFileSystemProperties(mergedProps, appPropsFilePath);
		}

		Properties systemProps = System.getProperties();
		// System properties only replace keys already loaded from some file. A system property
		// whose key appears in no file is never added, and an empty value never overrides.
		for (String name : mergedProps.stringPropertyNames()) {
			String systemValue = systemProps.getProperty(name);
			if (!Strings.isNullOrEmpty(systemValue)) {
				mergedProps.setProperty(name, systemValue);
			}
		}

		return mergedProps;
	}

	private void loadClassPathProperties(Properties props, String... fileNames) {
		for (String fileName : fileNames) {
			loadClassPathProperties(props, fileName);
		}
	}

	private void loadClassPathProperties(Properties props, String fileName) {
		try (InputStream in = getClass().getResourceAsStream("/" + fileName)) {
			// A missing resource gives a null stream, and load fails on it. The catch turns that
			// into a debug log, so absent files are skipped.
			props.load(in);
		} catch (Exception ex) {
			log.debug("Could not load app properties {} ex: {}", fileName,
					ex.getMessage());
		}
	}

	private void loadFileSystemProperties(Properties props, String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			return;
		}
		try (FileReader reader = new FileReader(file)) {
			props.load(reader);
		} catch (IOException ex) {
			log.warn("Could not load app properties {} ex: {}", fileName,
					ex.getMessage());
		}
	}

	public static void main(String[] args) throws IOException {
		Properties mergedProperties = new PropertiesMerger().mergeProperties();
		Properties liquibaseProperties = new Properties();
		String filename = "liquibase.properties";
		if (args.length > 0) {
			filename = args[0];
		}
		Map<String, String> liquibaseKeys = new HashMap<String, String>();
		liquibaseKeys.put("dataSource.driverClassName", "driver");
		liquibaseKeys.put("dataSource.url", "url");
		liquibaseKeys.put("dataSource.username", "username");
		liquibaseKeys.put("dataSource.password", "password");

		// Each dataSource key must be present in the merged properties. Properties rejects null
		// values, so a missing key makes setProperty throw.
		for (String key : liquibaseKeys.keySet()) {
			String liquibaseKey = liquibaseKeys.get(key);
			liquibaseProperties.setProperty(liquibaseKey,
					mergedProperties.getProperty(key));
		}
		try (FileWriter writer = new FileWriter(filename)) {
			liquibaseProperties.store(writer, "");
		}
	}
}
