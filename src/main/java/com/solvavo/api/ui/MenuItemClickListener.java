/*
 * Clear menu item: it unsets the date parts, redisplays the placeholder through setFormat and
 * returns true to consume the click.
 */
package com.solvavo.api.ui;

import android.view.MenuItem;

final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    private CalendarView owner;

    MenuItemClickListener(CalendarView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        owner.year = -1;
        owner.month = -1;
        owner.day = -1;

        owner.setFormat(owner.format);

        return true;
    }
}
