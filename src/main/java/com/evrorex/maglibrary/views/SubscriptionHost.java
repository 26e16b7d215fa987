package com.evrorex.maglibrary.views;

/**
 * Marks the activity that hosts MagazineGridFragment under HomeActivity.
 */
public interface SubscriptionHost {
}
