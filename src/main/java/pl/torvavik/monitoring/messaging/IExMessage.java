package pl.torvavik.monitoring.messaging;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

import pl.torvavik.projects.android.datezone.dao.IMessage;

/**
 * A message exchanged between users through the client service, sent encrypted with the
 * recipient's public key; kept (serialized) while its delivery is retried.
 */
public interface IExMessage extends Serializable {

    /**
     * ms between two delivery attempts
     */
    long getRetryDelay();

    /**
     * the text encrypted by {@link #encrypt(PublicKey)}, null before
     */
    String getEncryptedMessageText();

    IMessage getMessage();

    /**
     * true when it came from another user (push or poll), false when written here
     */
    boolean isRemote();

    int getDeliveryRetryCount();

    /**
     * counts one more failed delivery
     */
    void setDeliveryFailed();

    /**
     * @return true while another delivery attempt is allowed
     */
    boolean retryDelivery();

    /**
     * Encrypts the message text with the recipient's public key.
     *
     * @return this
     */
    IExMessage encrypt(PublicKey publicKey) throws GeneralSecurityException, UnsupportedEncodingException;
}
