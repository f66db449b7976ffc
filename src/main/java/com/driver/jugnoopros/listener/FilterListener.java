/*
 * Callbacks that receive a Filters object to apply or clear.
 */
package com.driver.jugnoopros.listener;

import com.driver.jugnoopros.model.Filters;

public interface FilterListener {
    void applyFilter(Filters filters);

    void clearFilter(Filters filters);
}
