/*
 * Sends plain-text mail asynchronously as a Guava service that must be started before use and
 * stopped to release its threads. doStart creates a two-thread pool. send builds and transmits
 * each message on that pool and returns a future. The future completes with the same MailMessage
 * or fails with the send error, and either outcome is logged. doStop shuts the pool down.
 */
package pl.zalnemex.webstarter.core.mail;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AbstractService;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Service;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class MailService extends AbstractService {

    private static final Logger log = LoggerFactory.getLogger(MailService.class);

    public static final int NR_OF_THREADS = 2;

    private ListeningExecutorService executorService;
    private final Provider<Session> sessionProvider;

    @Inject
    public MailService(Provider<Session> sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    @Override
    protected void doStart() {
        // getExitingExecutorService keeps the pool threads from holding the JVM open at exit; the
        // listening decorator lets send return a ListenableFuture.
        executorService = MoreExecutors.listeningDecorator(MoreExecutors.getExitingExecutorService((ThreadPoolExecutor) Executors.newFixedThreadPool(NR_OF_THREADS)));
        notifyStarted();
    }

    public ListenableFuture<MailMessage> send(final MailMessage mailMessage) {
        // Calls made before start or after stop fail here with IllegalStateException instead of
        // reaching a null or shut-down executor.
        Preconditions.checkState(state().equals(Service.State.RUNNING), "MailService must be started to send messages. Current state is: ", state());
        log.debug("Started sending email {}", mailMessage);
        ListenableFuture<MailMessage> sendMailFuture = executorService.submit(new Callable<MailMessage>() {
            @Override
            public MailMessage call() throws Exception {
                // A session is taken from the provider on each send, on a pool thread; To may hold
                // several comma-separated addresses because it is parsed as a list.
                Message message = new MimeMessage(sessionProvider.get());
                message.setFrom(new InternetAddress(mailMessage.getFrom()));
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailMessage.getTo()));
                message.setSubject(mailMessage.getSubject());
                message.setText(mailMessage.getBody());
                Transport.send(message);
                return mailMessage;
            }
        });

        // The callback only logs; callers still see any failure through the returned future.
        Futures.addCallback(sendMailFuture, new FutureCallback<MailMessage>() {
            @Override
            public void onSuccess(MailMessage result) {
                log.debug("Successfully sent mail: {}", result);
            }

            @Override
            public void onFailure(Throwable t) {
                log.error("Failed to send mail " + mailMessage, t);
            }
        });
        return sendMailFuture;
    }

    @Override
    protected void doStop() {
        // Tasks already submitted still run, but no new ones are accepted.
        executorService.shutdown();
        notifyStopped();
    }
}
