package crypto;

import static org.junit.Assert.assertEquals;

import com.evrorex.maglibrary.utils.Values;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import backend.BackendServer;
import util.StringHelper;

@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {

    private static Object server(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = BackendServer.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /** Ids the app encrypts or encodes are read back by the server's scheme, and the server's encrypted and encoded values by the app. */
    @Test
    public void appAndServerReadEachOthersValues() throws Exception {
        Values values = Values.getInstance();
        // As ValidateCouponTask sends the user id and UpdateNameFragment the uuid.
        String cid = CryptoHelper.getInstance().encrypt("4711", values.getEncryptionKey());
        assertEquals("4711", server("plain", new Class<?>[]{String.class}, cid));
        assertEquals(CryptoHelper.getInstance().encrypt("4711", values.getKey()), cid);
        // As SendOtpTask sends the email.
        assertEquals("reader@example.org", server("plain", new Class<?>[]{String.class}, StringHelper.encode("reader@example.org")));

        // As UserSyncTask2 reads the email of checkEdzterSync and PDFActivity the issue code.
        String email = (String) server("encrypt", new Class<?>[]{String.class}, "reader@example.org");
        assertEquals("reader@example.org", CryptoHelper.getInstance().decrypt(email, values.getKey()));
        assertEquals("reader@example.org", CryptoHelper.getInstance().decrypt(email, values.getCryptoKey()));
        // As GuestLoginTask reads the user id, and PDFActivity a document name keyed by its issue.
        String uid = (String) server("encode", new Class<?>[]{String.class, String.class}, "4711", "");
        assertEquals("4711", StringHelper.valueOrDefault(uid, ""));
        String doc = (String) server("encode", new Class<?>[]{String.class, String.class}, "issue.pdf", "10301");
        assertEquals("issue.pdf", StringHelper.decode(doc, "10301"));
    }
}
