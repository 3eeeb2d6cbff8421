package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnelor.gather.GatherManager;

import cn.udesk.UdeskSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UdeskPlugin openUdesk opens the chat with the page's details, the user from GatherManager. */
@RunWith(RobolectricTestRunner.class)
public class UdeskChatHandlerTest {

    @Test
    public void chatOpensForTheLoggedInUserAndAMissingNameIsRefused() throws Exception {
        MediaPage main = new MediaPage();
        // The chat's sdk token comes from GatherManager's user, not from the page.
        GatherManager.getInstance(main.activity).setUser("u-77", "tok");

        assertTrue(main.call("UdeskPlugin", "openUdesk",
                "{\"mobilePhone\":\"13800000001\",\"userName\":\"Li\"}", "1").getBoolean("success"));
        UdeskSDKManager udesk = UdeskSDKManager.getInstance();
        assertEquals("u-77", udesk.lastSdkToken);
        assertEquals("u-77", udesk.lastConfig.defaultUserInfo.get("sdk_token"));
        assertEquals("13800000001", udesk.lastConfig.defaultUserInfo.get("cellphone"));
        assertEquals("Li", udesk.lastConfig.updateUserInfo.get("nick_name"));

        // No userName means the call is refused, and the earlier token is left as it was.
        assertFalse(main.call("UdeskPlugin", "openUdesk",
                "{\"userId\":\"u-8\",\"mobilePhone\":\"1\"}", "2").getBoolean("success"));
        assertEquals("u-77", udesk.lastSdkToken);
    }
}
