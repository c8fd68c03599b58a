package pl.zalnemex.webstarter.persistence.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

import org.jooq.ConnectionProvider;
import org.jooq.DSLContext;
import org.jooq.SQLDialect;

import pl.zalnemex.webstarter.persistence.DBCPDataSourceProvider;
import pl.zalnemex.webstarter.persistence.JooqProvider;
import pl.zalnemex.webstarter.persistence.txn.LocalTxnInterceptor;
import pl.zalnemex.webstarter.persistence.txn.Transactional;
import pl.zalnemex.webstarter.persistence.txn.TxnAwareConnectionProvider;

public class PersistenceModule extends AbstractModule {

	private final Properties properties;
	private final SQLDialect sqlDialect;

	public PersistenceModule(Properties properties, SQLDialect sqlDialect) {
		this.properties = properties;
		this.sqlDialect = sqlDialect;
	}

	@Override
	protected void configure() {
		// Each property becomes a @Named String binding.
		Names.bindProperties(binder(), properties);

		LocalTxnInterceptor txnMethodInterceptor = new LocalTxnInterceptor();
		// The interceptor is built with new rather than by Guice, so requestInjection is needed to
		// fill its injected members.
		requestInjection(txnMethodInterceptor);
		//matching if class is annotated
		bindInterceptor(Matchers.annotatedWith(Transactional.class),
				Matchers.any(),
				txnMethodInterceptor);
		//matching if method is annotated
		bindInterceptor(Matchers.any(),
				Matchers.annotatedWith(Transactional.class),
				txnMethodInterceptor);

		bind(Properties.class).toInstance(properties);
		bind(SQLDialect.class).toInstance(sqlDialect);
		// Both jOOQ and injected Connections go through TxnAwareConnectionProvider, so they share
		// the same per-thread transaction connection.
		bind(ConnectionProvider.class).to(TxnAwareConnectionProvider.class);
		bind(Connection.class).toProvider(TxnAwareConnectionProvider.class);
		// Singleton so the whole application shares one pool.
		bind(DataSource.class).toProvider(DBCPDataSourceProvider.class).in(Scopes.SINGLETON);
		// One shared DSLContext; it gets connections per query through the provider.
		bind(DSLContext.class).toProvider(JooqProvider.class).in(Scopes.SINGLETON);
	}

}
