/*
 * Lets the user swipe TabAdapter rows left or right to remove them. getMovementFlags allows
 * horizontal swipes only, onMove refuses every reorder, and a finished swipe passes the row's
 * adapter position to onItemDelete. Drawing stays with ItemTouchHelper's default.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adapter;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class IHCallback extends ItemTouchHelper.Callback {

    private TabAdapter tabAdapter;

    public IHCallback(TabAdapter tabAdapter) {
        this.tabAdapter = tabAdapter;

    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition returns NO_POSITION (-1) when the row is no longer bound to data, and
        // that value is passed on unchanged.
        tabAdapter.onItemDelete(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // No dragging; swipe left or right to delete
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

}
