/*
 * Runs any callable inside one transaction by way of the @Transactional interceptor.
 */
package pl.zalnemex.webstarter.persistence.txn;

import java.util.concurrent.Callable;

public class Transactor {
	@Transactional
	public <T> T exec(Callable<T> transactionalCallable) throws Exception {
		return transactionalCallable.call();
	}
}
