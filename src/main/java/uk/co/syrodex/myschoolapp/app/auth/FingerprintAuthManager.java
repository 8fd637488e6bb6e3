/*
 * Checks whether the device can do fingerprint authentication and, if so, starts it with a
 * keystore-backed cipher. The constructor looks up the keyguard and fingerprint system services,
 * and checkAuthPossible reads them to build a status code. performFingerprintAuth requires that
 * code to be zero. It then creates an AES key under a fixed alias, initialises an encrypting
 * cipher with it and hands that cipher to the fingerprint service. The cancellation signal made
 * for each authentication is kept in a field so cancelFingerprintAuth can stop the scan later.
 */
package uk.co.syrodex.myschoolapp.app.auth;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Class to manage Fingerprint Auth
 */

public class FingerprintAuthManager {

    private static final String TAG = FingerprintAuthManager.class.getSimpleName();

    // Constants to determine if Fingerprint auth is possible
    // Fingerprint auth is available
    public static final int FINGERPRINT_AUTH_AVAILABLE = 0;
    // No Fingerprint hardware detected
    public static final int FINGERPRINT_AUTH_NO_HARDWARE_DETECTED = 1;
    // USE_FINGERPRINT permission disabled
    public static final int FINGERPRINT_AUTH_FINGERPRINT_PERMISSION_DISABLED = 2;
    // No Fingerprint configured
    public static final int FINGERPRINT_AUTH_NO_FINGERPRINT_CONFIGURED = 4;
    // Lockscreen security not enabled
    public static final int FINGERPRINT_AUTH_LOCKSCREEN_SECURITY_DISABLED = 8;

    /**
     * Both stay null if the service lookup in the constructor throws; checkAuthPossible treats a
     * null fingerprintManager as missing hardware.
     */
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;

    private static final String KEYSTORE_IDENTIFIER = "AndroidKeyStore";

    // Fingerprint Keystore unique key name
    private static final String KEY_NAME = "settingsUpdateDetailTouchID";

    /**
     * Set by generateKey and read again by initCipher, so initCipher may only run after
     * generateKey has succeeded.
     */
    private KeyStore keyStore;

    private KeyGenerator keyGenerator;

    private Cipher cipher;

    private FingerprintManager.CryptoObject cryptoObject;

    /**
     * Replaced on each authentication and cleared by cancelFingerprintAuth once it has been
     * cancelled.
     */
    private CancellationSignal cancellationSignal;

    private Context context;

    /**
    New instance of fingerprint auth manager
     */

    public FingerprintAuthManager(final Context context) {
        this.context = context;
        keyguardManager = null;
        fingerprintManager = null;

        // Any exception from the lookup is swallowed, leaving the managers null rather than
        // failing construction.
        try {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Exception e) {

        }

    }

    /**
     * Determine is fingerprint authentication available
     * @return int is bitwise of global fingerprint auth constants to determine if available
     */

    public int checkAuthPossible() {
        // Starts at the missing-hardware code. It is overwritten with 0 once the fingerprint
        // service is known to exist, and restored by the outer catch if any later check throws,
        // for example when keyguardManager is null.
        int result = 1;

        try {

            if (fingerprintManager == null) {
                return FINGERPRINT_AUTH_NO_HARDWARE_DETECTED;
            }

            // From here failures accumulate; with the permission denied and no secure lock screen
            // the result is 2 + 8 = 10.
            result = 0;

            if (!fingerprintManager.isHardwareDetected()) {
                result = result + FINGERPRINT_AUTH_NO_HARDWARE_DETECTED;
            }

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                result = result + FINGERPRINT_AUTH_FINGERPRINT_PERMISSION_DISABLED;
            }

            boolean fingerprintExists = false;

            // hasEnrolledFingerprints may throw a SecurityException
            try {
                fingerprintExists = fingerprintManager.hasEnrolledFingerprints();
            } catch (SecurityException e) {
                // Returns the permission code alone, discarding any flag already added, such as
                // missing hardware.
                return FINGERPRINT_AUTH_FINGERPRINT_PERMISSION_DISABLED;
            }

            if (!fingerprintExists) {
                result = result + FINGERPRINT_AUTH_NO_FINGERPRINT_CONFIGURED;
            }

            if (!keyguardManager.isKeyguardSecure()) {
                result = result + FINGERPRINT_AUTH_LOCKSCREEN_SECURITY_DISABLED;
            }
        } catch (Exception e) {
            result = FINGERPRINT_AUTH_NO_HARDWARE_DETECTED;
        }

        return result;

    }

    /**
     * Use fingerprint authentication via provided AuthenticationCallback
     * @param cb AuthenticationCallback
     */
    public void performFingerprintAuth(final FingerprintManager.AuthenticationCallback cb) {

        // Only the exact value 0 passes; any failure flag, even a single one, leads to the
        // exception below.
        if (this.checkAuthPossible() == FINGERPRINT_AUTH_AVAILABLE) {

            try {
                // A key is generated under the same alias on every call; if generation fails the
                // error is logged, no scan starts and the callback is never invoked.
                this.generateKey();
            } catch (FingerprintException e) {
                Log.e(TAG, e.getMessage(), e);
                return;
            }
            // A false result means the key was permanently invalidated; the method then returns
            // without starting a scan or notifying the callback.
            if (this.initCipher()) {
                this.cryptoObject = new FingerprintManager.CryptoObject(this.cipher);

                this.cancellationSignal = new CancellationSignal();

                // The permission is checked again right before authenticate because that call
                // needs USE_FINGERPRINT granted; if it is missing the method returns quietly.
                if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // Results arrive through cb, and the scan stops when the signal stored above is
                // cancelled.
                fingerprintManager.authenticate(cryptoObject, this.cancellationSignal, 0, cb, null);
            }
        } else {
            throw new IllegalStateException("Cannot authenticate with fingerprint. You should have called checkAuthPossible before authenticating");
        }
    }

    /**
     * Cancel fingerprint auth
     */
    public void cancelFingerprintAuth() {

        // Guarding on null and on an already cancelled signal makes repeated calls, or calls made
        // before any authentication, do nothing.
        if ((this.cancellationSignal != null) && (!this.cancellationSignal.isCanceled())) {
            this.cancellationSignal.cancel();
            this.cancellationSignal = null;
        }

    }

    /**
     * Initialise keys for Android keystore for fingerprint encrypt/decrypt
     * @throws FingerprintException
     */
    private void generateKey() throws FingerprintException {

        try {

            this.keyStore = KeyStore.getInstance(KEYSTORE_IDENTIFIER);
            this.keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_IDENTIFIER);
            // Loading with a null parameter initialises the Android keystore, which has no file or
            // stream to read.
            this.keyStore.load(null);

            // The key is AES for CBC with PKCS7 padding and can only be used after the user
            // authenticates, which ties the cipher to a successful fingerprint match; initCipher
            // must request the same mode and padding.
            this.keyGenerator.init(new
                KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(
                    KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());

            this.keyGenerator.generateKey();

        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            Log.e(TAG, "Cannot generate a key for fingerprint authentication", exc);
            throw new FingerprintException(exc);
        }

    }

    /**
     * Initialise crypto cipher
     * @return true if initialised ok
     */
    private boolean initCipher() {

        try {

            // The transformation is built from the same algorithm, block mode and padding
            // constants used in generateKey, so the cipher matches the parameters the key allows.
            this.cipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {

            this.keyStore.load(null);

            // The key is fetched by the alias generateKey just used; the null argument is the key
            // password, which Android keystore entries do not take.
            SecretKey key = (SecretKey) this.keyStore.getKey(KEY_NAME, null);
            this.cipher.init(Cipher.ENCRYPT_MODE, key);

            return true;

        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }

    }

    /**
     * Wraps the checked keystore exceptions from generateKey into one type, which
     * performFingerprintAuth catches and logs.
     */
    private class FingerprintException extends Exception {
        public FingerprintException(final Exception e) {
            super(e);
        }
    }

}
