package com.pelvatix.llkagent;

import android.content.pm.IPackageDataObserver;

import java.util.concurrent.CountDownLatch;

class ClearDataObserver extends IPackageDataObserver.Stub
{
    final StoreDemoModeService service;
    final CountDownLatch latch;

    ClearDataObserver(StoreDemoModeService service, CountDownLatch latch)
    {
        this.service = service;
        this.latch = latch;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded)
    {
        latch.countDown();
    }
    
}
