/*
 * Wires mail sending into Guice: each given property becomes a @Named string binding, Session
 * comes from MailSessionProvider, and MailService is bound as a singleton.
 */
package pl.zalnemex.webstarter.core.mail;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.util.Properties;

import javax.mail.Session;

public class MailServiceModule extends AbstractModule {

    private Properties props;

    public MailServiceModule(Properties props) {
        this.props = props;
    }

    @Override
    protected void configure() {
        Names.bindProperties(binder(), props);
        bind(Session.class).toProvider(MailSessionProvider.class);
        bind(MailService.class);
    }
}
