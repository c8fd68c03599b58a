/*
 * Supplies mail Sessions for injection. The SMTP host and port arrive as named string constants
 * when the provider is built, and each get() call builds a Session that holds only those two
 * settings.
 */
package pl.zalnemex.webstarter.core.mail;

import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.mail.Session;

/**
 * Builds a mail Session from the SMTP settings among the app properties.
 */
public class MailSessionProvider implements Provider<Session> {

    private final String host;
    private final String port;

    @Inject
    public MailSessionProvider(@Named("mail.smtp.host") String host, @Named("mail.smtp.port") String port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public Session get() {
        Properties sessionProps = new Properties();
        sessionProps.setProperty("mail.smtp.host", host);
        sessionProps.setProperty("mail.smtp.port", port);
        // getInstance creates a new session on each call, unlike getDefaultInstance, so callers
        // never share one through this method.
        return Session.getInstance(sessionProps);
    }
}
