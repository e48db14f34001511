/*
 * Makes one delivery attempt for a single message through a remote user session and reschedules
 * itself on failure. Each run passes the message to deliverToAll. On failure, if the message still
 * allows a retry, run increments its counter and hands this same runnable back to tryDeliver with
 * the message's retry delay. The count therefore lives in the shared IExMessage across attempts.
 * Every outcome, including a null message or session, is only logged, all at warn level.
 */
package pl.torvavik.monitoring;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.Collections;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.os.managers.sessions.IRemoteUserSession;

/**
 * An {@link Runnable}
 */
public class ExMessageRunnable implements IExMessageRunnable {
    private IExMessage _exMessage;
    private IRemoteUserSession _remoteUserSession;

    private static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }

    public IExMessage getExMessage() {
        return _exMessage;
    }

    public ExMessageRunnable(IExMessage exMessage, IRemoteUserSession remoteUserSession) {
        this._exMessage = exMessage;
        this._remoteUserSession = remoteUserSession;
    }

    @Override
    public void run() {
        IExMessage exMessage = getExMessage();
        if (exMessage != null && this._remoteUserSession != null) {
            boolean delivered;
            // deliverToAll takes a list, so the single message is wrapped in a new one-element
            // ArrayList.
            delivered = this._remoteUserSession.deliverToAll(new ArrayList<>(Collections.singleton(exMessage)
            ));
            // Read before any increment, so the logs show the count of failures that came before
            // this attempt.
            int deliveryRetryCount = exMessage.getDeliveryRetryCount();
            if (!delivered) {
                // Checked before setDeliveryFailed, so with max 10 the run that sees count 10
                // stops: 11 attempts in all.
                boolean retryDelivery = exMessage.retryDelivery();
                if (retryDelivery) {
                    getRootLogger()
                            .warn("Message delivery failed - Scheduling next delivery with retry count {}",
                                    deliveryRetryCount
                            );
                    exMessage.setDeliveryFailed();
                    // Passing this keeps the same ExMessage, with its updated counter, for the
                    // next attempt.
                    this._remoteUserSession
                            .tryDeliver(this, exMessage.getRetryDelay());
                } else {
                    getRootLogger()
                            .warn("Message delivery failed with retry count {}",
                                    deliveryRetryCount
                            );
                }
            } else {
                getRootLogger()
                        .warn("Message delivered with retry count {}",
                                deliveryRetryCount
                        );
            }
        } else {
            // Nothing is retried in this branch; the message is dropped after logging.
            getRootLogger()
                    .warn("Message delivered failed " +
                            "message / or remote session null !!!");
        }
    }

}
