/*
 * Carries one outgoing mail as four strings that are fixed at construction and read back through
 * getters. Nothing is checked here, so null or malformed values pass through unchanged.
 */
package pl.zalnemex.webstarter.core.mail;

/**
 * A plain text mail. The to field may hold several addresses separated by commas.
 */
public class MailMessage {

    private final String from;
    private final String to;
    private final String subject;
    private final String body;

    public MailMessage(String from, String to, String subject, String body) {
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Leaves the body out, so a logged message shows its sender, recipients and subject but
        // not its content.
        return "MailMessage{from=" + from + ", to=" + to + ", subject=" + subject + "}";
    }
}
