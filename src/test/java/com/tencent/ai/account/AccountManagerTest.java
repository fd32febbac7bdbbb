/*
 * Tests the account singleton after a real SDK start-up. An account written through
 * aisdkSetAccount is read back field by field, a network drop-and-return broadcast makes it
 * report, and a report with a cleared account is retried. Private counters are read and reset by
 * reflection because the manager has no getters for them.
 */
package com.tencent.ai.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.ai.sdk.SdkTestSupport;
import com.tencent.ai.sdk.control.EnvironmentManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private final AccountManager manager = AccountManager.getInstance();

    @Before
    public void startUp() throws Exception {
        // The network watcher is a process singleton; bind it to this test's application.
        field(EnvironmentManager.class, "sEnvManager").set(null, null);
        assertTrue(SdkTestSupport.startUp(SdkTestSupport.INFO));
        // Start-up begins a report of its own, and the tests set report themselves, so they first
        // wait for that field to leave 1.
        SdkTestSupport.await("the start-up report", () -> get("report") != 1);
    }

    @Test
    public void accountIsKeptByTheEngineAndReportedWhenTheNetworkComesUp() throws Exception {
        AISDKAccount account = new AISDKAccount();
        account.setAccountType(2);
        account.setAppId("wx-app");
        account.setOpenId("open-1");
        account.setAccessToken("access-1");
        account.setExpireTime(7200);
        assertEquals(0, manager.aisdkSetAccount(account));
        AISDKAccount read = manager.aisdkGetAccount();
        assertEquals(2, read.getAccountType());
        assertEquals("open-1", read.getOpenId());
        assertEquals(7200, read.getExpireTime());

        // Reset to 0 so that only the report started by the network change can meet the later wait
        // for 2.
        field(AccountManager.class, "report").setInt(manager, 0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // Clearing the active network and broadcasting, then restoring it and broadcasting again,
        // makes the watcher see the network go down and come back up.
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(up);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SdkTestSupport.await("report success", () -> get("report") == 2);
    }

    @Test
    public void aReportWithoutAnAccountFailsAndIsRetriedThreeTimes() throws Exception {
        manager.aisdkClearAccount();
        assertEquals(0, manager.aisdkGetAccount().getAccountType());
        field(AccountManager.class, "report").setInt(manager, 0);
        manager.aisdkReportRelation(true);
        // Both conditions are needed: mTryCount reaching 3 shows the retries ran, and report back
        // at 0 shows none of them succeeded.
        SdkTestSupport.await("three retries", () -> get("mTryCount") == 3 && get("report") == 0);
    }

    private int get(String name) {
        try {
            // Reflection failures become AssertionError because the BooleanSupplier lambdas passed
            // to await cannot throw checked exceptions.
            return field(AccountManager.class, name).getInt(manager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
