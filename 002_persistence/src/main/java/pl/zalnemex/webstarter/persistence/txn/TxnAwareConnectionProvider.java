/*
 * Hands out JDBC connections to jOOQ and to injection points. Inside a started transaction it
 * keeps one connection per thread, and outside one it opens a fresh connection each time. It reads
 * and writes its state through TxnThreadContext.
 */
package pl.zalnemex.webstarter.persistence.txn;

import java.sql.Connection;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.sql.DataSource;

import org.jooq.ConnectionProvider;
import org.jooq.exception.DataAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TxnAwareConnectionProvider implements Provider<Connection>, ConnectionProvider {
	private static final Logger log = LoggerFactory.getLogger(TxnAwareConnectionProvider.class);

	private DataSource dataSource;

	@Inject
	TxnAwareConnectionProvider(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public Connection get() {
		try {
			Connection connection;
			// In a transaction the first call opens a connection with auto-commit off and stores
			// it, so later calls on the same thread share it.
			if (TxnThreadContext.isTransactionStarted()) {
				connection = TxnThreadContext.getConnection();
				if (connection == null) {
					connection = dataSource.getConnection();
					connection.setAutoCommit(false);
					TxnThreadContext.setConnection(connection);
				}
			} else {
				// Outside a transaction each call returns a new pooled connection that the caller
				// must release.
				connection = dataSource.getConnection();
			}
			return connection;
		} catch (SQLException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public Connection acquire() throws DataAccessException {
		return get();
	}

	public void release(Connection connection) throws DataAccessException {
		// During a transaction the connection stays open so later statements reuse it; it is
		// closed only when no transaction is marked.
		if (!TxnThreadContext.isTransactionStarted()) {
			try {
				connection.close();
			} catch (SQLException ex) {
				throw new DataAccessException("Could not close connection. ", ex);
			}
		}
	}
}
