package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The salesman password as the login and the right checks encrypt it: AES/CBC, space padded, lower-case hex. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AesCipherTest {
    @Test
    public void passwordEncryptsToTheHexTheServerStores() throws Exception {
        // SATIS1's password 1234, as stubs/server's seed keeps it in LG_SLSMAN.SPECODE
        assertEquals("7d4acc3ebd40ce652ed3032354a21299", AesCipher.toHex(new AesCipher(0).encrypt("1234")));
    }

    @Test
    public void paddingAlwaysAddsSpacesAndEmptyIsRefused() throws Exception {
        assertEquals(32, new AesCipher(0).encrypt("0123456789abcdef").length);
        assertEquals(16, new AesCipher(0).encrypt("0123456789abcde").length);
        assertThrows(Exception.class, () -> new AesCipher(0).encrypt(""));
    }
}
