package pl.zalnemex.webstarter.persistence;

import com.jolbox.bonecp.BoneCPConfig;
import com.jolbox.bonecp.BoneCPDataSource;

import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoneCPDataSourceProvider implements Provider<DataSource> {
	private static final Logger log = LoggerFactory.getLogger(BoneCPDataSourceProvider.class);
	private Properties appProperties;

	@Inject
	BoneCPDataSourceProvider(Properties appProperties) {
		this.appProperties = appProperties;
	}

	@Override
	public DataSource get() {
		// On any failure, including a missing driver class, the error is logged and rethrown, so no
		// null pool is bound.
		try {
			// Loads the JDBC driver class by name so it registers with DriverManager before the
			// pool opens connections.
			Class.forName(appProperties.getProperty("dataSource.driverClassName"));
			BoneCPConfig config = new BoneCPConfig();
			config.setUsername(appProperties.getProperty("dataSource.username"));
			config.setPassword(appProperties.getProperty("dataSource.password"));
			config.setJdbcUrl(appProperties.getProperty("dataSource.url"));
			return new BoneCPDataSource(config);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new IllegalStateException(ex);
		}
	}
}
