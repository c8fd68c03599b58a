package pl.zalnemex.webstarter.persistence.txn;

import java.sql.Connection;

import javax.inject.Inject;
import javax.inject.Provider;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Runs intercepted calls in the thread's transaction: the outermost call commits, or rolls back on
 * any exception; nested calls join it.
 */
public class LocalTxnInterceptor implements MethodInterceptor {

	@Inject
	private Provider<Connection> connectionProvider;

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if (TxnThreadContext.isTransactionStarted()) {
			return invocation.proceed();
		}
		TxnThreadContext.startTransaction();
		try {
			// Opens the thread's connection with auto-commit off.
			Connection connection = connectionProvider.get();
			try {
				Object result = invocation.proceed();
				connection.commit();
				return result;
			} catch (Throwable ex) {
				connection.rollback();
				throw ex;
			} finally {
				connection.close();
			}
		} finally {
			TxnThreadContext.markCurrentTxnAsFinished();
		}
	}
}
