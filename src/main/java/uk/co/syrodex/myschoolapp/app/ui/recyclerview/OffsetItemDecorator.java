package uk.co.syrodex.myschoolapp.app.ui.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/*
    Customises offsets around RecyclerView items. Can set padding on any of top, right, bottom
    and left. If items are split into rows/columns using a grid layout style, then supports the
    force margin options, so that items in left column can get left margin, rightmost column gets
    right margin, top row top margin and bottom row bottom margin. If items are in a single row or
    column, specify forced padding on all sides as forceTopMarginInTopRow = false,
    forceRightMarginForRightmost = true, forceBottomMarginInBottomRow = false,
    forceLeftMarginForLeftmost = true.
 */

public class OffsetItemDecorator extends RecyclerView.ItemDecoration {

    /**
     * The flags are separate bits and are combined with |, as PADDING_ALL does.
     */
    public static final int PADDING_TOP = 1;
    public static final int PADDING_RIGHT = 2;
    public static final int PADDING_BOTTOM = 4;
    public static final int PADDING_LEFT = 8;
    public static final int PADDING_ALL = PADDING_TOP | PADDING_RIGHT | PADDING_BOTTOM | PADDING_LEFT;

     // number of columns if adapter data displayed using grid style layout
    private int columns;
    private int padding;
    private int paddingStyleFlags;

    // first row will be top and last will be bottom. Top/bottom padding for items in those rows
    // will be missed if forceTopMarginInTopRow/forceBottomMarginInBottomRow is false
    private boolean forceTopMarginInTopRow = false;
    private boolean forceBottomMarginInBottomRow = false;

    // when total columns = 1, every item is both leftmost and rightmost, so left/right padding
    // will be missed if forceLeftMarginForLeftmost/forceRightMarginForRightmost is false
    private boolean forceLeftMarginForLeftmost = false;
    private boolean forceRightMarginForRightmost = false;

    /*
     * Constructor for items listed in a single row or column i.e. no grid style layout
     */

    public OffsetItemDecorator(int padding, int paddingStyleFlags) {
        // A single column makes every item both leftmost and rightmost, and all force flags stay
        // false.
        this(padding, paddingStyleFlags, 1);
    }


    /*
     * Constructor for items listed in a single row or column with the edge force padding flags
     */

    public OffsetItemDecorator(int padding, int paddingStyleFlags, boolean topEdgeForced, boolean rightEdgeForced, boolean bottomEdgeForced, boolean leftEdgeForced) {
        // columns is 1, so the force flags decide the outer edges of a plain list.
        this(padding, paddingStyleFlags, 1, topEdgeForced, rightEdgeForced, bottomEdgeForced, leftEdgeForced);
    }


    /*
     * Constructor for items listed in a number of columns that are displayed using a grid style layout
     */

    public OffsetItemDecorator(int padding, int paddingStyleFlags, int columns, boolean topEdgeForced, boolean rightEdgeForced, boolean bottomEdgeForced, boolean leftEdgeForced) {
        // Chaining runs the field initialisers first, and then the supplied force flags replace
        // the false defaults.
        this(padding, paddingStyleFlags, columns);
        forceTopMarginInTopRow = topEdgeForced;
        forceRightMarginForRightmost = rightEdgeForced;
        forceBottomMarginInBottomRow = bottomEdgeForced;
        forceLeftMarginForLeftmost = leftEdgeForced;
    }


    /*
     * Constructor for items listed in a number of columns that are displayed using a grid style layout
     */

    public OffsetItemDecorator(int padding, int paddingStyleFlags, int columns) {
        this.padding = padding;
        this.paddingStyleFlags = paddingStyleFlags;
        // columns must be at least 1, because getItemOffsets divides by it.
        this.columns = columns;
    }


    /*
     * This method allows the flag for forcing the top margin for top row elements to be set
     */

    public void setForceTopMarginInTopRow(boolean force) {
        forceTopMarginInTopRow = force;
    }


    /*
     * This method allows the flag for forcing the bottom margin for bottom row elements to be set
     */

    public void setForceBottomMarginInBottomRow(boolean force) {
        forceBottomMarginInBottomRow = force;
    }


    /*
     * This method allows the flag for forcing the left margin for leftmost column elements to be set
     */

    public void setForceLeftMarginForLeftmost(boolean force) {
        forceLeftMarginForLeftmost = force;
    }


    /*
     * This method allows the flag for forcing the right margin for rightmost column elements to be set
     */

    public void setForceRightMarginForRightmost(boolean force) {
        forceRightMarginForRightmost = force;
    }

    /*
     *
     *  Apply padding as per parent paddingStyleFlags values for top, left, bottom and/or right.
     *  If items are in rows style and forceXXXMarginyyy is false, the respective padding is not
     *  applied to the first/last row. If items are in columns style and forceXXXMarginyyy is false,
     *  the respective padding is not applied to the minimum and maximum column
     */

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The parent must already have an adapter when offsets are measured.
        int count = parent.getAdapter().getItemCount();
        int index = parent.getChildAdapterPosition(view);

        // In a grid this is the column within the row, for example index 7 with 3 columns is
        // column 1.
        int columnIndex = index % columns; // column index of current view
        // With count 7 and 3 columns this is 1, so only index 6 is in the last row. With count 6
        // it is 0, so the full row 3..5 counts as last.
        int lastColumnCount = count % columns; // items in final row (0 if the row is full)

        // true if item is in first row
        boolean isFirstRow = (index < columns);

        // true if item is in last row
        boolean isLastRow = ((count - index) <= (lastColumnCount == 0 ? columns : lastColumnCount));
        // Special case: single item in row - can be both first and last

        // true if item is in first column (leftmost)
        boolean isFirstColumn;
        // true if item is in last column (rightmost)
        boolean isLastColumn;

        // with a single column every item is both the first and the last column
        if(columns == 1) {
            isFirstColumn = true;
            isLastColumn = true;
        }
        else {
            isFirstColumn = (columnIndex == 0);
            // An item that ends a short final row is not rightmost. With 3 columns and count 7,
            // index 6 is column 0.
            isLastColumn = (columnIndex == columns-1);
        }
        // Apply padding on each enabled side, skipping outer edges unless forced

        if((paddingStyleFlags & PADDING_TOP) > 0 && (!isFirstRow || forceTopMarginInTopRow))
            outRect.top = padding;

        // Right padding separates columns and reaches the outer right edge only when forced.
        if((paddingStyleFlags & PADDING_RIGHT) > 0 && (!isLastColumn || forceRightMarginForRightmost))
            outRect.right = padding;

        // Bottom padding is left off the last row unless it is forced.
        if((paddingStyleFlags & PADDING_BOTTOM) > 0 && (!isLastRow || forceBottomMarginInBottomRow))
            outRect.bottom = padding;

        // Left padding reaches the outer left edge only when forced.
        if((paddingStyleFlags & PADDING_LEFT) > 0 && (!isFirstColumn || forceLeftMarginForLeftmost))
            outRect.left = padding;
    }

}
