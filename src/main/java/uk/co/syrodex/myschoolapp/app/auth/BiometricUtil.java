package uk.co.syrodex.myschoolapp.app.auth;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordaren.uitoolkit2.Logger;

import java.util.concurrent.Executor;

public class BiometricUtil{

    // Check to see if biometric authentication is available.
    public static int hasBiometricCapability(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);
        return biometricManager.canAuthenticate();
    }

    // Function proxy to check to see if biometric authentication is available.
    public static boolean isBiometricReady(Context context) {
        // Only BIOMETRIC_SUCCESS counts as ready; every other status code from canAuthenticate
        // gives false.
        return hasBiometricCapability(context) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    

    //Prepare the info for the biometric dialog that appears.
    public static BiometricPrompt.PromptInfo setBiometricPromptInfo(
            String title,
            String subTitle,
            String description,
            Boolean deviceCredAllowed
    ) {


        // Set up the info for the dialog
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subTitle)
                .setDescription(description)
                .setDeviceCredentialAllowed(deviceCredAllowed);

        // deviceCredAllowed is unboxed here and above, so passing null throws a
        // NullPointerException.
        if(deviceCredAllowed){
            //Allows user for fallback option if they are unable to use their biometric to login.
            builder.setDeviceCredentialAllowed(true);

        } else {
            // Without device credential fallback, the prompt builder requires negative button
            // text, and build() throws if it is missing.
            builder.setNegativeButtonText("Cancel");
        }

        // Build the dialog
        return builder.build();
    }


    //Initialize the authentication and provide a callback
    public static BiometricPrompt initBiometricPrompt(
            AppCompatActivity activity,
            final BiometricAuthListener listener
    ) {
        // Callbacks run on the main thread, so the listener may update the UI directly.
        Executor executor = ContextCompat.getMainExecutor(activity);


        BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Cancelling through the negative button also arrives here as an error code.
                listener.onBiometricAuthenticationError(errorCode, errString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                listener.onBiometricAuthenticationSuccess(result);
            }

            // Called when a biometric is read but not recognised; the prompt stays open for
            // another try, so the listener is not told.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                //Log that authentication failed
                Logger.logInfo("Authentication failed for an unknown reason");
            }
        };

        // The prompt is tied to the activity's lifecycle.
        return new BiometricPrompt(activity, executor, authenticationCallback);
    }

    // Display the biometric prompt.
    // Will handle initializing the prompt info and the biometric info
    public static void showBiometricPrompt(
            String title,
            String subTitle,
            String description,
            AppCompatActivity activity,
            BiometricAuthListener listener,
            Boolean deviceCredAllowed

    ) {
        BiometricPrompt.PromptInfo info = setBiometricPromptInfo(
                title, subTitle, description, deviceCredAllowed
        );
        BiometricPrompt biometricPrompt = initBiometricPrompt(activity, listener);
        // A new prompt and callback are built on every call.
        biometricPrompt.authenticate(info);
    }

    // Opens screen to configure security settings on device.
    public void launchBiometricSettings(Context context) {
        Intent enrollIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        ActivityCompat.startActivity(context, enrollIntent, null);
    }



}
