/*
 * Receives the outcome of a package data clear request by storing the success flag and then
 * counting down the latch, so a waiting thread can read it.
 */
package com.pelvatix.llkagent;

import android.content.pm.IPackageDataObserver;

import java.util.concurrent.CountDownLatch;

class ClearDataObserver extends IPackageDataObserver.Stub
{
    final StoreDemoModeService service;
    final CountDownLatch latch;
    volatile boolean succeeded;

    ClearDataObserver(StoreDemoModeService service, CountDownLatch latch)
    {
        this.service = service;
        this.latch = latch;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded)
    {
        // Set before the countdown, and volatile, so a thread woken from await sees this value.
        this.succeeded = succeeded;
        latch.countDown();
    }
    
}
