/*
 * Checks the two pooled DataSource providers against a named H2 in-memory database. The first test
 * writes a row through the module's default binding. It then reads that row through an injector
 * whose DataSource binding is replaced by BoneCPDataSourceProvider. The second test checks that
 * each provider reports a bad setting as IllegalStateException.
 */
package pl.zalnemex.webstarter.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Scopes;
import com.google.inject.util.Modules;
import com.jolbox.bonecp.BoneCPDataSource;

import java.util.Properties;

import javax.sql.DataSource;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.junit.Test;

import pl.zalnemex.webstarter.persistence.guice.PersistenceModule;

public class DataSourceProvidersTest {

	private static Properties h2Properties() {
		Properties props = new Properties();
		props.setProperty("dataSource.driverClassName", "org.h2.Driver");
		// DB_CLOSE_DELAY=-1 keeps this named in-memory database alive after its last connection
		// closes, so the second injector's pool sees the table and row made through the first.
		props.setProperty("dataSource.url", "jdbc:h2:mem:providers;DB_CLOSE_DELAY=-1");
		props.setProperty("dataSource.username", "sa");
		props.setProperty("dataSource.password", "");
		return props;
	}

	@Test
	public void boneCPServesConnectionsToSameDatabase() {
		DSLContext dbcp = Guice.createInjector(new PersistenceModule(h2Properties(), SQLDialect.H2))
				.getInstance(DSLContext.class);
		dbcp.execute("create table if not exists boned (id int)");
		dbcp.execute("insert into boned values (?)", 7);

		Injector boneCP = Guice.createInjector(Modules.override(new PersistenceModule(h2Properties(), SQLDialect.H2))
				.with(binder -> binder.bind(DataSource.class).toProvider(BoneCPDataSourceProvider.class).in(Scopes.SINGLETON)));
		try {
			DSLContext db = boneCP.getInstance(DSLContext.class);
			assertEquals(Integer.valueOf(7), db.fetchOne("select id from boned").get(0, Integer.class));
		} finally {
			((BoneCPDataSource) boneCP.getInstance(DataSource.class)).close();
		}
	}

	@Test
	public void providersFailOnBadConfiguration() {
		Properties badPoolSetting = h2Properties();
		// A present but non-numeric pool size is what the DBCP provider must reject.
		badPoolSetting.setProperty("dataSource.maxActive", "many");
		assertThrows(IllegalStateException.class, () -> new DBCPDataSourceProvider(badPoolSetting).get());

		Properties badDriver = h2Properties();
		// A driver class missing from the classpath must come out of get as IllegalStateException.
		badDriver.setProperty("dataSource.driverClassName", "org.example.NoSuchDriver");
		assertThrows(IllegalStateException.class, () -> new BoneCPDataSourceProvider(badDriver).get());
	}
}
