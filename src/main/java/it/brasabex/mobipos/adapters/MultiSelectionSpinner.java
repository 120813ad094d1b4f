/*
 * Shows a Spinner whose only adapter row is a comma-joined label of the checked items, and opens a
 * multi-choice dialog on tap instead of the usual drop-down. State lives in two parallel arrays,
 * _items and mSelection, indexed the same way. setItems must run before any selection call or
 * performClick, because it creates both arrays. Dialog toggles and most setSelection overloads
 * rebuild the label by clearing simple_adapter and adding buildSelectedItemString().
 * getSelectedStrings, getSelectedIndicies and countSelected read results back by scanning
 * mSelection in item order.
 */
package it.brasabex.mobipos.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

//Note this class has constructors which allow it to create a Spinner from code
public class MultiSelectionSpinner extends Spinner implements
        DialogInterface.OnMultiChoiceClickListener {
    /**
     * Item labels; mSelection holds a checked flag for each index of this array.
     */
    String[] _items = null;
    boolean[] mSelection = null;

    /**
     * Holds one string, the visible label, and is the adapter the Spinner really shows.
     */
    ArrayAdapter<String> simple_adapter;

    public MultiSelectionSpinner(Context context) {
        super(context);
        simple_adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item);
        // Calls the superclass method because this class's own setAdapter always throws.
        super.setAdapter(simple_adapter);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        simple_adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item);
        super.setAdapter(simple_adapter);
    }

    /**
     * The dialog calls this for each checkbox toggle, with which as the row index. A toggle before
     * setItems, or an index past mSelection, throws instead of writing. After the write the label
     * is rebuilt: checking index 2 of {A,B,C} with A already checked gives "A, C".
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (mSelection != null && which < mSelection.length) {
            mSelection[which] = isChecked;

            simple_adapter.clear();
            simple_adapter.add(buildSelectedItemString());
        } else {
            throw new IllegalArgumentException(
                    "Argument 'which' is out of bounds.");
        }
    }

    /**
     * Replaces the drop-down with a dialog seeded from the current mSelection flags, with this
     * object as listener; returns true to report the click handled.
     */
    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMultiChoiceItems(_items, mSelection, this);
        builder.show();
        return true;
    }

    /**
     * Blocks outside adapters so the single-row label adapter cannot be replaced.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        throw new RuntimeException(
                "setAdapter is not supported by MultiSelectSpinner.");
    }

    /**
     * Resets every flag to false and shows the first item as the label, so an empty array fails on
     * _items[0].
     */
    public void setItems(String[] items) {
        _items = items;
        mSelection = new boolean[_items.length];
        simple_adapter.clear();
        simple_adapter.add(_items[0]);
        Arrays.fill(mSelection, false);
    }

    /**
     * Same as the array version, after copying the list into _items.
     */
    public void setItems(List<String> items) {
        _items = items.toArray(new String[items.size()]);
        mSelection = new boolean[_items.length];
        simple_adapter.clear();
        simple_adapter.add(_items[0]);
        Arrays.fill(mSelection, false);
    }

    /**
     * Adds matches to the current flags without clearing them and without rebuilding the label.
     * Names missing from _items are ignored, and a name present twice in _items marks both
     * positions.
     */
    public void setSelection(String[] selection) {
        if (_items != null) {
            for (String cell : selection) {
                for (int j = 0; j < _items.length; ++j) {
                    if (_items[j].equals(cell)) {
                        mSelection[j] = true;
                    }
                }
            }
        }
    }

    /**
     * Replaces the flags with those of the matching names, then rebuilds the label. mSelection is
     * filled before the _items check, so setItems must come first.
     */
    public void setSelection(List<String> selection) {
        Arrays.fill(mSelection, false);
        if (_items != null) {
            for (String cell : selection) {
                for (int j = 0; j < _items.length; ++j) {
                    if (_items[j].equals(cell)) {
                        mSelection[j] = true;
                    }
                }
            }
        }
        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    /**
     * Leaves exactly one flag set. An out-of-range index throws after the fill has already cleared
     * every flag, and the label is left unchanged.
     */
    @Override
    public void setSelection(int index) {
        Arrays.fill(mSelection, false);
        if (index >= 0 && index < mSelection.length) {
            mSelection[index] = true;
            simple_adapter.clear();
            simple_adapter.add(buildSelectedItemString());
        } else {
            throw new IllegalArgumentException("Index " + index
                    + " is out of bounds.");
        }
    }

    public void setSelection(ArrayList<Integer> indicies) {
        setSelection(indicies.toArray(new Integer[0]));
    }

    /**
     * Clears all flags, then sets each listed index. A bad index throws midway, so earlier indices
     * stay set and the label is not rebuilt. A null element fails on unboxing.
     */
    public void setSelection(Integer[] selectedIndicies) {
        Arrays.fill(mSelection, false);
        for (int index : selectedIndicies) {
            if (index >= 0 && index < mSelection.length) {
                mSelection[index] = true;
            } else {
                throw new IllegalArgumentException("Index " + index
                        + " is out of bounds.");
            }
        }
        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    public List<String> getSelectedStrings() {
        List<String> selection = new LinkedList<>();
        if (_items != null) {
            for (int i = 0; i < _items.length; ++i) {
                if (mSelection[i]) {
                    selection.add(_items[i]);
                }
            }
        }
        return selection;
    }

    public List<Integer> getSelectedIndicies() {
        List<Integer> selection = new LinkedList<>();
        if (_items != null) {
            for (int i = 0; i < _items.length; ++i) {
                if (mSelection[i]) {
                    selection.add(i);
                }
            }
        }
        return selection;
    }

    public int countSelected() {
        return getSelectedIndicies().size();
    }

    /**
     * Joins checked items in item order with ", ", adding the separator only after the first
     * match; with nothing selected the result is an empty string.
     */
    private String buildSelectedItemString() {
        boolean text = false;
        StringBuilder sb = new StringBuilder();
        if (_items != null) {
            for (int i = 0; i < _items.length; ++i) {
                if (mSelection[i]) {
                    if (text)
                        sb.append(", ");
                    sb.append(_items[i]);
                    text = true;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the same text as the label builder, for callers outside the class.
     */
    public String getSelectedItemsAsString() {
        boolean text = false;
        StringBuilder sb = new StringBuilder();
        if (_items != null) {
            for (int i = 0; i < _items.length; ++i) {
                if (mSelection[i]) {
                    if (text)
                        sb.append(", ");
                    sb.append(_items[i]);
                    text = true;
                }
            }
        }
        return sb.toString();
    }
}
