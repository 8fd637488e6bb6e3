package uk.co.syrodex.myschoolapp.app;

import android.os.Bundle;

/**
 * School choice screen, opened after the start screen and after logout.
 */
public class LoginActivity extends AppCompatActivityExt2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
