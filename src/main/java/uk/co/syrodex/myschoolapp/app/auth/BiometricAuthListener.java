package uk.co.syrodex.myschoolapp.app.auth;

import androidx.biometric.BiometricPrompt;

public interface BiometricAuthListener {
    //Gets called if the biometric authentication passes.
    void onBiometricAuthenticationSuccess(BiometricPrompt.AuthenticationResult result);

    /**
     * Gets called when the prompt ends with an error, including the user cancelling it.
     */
    void onBiometricAuthenticationError(int errorCode, String errorMessage);

}
