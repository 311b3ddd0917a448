// Stand-in for SwipeMenuListView (the library is not served here): each row gets the menu its creator makes, beside the row and hidden; a horizontal swipe in the set direction shows it, the other way hides it, and a tap on an item calls the listener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private float downX;
    private float downY;
    private boolean swiping;
    private Row openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipe(ev)) {
            return super.onTouchEvent(ev);
        }
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = (downX - ev.getX()) * direction;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                    if (child instanceof Row) {
                        showMenu((Row) child, dx > 0);
                    }
                }
                return swiping;
            default:
                boolean swiped = swiping;
                swiping = false;
                return swiped;
        }
    }

    /**
     * This stub shows or hides the menu at once by its visibility, and the row's content does not
     * move; the library slides the content aside with an animation that follows the finger.
     */
    private void showMenu(Row row, boolean show) {
        if (openRow != null && openRow != row) {
            openRow.menuView.setVisibility(GONE);
        }
        row.menuView.setVisibility(show && row.menu != null ? VISIBLE : GONE);
        openRow = show ? row : null;
    }

    private class Row extends LinearLayout {
        final LinearLayout menuView;
        View content;
        SwipeMenu menu;
        int position;

        Row(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setVisibility(GONE);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, direction == DIRECTION_RIGHT ? 1 : 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }

        void setMenu(SwipeMenu menu) {
            this.menu = menu;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItem(i);
                ImageView button = new ImageView(getContext());
                button.setBackground(item.getBackground());
                button.setImageDrawable(item.getIcon());
                button.setScaleType(ImageView.ScaleType.CENTER);
                // This stub ignores the listener's return value and always hides the menu after a
                // tap; in the library, returning true keeps the menu open and false closes it.
                button.setOnClickListener(v -> {
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onMenuItemClick(position, this.menu, index);
                    }
                    showMenu(this, false);
                });
                menuView.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            row.setContent(adapter.getView(position, row.content, parent));
            row.position = position;
            if (row.menu == null && menuCreator != null) {
                SwipeMenu menu = new SwipeMenu();
                // The creator gets a menu with no view type, so it cannot build different menus
                // for different row types; the library sets the row's view type on the menu before
                // calling the creator.
                menuCreator.create(menu);
                row.setMenu(menu);
            }
            if (row == openRow) {
                showMenu(row, false);
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
