/*
 * Lists the languages read from a bundled CSV asset. When the user taps one, it stores the code
 * and name in the config values, sets the language on the app definition and navigates back. The
 * list is read synchronously on each onCreateView. The adapter is built with the current "lang"
 * config value, which marks the active row, and with the school's primary colour taken from the
 * hosting MainActivity. The fragment itself is the click listener for every row and maps the
 * tapped view back to a language through the adapter.
 */
package uk.co.syrodex.myschoolapp.app.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.AppDefinition;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.localization.Language;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;

/**
 * Fragment for changing application language
 *
 */
public class ChangeLanguageFragment extends FragmentExt3 implements View.OnClickListener {
    private static final String TAG = "ChangeLanguageFragment";

    private RecyclerView recyclerView;
    private ChangeLanguageAdapter adapter;

    public ChangeLanguageFragment() {
        // Required empty public constructor
    }

    public static ChangeLanguageFragment newInstance(Bundle arguments) {
        ChangeLanguageFragment fragment = new ChangeLanguageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    /** @noinspection EmptyMethod*/
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_settings_change_language, container, false);

        recyclerView = vg.findViewById(R.id.settings_language_list);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        // Adds an offset decoration based on 8dp converted to pixels for this device, then a
        // divider that follows the layout manager's vertical orientation.
        recyclerView.addItemDecoration(new OffsetItemDecorator(DimensionUtils.convertDpToPx(8, getContext()), 5, false, false, true, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The host activity is cast to MainActivity, so hosting this fragment anywhere else throws
        // ClassCastException.
        adapter = new ChangeLanguageAdapter(getLanguages(), this, getConfigValS("lang"),
                ((MainActivity) getActivity()).getSchool().getPrimaryColor());
        recyclerView.setAdapter(adapter);
        return vg;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).updateUI(35);
    }

    /**
     * Each line must split on commas into exactly two fields. For example, "en,English" yields one
     * Language, while a name containing a comma gives three parts and is skipped with a warning. A
     * blank line splits to a single empty field and is also skipped.
     */
    private List<Language> getLanguages() {
        // load languages
        BufferedReader reader = null;
        // If reading fails partway, the lines parsed before the error are kept, possibly none, and
        // the screen still shows them.
        List<Language> languages = new ArrayList<>();
        try {
            reader = new BufferedReader(
                    new InputStreamReader(getActivity().getAssets().open("languages.csv"), "UTF-8"));

            // do reading, usually loop until end of file reading
            String line = reader.readLine();
            while (line != null) {
                String[] langParts = line.split(",");
                if (langParts.length == 2) {
                    languages.add(new Language(langParts[0], langParts[1]));
                } else {
                    Log.w(TAG, "Invalid language record: " + line);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read languages");
        } finally {
            // The reader is still null when opening the asset failed, so closing is skipped in
            // that case.
            if (reader!=null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Cannot close languages file");
                }
            }
        }
        return languages;
    }

    @Override
    public void onClick(View v) {
        // select language for application
        Language newLang = adapter.getLanguage(recyclerView.getChildAdapterPosition(v));

        if (newLang != null) {
            // Code and name are written together so the stored display name always matches the
            // stored code. Going back afterwards closes this screen.
            setConfigValS("lang", newLang.getCode());
            setConfigValS("lang_name", newLang.getName());
            AppDefinition appDef = AppDefinition.getInstance();
            appDef.setLanguage(newLang);
            getActivity().onBackPressed();
        }
    }
}
