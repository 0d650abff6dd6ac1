/*
 * Binder served by StoreDemoModeService that exposes reading, writing and resetting the home
 * screen, plus adding email accounts. Each method first checks isCallingPackageVzwShowcase on the
 * service and returns null or false when that check fails. The work is passed to LauncherUtils,
 * EmailUtils or the service's clearApplicationUserData. Exceptions are logged with the caller's
 * process id and reported as null or false rather than thrown back to the caller.
 */
package com.pelvatix.llkagent;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Binder;
import android.os.UserManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class StoreDemoModeBinder extends IStoreDemoModeService.Stub
{

    final StoreDemoModeService service;
        
    StoreDemoModeBinder(StoreDemoModeService service)
    {
        this.service = service;
    }
    
    @Override
    public String getHomeScreen()
    {
        if(!service.isCallingPackageVzwShowcase())
        {
            return null;
        }
        
        ContentResolver cr = service.getContentResolver();
        
        // Try-with-resources closes the cursor whether LauncherUtils.getHomeScreen returns or
        // throws.
        try(Cursor c = cr.query(LauncherUtils.FAVORITES_URI, LauncherUtils.COLUMNS_LAUNCHER, null, null, null))
        {
            return LauncherUtils.getHomeScreen(c);
        }
        catch(Exception ex)
        {
            Log.e("StoreDemoModeService", "Error in getHomeScreen from " + Binder.getCallingPid(), ex);
        }
        
        return null;
    }

    @Override
    public boolean setHomeScreen(String json)
    {
        if(!service.isCallingPackageVzwShowcase())
        {
            return false;
        }

        try
        {
            LauncherUtils.setHomeScreen(service, json);
            return true;
        }
        catch(Exception ex)
        {
            Log.e("StoreDemoModeService", "Error in setHomeScreen from " + Binder.getCallingPid(), ex);
        }
        
        return false;
    }
    
    @Override
    public boolean restoreHomeScreen()
    {
        if(!service.isCallingPackageVzwShowcase())
        {
            return false;
        }

        try
        {
            // Restoring means clearing the launcher package's user data, and the result is
            // whatever clearApplicationUserData reports.
            return service.clearApplicationUserData("com.google.android.apps.nexuslauncher");
        }
        catch(Exception ex)
        {
            // any failure counts as not restored
        }
        
        return false;
    }

    @Override
    public boolean setDataPopulation(String json)
    {
        if(!service.isCallingPackageVzwShowcase())
        {
            return false;
        }
        
        UserManager userManager = (UserManager)service.getSystemService(Context.USER_SERVICE);
        // The state on entry is kept so the finally block turns the restriction back on only if it
        // was already set.
        boolean restricted = userManager.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
        
        try
        {
            // lift the restriction temporarily so the accounts can be added
            if(restricted)
            {
                userManager.setUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
            }
            
            // Expects an object holding an email_accounts array; malformed JSON or a missing key
            // throws into the catch, which leads to false.
            JSONArray accounts = new JSONObject(json).getJSONArray("email_accounts");

            for (int i = 0; i < accounts.length(); i++)
            {
                JSONObject account = accounts.getJSONObject(i);
                
                // Stops at the first account that fails; accounts added before it are not removed.
                if(!EmailUtils.addAccount(service, account))
                {
                    Log.e("StoreDemoModeService", "Error in setDataPopulation: could not add email account");
                    return false;
                }
            }

            return true;
        }
        catch (Exception ex)
        {
            Log.e("StoreDemoModeService", "Error in setDataPopulation from " + Binder.getCallingPid(), ex);
        }
        finally
        {
            // Runs on every exit, including the early returns and exceptions, so a lifted
            // restriction is always put back.
            if(restricted)
            {
                userManager.setUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS, true);
            }
        }

        return false;
    }
    
}
