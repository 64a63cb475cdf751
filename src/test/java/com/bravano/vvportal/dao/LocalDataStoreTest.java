/*
 * Checks LocalDataStore's member rows: it saves one member, upserts a logged-in one, reads the
 * current member back field by field, and then logs out.
 */
package com.bravano.vvportal.dao;

import static org.junit.Assert.assertEquals;

import com.bravano.vvportal.model.BookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDataStoreTest {

    @Test
    public void memberIsSavedAndReadBackAndLogoutFallsBackToTheGuest() throws Exception {
        LocalDataStore store = LocalDataStore.getInstance();
        // This member, id 7, is the one getCurrentMember returns once the logged-in member is
        // logged out.
        store.saveMember(new BookInfo(7, 2, 0, 0L, 0d, "g7", "", "", "", "", "", "", 0, 1, 1000L));
        store.upsertMember(new BookInfo(1001, 1, 1, 631152000000L, 25.5, "m1001", "tok", "Reader One",
                "13800000001", "13800000001", "", "", 11, 2, 2000L));

        BookInfo current = store.getCurrentMember();
        assertEquals(1001, current.id);
        assertEquals("m1001", current.identifier);
        assertEquals("tok", current.loginToken);
        assertEquals("Reader One", current.nickname);
        assertEquals(25.5, current.yue, 0.001);
        assertEquals(631152000000L, current.birthday);
        assertEquals(1, current.loginStatus);

        // After this, the current member is member 7 again, not 1001.
        store.logoutMembers();
        assertEquals(7, store.getCurrentMember().id);
    }
}
