/*
 * Checks the rules for game input directly. It covers InputValidator's keys and dimension values,
 * UserIdentity.Builder's ids, the same rules in BelriZaSdkBuilder's setters, and
 * UploadFutureRegistry allowing one running upload per install and id. chars builds strings of one
 * repeated character, so each length limit is hit exactly at its edge.
 */
package io.belriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import io.belriza.exceptions.InvalidFieldException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** The rules for what the game hands the SDK: event keys and values, and the user's ids. */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {
    private static String chars(char c, int count) {
        return String.valueOf(c).repeat(count);
    }

    @Test
    public void keysAreShortLowercaseWordsAndValuesPrintable() {
        assertTrue(InputValidator.isValidKey("jt_level_2"));
        // 255 characters is the longest valid key, and 256 fails.
        assertTrue(InputValidator.isValidKey(chars('a', 255)));
        assertFalse(InputValidator.isValidKey(chars('a', 256)));
        assertFalse(InputValidator.isValidKey(""));
        // Uppercase and hyphens are rejected, while lowercase letters, digits and underscores
        // pass.
        assertFalse(InputValidator.isValidKey("Level"));
        assertFalse(InputValidator.isValidKey("level-name"));

        // A null value is valid. 4095 'ü' pass although they take 8190 bytes in UTF-8, so the
        // limit counts characters.
        assertTrue(InputValidator.isValidDimensionValue("score", null));
        assertTrue(InputValidator.isValidDimensionValue("score", chars('ü', 4095)));
        assertFalse(InputValidator.isValidDimensionValue("score", chars('x', 4096)));
        // A line break makes a value invalid.
        assertFalse(InputValidator.isValidDimensionValue("score", "line\nbreak"));
        // The token dimension is never filtered.
        assertTrue(InputValidator.isValidDimensionValue("jt_token", "line\nbreak" + chars('x', 5000)));
    }

    @Test
    public void idsKeepToTheirLengthsAndAscii() throws InvalidFieldException {
        UserIdentity.Builder builder = new UserIdentity.Builder();
        // User ids must have 1 to 4095 characters, all ASCII.
        assertThrows(InvalidFieldException.class, () -> builder.setUserId(""));
        assertThrows(InvalidFieldException.class, () -> builder.setUserId(chars('a', 4096)));
        assertThrows(InvalidFieldException.class, () -> builder.setUserId("kätzchen"));
        // Firebase ids need 8 to 255 characters: 7 and 256 fail, and 8 passes below.
        assertThrows(InvalidFieldException.class, () -> builder.setFirebaseAppInstanceId(chars('f', 7)));
        assertThrows(InvalidFieldException.class, () -> builder.setFirebaseAppInstanceId(chars('f', 256)));
        UserIdentity identity = builder.setUserId(chars('a', 4095)).setFirebaseAppInstanceId(chars('f', 8)).build();
        assertEquals(4095, identity.userId.length());
        assertEquals(chars('f', 8), identity.firebaseAppInstanceId);

        // The builder's setters apply the same rules.
        BelriZaSdkBuilder sdkBuilder = new BelriZaSdkBuilder(RuntimeEnvironment.getApplication(), "token");
        assertThrows(InvalidFieldException.class, () -> sdkBuilder.setCustomUserId(""));
        assertThrows(InvalidFieldException.class, () -> sdkBuilder.setFirebaseAppInstanceId("short"));
    }

    @Test
    public void aTrackingProviderCountsOnlyWithATrackingId() throws InvalidFieldException {
        // Without a tracking id, null or empty, the provider becomes "advertiserId" whatever is
        // passed.
        assertEquals("advertiserId", new UserIdentity.Builder().setTrackingIdAndProvider(null, "appsflyer").build().trackingProvider);
        assertEquals("advertiserId", new UserIdentity.Builder().setTrackingIdAndProvider("", "appsflyer").build().trackingProvider);
        UserIdentity identity = new UserIdentity.Builder().setTrackingIdAndProvider("id-1", "appsflyer").build();
        assertEquals("id-1", identity.trackingId);
        assertEquals("appsflyer", identity.trackingProvider);
        // The provider is checked even without a tracking id.
        assertThrows(InvalidFieldException.class,
                () -> new UserIdentity.Builder().setTrackingIdAndProvider(null, "prövider"));
    }

    @Test
    public void oneUploadRunsPerInstallAndIdUntilItSettles() {
        UUID install = UUID.randomUUID();
        DeferredFuture upload = new DeferredFuture();
        // null means this future was registered, and otherwise the one already running for the
        // same install and id is returned.
        assertNull(UploadFutureRegistry.Companion.registerUserFuture(install, "cat-7", upload));
        assertSame(upload, UploadFutureRegistry.Companion.registerUserFuture(install, "cat-7", new DeferredFuture()));
        // Another install, or the same text as a Firebase id, is another upload.
        assertNull(UploadFutureRegistry.Companion.registerUserFuture(UUID.randomUUID(), "cat-7", new DeferredFuture()));
        // User and Firebase registrations are kept apart even for the same text.
        assertNull(UploadFutureRegistry.Companion.registerFirebaseFuture(install, "cat-7", new DeferredFuture()));

        // Once the running upload is rejected, the same install and id can register again.
        upload.reject(new IllegalStateException("offline"));
        assertNull(UploadFutureRegistry.Companion.registerUserFuture(install, "cat-7", new DeferredFuture()));
    }
}
