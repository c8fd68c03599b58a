package pl.zalnemex.webstarter.persistence;

import javax.inject.Inject;
import javax.inject.Provider;

import org.jooq.ConnectionProvider;
import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.conf.RenderNameStyle;
import org.jooq.conf.Settings;
import org.jooq.impl.DSL;

public class JooqProvider implements Provider<DSLContext> {
    private ConnectionProvider connectionProvider;
    private SQLDialect sqlDialect;

    @Inject
    JooqProvider(final ConnectionProvider connectionProvider, final SQLDialect sqlDialect){
        this.connectionProvider = connectionProvider;
        this.sqlDialect = sqlDialect;
    }

    public DSLContext get(){
        // Names render lower-case and without a schema prefix, so queries use the connection's
        // default schema.
        Settings settings = new Settings()
                .withRenderNameStyle(RenderNameStyle.LOWER)
                .withRenderSchema(Boolean.FALSE);
        // Connections come from the injected provider, so queries join the thread's open
        // transaction.
        return DSL.using(connectionProvider, sqlDialect, settings);
    }
}
