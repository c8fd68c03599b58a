/*
 * Runs MailService against an in-process GreenMail SMTP server on a free local port. Each test
 * builds a fresh server and a fresh Guice-made service from the same two properties. The tests
 * check that send needs the service running, that its future yields the message sent, and that an
 * address error arrives through that future.
 */
package pl.zalnemex.webstarter.core.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MailServiceTest {

    private GreenMail greenMail;
    private MailService mailService;

    @Before
    public void setUp() {
        // Port 0 with dynamicPort lets the server take any free port. That port is then read back
        // into the properties, so fixed port clashes cannot occur.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        greenMail.start();
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", "127.0.0.1");
        props.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        // A new injector per test means the service in the second test has really never been
        // started.
        mailService = Guice.createInjector(new MailServiceModule(props)).getInstance(MailService.class);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    @Test
    public void sendsMessageToEveryRecipient() throws Exception {
        mailService.startAsync().awaitRunning();
        MailMessage sent = new MailMessage("app@example.com", "ann@example.com, bob@example.com", "Welcome", "Hello there");

        // MailMessage does not override equals, so this passes only if the future returns the very
        // object passed to send.
        assertEquals(sent, mailService.send(sent).get());

        MimeMessage[] received = greenMail.getReceivedMessages();
        // One received message per recipient mailbox, yet each copy lists both addresses in To, in
        // the order given in the comma-separated string.
        assertEquals(2, received.length);
        assertEquals("ann@example.com", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("bob@example.com", received[0].getRecipients(Message.RecipientType.TO)[1].toString());
        assertEquals("Welcome", received[0].getSubject());
        // trim makes the check ignore trailing line breaks in the delivered text.
        assertEquals("Hello there", ((String) received[0].getContent()).trim());
    }

    @Test
    public void sendFailsWhenServiceIsNotRunningOrAddressIsMalformed() throws Exception {
        MailMessage message = new MailMessage("app@example.com", "not an address", "Subject", "Body");
        try {
            // Called before startAsync, send throws IllegalStateException at once rather than
            // returning a failed future.
            mailService.send(message);
            fail("send before start must throw");
        } catch (IllegalStateException expected) {
        }

        mailService.startAsync().awaitRunning();
        try {
            // Once the service is running, the bad address does not throw from send itself. The
            // AddressException is carried by the future, and get rethrows it wrapped in
            // ExecutionException.
            mailService.send(message).get();
            fail("a malformed address must fail the future");
        } catch (ExecutionException ex) {
            assertTrue(ex.getCause() instanceof AddressException);
        }
        // Confirms that the failed send delivered nothing.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
