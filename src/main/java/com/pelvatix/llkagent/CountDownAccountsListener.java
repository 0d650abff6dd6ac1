/*
 * Accounts listener whose only effect is counting down its latch on each accounts update, letting
 * another thread wait for an update.
 */
package com.pelvatix.llkagent;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;

import java.util.concurrent.CountDownLatch;

class CountDownAccountsListener implements OnAccountsUpdateListener
{
    final CountDownLatch latch;
    
    CountDownAccountsListener(CountDownLatch latch)
    {
        this.latch = latch;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts)
    {
        latch.countDown();
    }
    
}
