// Stand-in for the material-spinner library's MaterialSpinner: only the members this app calls.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner whose hint, the layout's android:prompt, is an extra first row. With a hint, raw
 * position 0 is the hint and item k is raw position k + 1; the item-selected listener is given
 * the item's index (-1 for the hint), while getSelectedItemPosition() stays raw.
 */
public class MaterialSpinner extends AppCompatSpinner {

    private CharSequence error;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        CharSequence hint = getPrompt();
        super.setAdapter(hint == null ? adapter : new HintAdapter(adapter, hint));
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(parent, view, getAdapter() instanceof HintAdapter ? position - 1 : position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /** Keeps the error; null clears it. Nothing shows it (the app only clears it). */
    public void setError(CharSequence error) {
        this.error = error;
    }

    /** Puts the hint row before the wrapped adapter's rows. */
    private static class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;
        private final CharSequence hint;

        HintAdapter(SpinnerAdapter adapter, CharSequence hint) {
            this.adapter = adapter;
            this.hint = hint;
        }

        @Override
        public int getCount() {
            return adapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : adapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : adapter.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent) : adapter.getView(position - 1, recycled(convertView), parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent) : adapter.getDropDownView(position - 1, recycled(convertView), parent);
        }

        // The hint row, shown in the theme's hint colour; tagged so it is never handed on for reuse.
        private View hintView(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setHint(hint);
            view.setTag(hint);
            return view;
        }

        private View recycled(View convertView) {
            return convertView != null && convertView.getTag() == hint ? null : convertView;
        }
    }
}
