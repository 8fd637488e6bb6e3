/*
 * Extends Caldroid's grid adapter so that every newly inflated date cell is a fixed 30dp square
 * instead of the library's default size. The pixel size is computed once per adapter from the
 * construction context. getView inflates and sizes a cell only when no recycled view is supplied.
 * It then always hands the cell to the base class's customizeTextView for the per-date text and
 * styling.
 */
package uk.co.syrodex.myschoolapp.app.calendar.caldroid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.caldroid.R;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CellView;

import java.util.Map;

import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;

public class CustomCaldroidGridAdapter extends CaldroidGridAdapter {

    private int cellSizePx;

    public CustomCaldroidGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);

        // Converted once here, so every cell this adapter creates uses the same pixel size.
        cellSizePx = DimensionUtils.convertDpToPx(30, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellView cellView = (CellView) convertView;

        // Only new cells are resized; recycled convertViews already have the fixed size.
        if (convertView == null) {
            // square cell layout : normal cell layout
            final int cellLayoutId = squareTextViewCell ? R.layout.square_date_cell : R.layout.normal_date_cell;

            cellView = (CellView) localInflater.inflate(cellLayoutId, parent, false);

            // Inflating with the grid as parent gives the cell AbsListView layout parameters,
            // which is what makes this cast hold.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams)cellView.getLayoutParams();
            params.width = cellSizePx;
            params.height = cellSizePx;
            cellView.setLayoutParams(params);
        }

        // Runs for both new and recycled cells, so each position gets its current date and state.
        customizeTextView(position, cellView);

        return cellView;
    }
}
