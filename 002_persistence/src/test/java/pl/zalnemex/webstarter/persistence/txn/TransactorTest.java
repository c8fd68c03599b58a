/*
 * Checks transaction handling against an H2 note table that is recreated before each test.
 * Transactor.exec commits a normal run, and it rolls back every insert when the work throws,
 * rethrowing the same exception. A nested exec joins the outer transaction, and a class-level
 * @Transactional on an injected object is honoured. After each scenario, an active-connection
 * count of zero shows the connection went back to the pool.
 */
package pl.zalnemex.webstarter.persistence.txn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.Properties;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.junit.Before;
import org.junit.Test;

import pl.zalnemex.webstarter.persistence.guice.PersistenceModule;

public class TransactorTest {

	private Injector injector;
	private Transactor transactor;
	private DSLContext db;

	/**
	 * Annotated only at class level, so the rollback check below covers type-level interception.
	 * It is static so Guice can build it without a test instance.
	 */
	@Transactional
	public static class NoteWriter {
		@Inject
		DSLContext db;

		public void insertThenFail() {
			db.execute("insert into note values (?)", "class-level");
			throw new IllegalStateException("fail");
		}
	}

	@Before
	public void setUp() {
		Properties props = new Properties();
		props.setProperty("dataSource.driverClassName", "org.h2.Driver");
		props.setProperty("dataSource.url", "jdbc:h2:mem:txn;DB_CLOSE_DELAY=-1");
		props.setProperty("dataSource.username", "sa");
		props.setProperty("dataSource.password", "");
		injector = Guice.createInjector(new PersistenceModule(props, SQLDialect.H2));
		transactor = injector.getInstance(Transactor.class);
		db = injector.getInstance(DSLContext.class);
		// The database outlives each injector because of DB_CLOSE_DELAY=-1, so the table is
		// dropped and recreated to give every test an empty note table.
		db.execute("drop table if exists note");
		db.execute("create table note (text varchar(50))");
	}

	/** Runs outside a transaction, so the pool checks after it cover plain queries too. */
	private int notes() {
		return db.fetchOne("select count(*) from note").get(0, Integer.class);
	}

	private void assertNoConnectionLeftOpen() {
		// getNumActive counts connections borrowed and not yet returned, so zero means every one
		// taken during the test was closed. The cast holds only while the module binds a DBCP
		// BasicDataSource.
		assertEquals(0, ((BasicDataSource) injector.getInstance(DataSource.class)).getNumActive());
	}

	@Test
	public void commitsWorkAndRollsItAllBackOnException() throws Exception {
		transactor.exec(() -> db.execute("insert into note values (?)", "kept"));
		assertEquals(1, notes());
		assertNoConnectionLeftOpen();

		IllegalStateException thrown = new IllegalStateException("fail");
		try {
			transactor.exec(() -> {
				db.execute("insert into note values (?)", "first");
				db.execute("insert into note values (?)", "second");
				// Thrown after two inserts, so the rollback must undo both. The count stays at 1,
				// from the committed "kept" row.
				throw thrown;
			});
			fail("the exception must reach the caller");
		} catch (IllegalStateException ex) {
			// assertSame shows the exception is rethrown as is, not wrapped.
			assertSame(thrown, ex);
		}
		assertEquals(1, notes());
		assertNoConnectionLeftOpen();
	}

	@Test
	public void nestedExecJoinsOuterTransaction() throws Exception {
		try {
			transactor.exec(() -> {
				// The inner exec finishes normally but does not commit by itself. Because the
				// outer failure rolls back the shared transaction, the count is 0.
				transactor.exec(() -> db.execute("insert into note values (?)", "inner"));
				throw new IllegalStateException("outer fails");
			});
			fail();
		} catch (IllegalStateException expected) {
		}
		assertEquals(0, notes());
		assertNoConnectionLeftOpen();
	}

	@Test
	public void classLevelAnnotationIsIntercepted() {
		try {
			// Fetched from the injector because interception applies only to instances that Guice
			// creates.
			injector.getInstance(NoteWriter.class).insertThenFail();
			fail();
		} catch (IllegalStateException expected) {
		}
		assertEquals(0, notes());
		assertNoConnectionLeftOpen();
	}
}
