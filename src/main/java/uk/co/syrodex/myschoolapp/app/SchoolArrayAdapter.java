/*
 * ArrayAdapter of SchoolBrief items for a searchable school list. mSchools keeps a full copy of
 * the schools, apart from the items the adapter currently shows. The filter matches the typed text
 * anywhere in school_name, ignoring case, and publishResults replaces the shown items with the
 * matches. An empty constraint shows the full list again, and text that matches nothing empties
 * the list. addAllExt refreshes only the full copy, so the shown items change on the next filter
 * pass.
 */
package uk.co.syrodex.myschoolapp.app;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;

public class SchoolArrayAdapter extends ArrayAdapter<SchoolBrief> {

  /**
   * Filtering searches this list, not the superclass items. publishResults clears the superclass
   * list, so this separate copy is what keeps the full set of schools.
   */
  List<SchoolBrief> mSchools;

  public SchoolArrayAdapter(Context context, int resource) {
    super(context, resource);
    mSchools =new ArrayList<>();
    layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public SchoolArrayAdapter(Context context, int resource, int textViewResourceId) {
    super(context, resource, textViewResourceId);
    mSchools =new ArrayList<>();
  }

  public SchoolArrayAdapter(Context context, int resource, SchoolBrief[] objects) {
    super(context, resource, objects);
    mSchools =new ArrayList<>();
    if (objects != null) {
      for (SchoolBrief s : objects) {
        mSchools.add(s);
      }
    }
    layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public SchoolArrayAdapter(Context context, int resource, int textViewResourceId, SchoolBrief[] objects) {
    super(context, resource, textViewResourceId, objects);
    mSchools =new ArrayList<>();
    if (objects != null) {
      for (SchoolBrief s : objects) {
        mSchools.add(s);
      }
    }
  }

  public SchoolArrayAdapter(Context context, int resource, List<SchoolBrief> objects) {
    super(context, resource, objects);
    mSchools =new ArrayList<>();
    if (objects != null) {
      for (SchoolBrief s : objects) {
        mSchools.add(s);
      }
    }
    layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public SchoolArrayAdapter(Context context, int resource, int textViewResourceId, List<SchoolBrief> objects) {
    super(context, resource, textViewResourceId, objects);
    mSchools =new ArrayList<>();
    if (objects != null) {
      mSchools.addAll(objects);
    }
    layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }


  public void addAllExt(Collection<? extends SchoolBrief> collection) {
    // Replaces the full copy only. There is no notify call, so the screen updates when the filter
    // next runs.
    mSchools.clear();
    mSchools.addAll(collection);
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    // getItem reads the shown, filtered list, so positions refer to the current matches and not to
    // mSchools.
    final SchoolBrief brief = getItem(position);

    if (convertView == null) {
      // A recycled row is reused as it is; only its text and color are reset below.
      convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
    }


    final TextView school = convertView.findViewById(android.R.id.text1);
    school.setText(brief.school_name);
    school.setTextColor(Color.parseColor("#666666"));
    return convertView;
  }


  private Filter mFilter = new Filter()  {
    @Override
    public String convertResultToString(Object resultValue) {
      // Gives the school name as the text a view such as AutoCompleteTextView uses for a chosen
      // match.
      return ((SchoolBrief)resultValue).school_name;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      FilterResults filterResults = new FilterResults();
      // A null constraint leaves values null and count 0, which publishResults treats as the
      // empty-constraint case.
      if(constraint != null)  {
        ArrayList<SchoolBrief> suggestions=new ArrayList<SchoolBrief>();
        for (SchoolBrief school:mSchools)  {
          // Note: change the "contains" to "startsWith" if you only want starting matches
          if(school.school_name.toLowerCase().contains(constraint.toString().toLowerCase()))
            suggestions.add(school);
        }

        filterResults.values = suggestions;
        filterResults.count = suggestions.size();
      }
      Log.i("APP",String.format("- mSchools %d", mSchools.size()));
      Log.i("APP",String.format("- Sugest %d",filterResults.count));
      return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      clear();

      // Three cases. With matches, the list shows the matches. With an empty constraint, it shows
      // the full list. With typed text that matches nothing, the list stays empty.
      if(results != null && results.count > 0)  {
        addAll((ArrayList<SchoolBrief>)results.values);
      } else if(TextUtils.isEmpty(constraint))  {
        addAll(mSchools);
      } else if(!TextUtils.isEmpty(constraint) && results.count == 0)  {
        clear();
      }
      notifyDataSetChanged();
    }
  };

  @Override
  public Filter getFilter() {
    return mFilter;
  }
  private LayoutInflater layoutInflater;

}
