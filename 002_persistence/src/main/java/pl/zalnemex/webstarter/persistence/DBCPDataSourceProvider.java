package pl.zalnemex.webstarter.persistence;

import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBCPDataSourceProvider implements Provider<DataSource> {
	private static final Logger log = LoggerFactory.getLogger(DBCPDataSourceProvider.class);
	public static final String DS_PROPS_PREFIX = "dataSource.";
	private Properties appProperties;

	@Inject
	DBCPDataSourceProvider(Properties appProperties) {
		this.appProperties = appProperties;
	}

	@Override
	public DataSource get() {
		Properties dataSourceProps = dataSourceProperties();
		// If the factory throws, the error is logged and rethrown, so no null pool is bound.
		try {
			return BasicDataSourceFactory.createDataSource(dataSourceProps);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Copies only "dataSource."-prefixed keys with the prefix removed, so "dataSource.url" becomes
	 * "url", the name BasicDataSourceFactory reads.
	 */
	private Properties dataSourceProperties() {
		Properties dataSourceProps = new Properties();
		for (String name : appProperties.stringPropertyNames()) {
			if (name.startsWith(DS_PROPS_PREFIX)) {
				String value = appProperties.getProperty(name);
				dataSourceProps.setProperty(name.substring(DS_PROPS_PREFIX.length()), value);
			}
		}
		return dataSourceProps;
	}
}
