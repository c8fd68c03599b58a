/*
 * Keeps the current thread's transaction connection and status in thread locals, which the
 * connection provider reads to decide whether to share a connection.
 */
package pl.zalnemex.webstarter.persistence.txn;

import java.sql.Connection;

public class TxnThreadContext {

	private static ThreadLocal<Connection> connectionThreadLocal = new ThreadLocal<>();
	private static ThreadLocal<TxnStatus> txStatusThreadLocal = new ThreadLocal<>();

	public static Connection getConnection() {
		return connectionThreadLocal.get();
	}

	public static void setConnection(Connection connection) {
		connectionThreadLocal.set(connection);
	}

	public static void startTransaction() {
		txStatusThreadLocal.set(TxnStatus.STARTED);
	}

	public static boolean isTransactionStarted() {
		// Comparing from the constant stays correct when the thread-local is unset and returns
		// null.
		return TxnStatus.STARTED.equals(txStatusThreadLocal.get());
	}

	/**
	 * Both values are cleared so the next transaction on this thread opens a new connection; the
	 * connection itself is not closed here.
	 */
	public static void markCurrentTxnAsFinished() {
		connectionThreadLocal.remove();
		txStatusThreadLocal.remove();
	}
}
