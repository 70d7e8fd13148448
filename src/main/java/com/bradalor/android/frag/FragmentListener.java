/*
 * Abstract base of empty fragment lifecycle and context-menu hooks, so a subclass overrides only
 * those it needs.
 */
package com.bradalor.android.frag;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public abstract class FragmentListener {
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDestroyView() {
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /**
     * Returning false reports the item as not handled, so other handlers still see it.
     */
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onResume() {

    }
}
