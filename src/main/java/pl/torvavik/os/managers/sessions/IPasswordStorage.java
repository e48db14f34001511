/*
 * Declares a per-user credential store that boots as a component. It may hold a fingerprint key
 * storage, set up from an application context, which callers can probe with hasFingerprintStorage
 * and canAuthenticateAgainstFingerprint. It also keeps an RSA key pair that createKeyPair can
 * produce.
 */
package pl.torvavik.os.managers.sessions;

import android.content.Context;
import android.support.annotation.Keep;

import java.io.NotSerializableException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import pl.torvavik.base.android.crypto.rsa.KeyPairStorage;
import pl.torvavik.os.android.threads.IOnBootComponent;

@Keep
public interface IPasswordStorage<U> extends IOnBootComponent<IPasswordStorage<U>>
	{

		boolean hasFingerprintStorage();

		FingerprintKeyStorage getFingerprintKeyStorage();

		void initFingerprintKeyStorage(Context appContext);

		boolean canAuthenticateAgainstFingerprint();

		KeyPairStorage getRsaKeyPair();

		KeyPairStorage createKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException, NotSerializableException;

		/**
		 * Both RSA methods take and return String, so ciphertext travels as text; failures come
		 * out as the declared checked exceptions.
		 */
		String encryptWithRSA(String clearText) throws
			GeneralSecurityException, UnsupportedEncodingException;

		String decryptWithRSA(String cypherText) throws
			GeneralSecurityException, UnsupportedEncodingException;

	}
