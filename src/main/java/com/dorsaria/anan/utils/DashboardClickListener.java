/*
 * Callback reporting which dashboard item was clicked, as an integer.
 */
package com.dorsaria.anan.utils;

public interface DashboardClickListener {
    void onItemClick(int which);
}
