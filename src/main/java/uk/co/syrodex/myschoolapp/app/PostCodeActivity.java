/*
 * Postcode entry screen. Confirm sends the typed postcode to ApiViewModel.checkPostCode. The
 * yes-or-no reply comes back through the view model's LiveData and goes to checkPostCodeReply,
 * which either opens LoginActivity with the postcode or shows a warning and clears the field. The
 * invited button skips the check and opens LoginActivity with the postcode query turned off.
 */
package uk.co.syrodex.myschoolapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.tordaren.uitoolkit2.OnQueryResult;
import com.tordaren.uitoolkit2.Utils;

import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

public class PostCodeActivity extends AppCompatActivityExt2 {

    private ApiViewModel mApiModel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_post_code);
      getSupportActionBar().hide();

      mApiModel = new ViewModelProvider(this).get(ApiViewModel.class);
      // Handles the reply to checkPostCode. The postcode is read from the field when the reply
      // arrives, then the field is cleared. A ViewModel outlives recreation and LiveData
      // re-delivers its last value to a new observer, so the reply is reset to null once handled
      // and a rotation does not handle it again.
      mApiModel.getCheckPostCode().observe(this, status -> {
          // The null check is needed because the observer sets the value to null itself. That set
          // dispatches null back into this observer, and it must be ignored.
          if (status != null) {
              EditText ed = (EditText) PostCodeActivity.this.findViewById(R.id.postcode);
              if (ed != null) {
                  final String postcode = ed.getText().toString();
                  // The postcode is captured before the field is cleared. The value is reset
                  // before the reply is handled, so a recreated activity does not receive this
                  // reply a second time.
                  ed.setText("");
                  mApiModel.getCheckPostCode().setValue(null);
                  checkPostCodeReply(postcode,status);
              }
          }
      });

    ImageView img = (ImageView) findViewById(R.id.background);
    if (img != null)  {
        // The background image is set in code rather than in the layout.
        img.setImageResource(R.drawable.school_selection_background);
    }

    findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final EditText ed = (EditText) PostCodeActivity.this.findViewById(R.id.postcode);
        if (ed != null) {
          // The text is sent exactly as typed, with no trimming or check for an empty value.
          final String postcode = ed.getText().toString();
          checkPostCode(postcode, new OnQueryResult() {
            @Override
            public boolean onQueryResult(boolean data) {
              if (data) {

                final Intent intent = new Intent(PostCodeActivity.this, LoginActivity.class);
                intent.putExtra("postcode",postcode);
                PostCodeActivity.this.startActivity(intent);
              } else {
                Utils.showMessageDialog(PostCodeActivity.this, "No matching results found", "Warning", "OK", new OnQueryResult() {
                  @Override
                  public boolean onQueryResult(boolean data) {
                    ed.setText("");
                    return false;
                  }
                });
              }
              return false;
            }
          });
        }
      }
    });

    // No postcode extra is added on this path; query_postcode false lets LoginActivity list all schools.
    findViewById(R.id.invited).setOnClickListener(new View.OnClickListener()  {
      @Override
      public void onClick(View view) {
        final Intent intent = new Intent(PostCodeActivity.this, LoginActivity.class);
        intent.putExtra(AppDefinition.QUERY_POSTCODE, false);
        PostCodeActivity.this.startActivity(intent);
      }
    });

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * A true reply opens LoginActivity with the "postcode" extra. A false reply shows a warning
   * dialog, and the field is cleared when the dialog is answered.
   */
  public void checkPostCodeReply(final String postCode, boolean result) {
      if (result) {
          final Intent intent = new Intent(this, LoginActivity.class);
          intent.putExtra("postcode", postCode);
          this.startActivity(intent);

      } else {
          Utils.showMessageDialog(PostCodeActivity.this, "No matching results found", "Warning", "OK", new OnQueryResult() {
              @Override
              public boolean onQueryResult(boolean data) {
                  // The field is looked up again because this callback runs after the user answers
                  // the dialog.
                  final EditText edIn = (EditText) PostCodeActivity.this.findViewById(R.id.postcode);
                  if (edIn != null)
                      edIn.setText("");
                  return false;
              }
          });
      }
  }

  // The reply arrives through the view model's check-post-code observer
  public  void checkPostCode(String postCode, final OnQueryResult result){
      mApiModel.checkPostCode(postCode);
  }
}
