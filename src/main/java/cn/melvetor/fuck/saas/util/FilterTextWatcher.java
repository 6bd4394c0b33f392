/*
 * Passes the box's text to the adapter's Filter after each change, while the other two callbacks
 * stay empty.
 */
package cn.melvetor.fuck.saas.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filterable;

/**
 * Filters an adapter by the text of the search box that it watches.
 */
public class FilterTextWatcher implements TextWatcher {

    private Filterable adapter;

    public FilterTextWatcher(Filterable adapter) {
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied box passes empty text on as well, so each adapter's filter decides what empty
        // means.
        adapter.getFilter().filter(s);
    }
}
