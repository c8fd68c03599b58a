/*
 * Per-thread transaction state; only STARTED is checked, and an unset value counts as not started.
 */
package pl.zalnemex.webstarter.persistence.txn;

public enum TxnStatus {
	FINISHED, STARTED
}
