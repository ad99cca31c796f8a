/*
 * Checks the DCSTools and DBOpenHelper rules the other tests lean on. Encoding with
 * DCSTools.crypt_key and decoding again gives the audio back byte for byte. FixSVR2 maps a link
 * from any media host to one cache name. The plist cache keeps only the last value saved under a
 * name. WebAddressFormat and chcheck_Connect shape and probe addresses. Each test stands alone.
 */
package tw.org.miroria.audioclouddrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The rules of DCSTools and DBOpenHelper that the jobs rest on. */
public class DCSToolsTest extends AppTestBase {

	@Test
	public void encodeThenDecodeGivesTheBytesBack() throws Exception {
		File dir = Files.createTempDirectory("drm").toFile();
		byte[] audio = standin.StandInServer.audioBytes("/audio/bible/1.mp3");
		File plain = new File(dir, "a"), encoded = new File(dir, "b"), decoded = new File(dir, "c");
		Files.write(plain.toPath(), audio);
		DCSTools.encode(plain.getPath(), encoded.getPath(), DCSTools.crypt_key);
		// The encoded file must differ from the input, or an encode that copied the bytes
		// unchanged would still pass the round trip.
		assertFalse(Arrays.equals(audio, Files.readAllBytes(encoded.toPath())));
		DCSTools.decode(encoded.getPath(), decoded.getPath(), DCSTools.crypt_key);
		assertArrayEquals(audio, Files.readAllBytes(decoded.toPath()));
	}

	@Test
	public void aLinkHasOneCacheNameOnEveryServer() {
		String link = "http://SERVERIP2/audio/bible/1.mp3";
		// A link already on the SERVERIP2 host stays the same, and both media hosts, with or
		// without a port, are rewritten to it, so a track cached from one server is found again
		// from the other.
		assertEquals(link, DCSTools.FixSVR2(link));
		assertEquals(link, DCSTools.FixSVR2("http://media-main.example/audio/bible/1.mp3"));
		assertEquals(link, DCSTools.FixSVR2("http://media-backup.example:8080/audio/bible/1.mp3"));
	}

	@Test
	public void thePlistCacheReplacesAndGivesNullForAnUnknownName() throws Exception {
		String userInfo = Files.createTempDirectory("card").resolve("user_info.db").toString();
		for (DBOpenHelper helper : new DBOpenHelper[] { new DBOpenHelper(app, "b02config.db", null, 1), new DBOpenHelper(app, userInfo, null, 1) }) {
			DCSTools.savePLIST(helper, "Cache_1.plist", "<plist>1</plist>");
			// The second save under the same name replaces the first, so the read gives the second
			// value; the loop checks the shared config file and a per-card file alike.
			DCSTools.savePLIST(helper, "Cache_1.plist", "<plist>2</plist>");
			assertEquals("<plist>2</plist>", DCSTools.getsPLIST(helper, "Cache_1.plist"));
			assertNull(DCSTools.getsPLIST(helper, "Cache_2.plist"));
		}
	}

	@Test
	public void addressesAreMadeSafeAndAnswerOnlyWithSuccess() {
		assertEquals("http://audio.example/%E6%96%B0%20a/1", DCSTools.WebAddressFormat("http://audio.example/新 a/1"));
		assertEquals("http://audio.example/%E6%96%B0/1", DCSTools.WebAddressFormat("http://audio.example/%E6%96%B0/1"));
		// chcheck_Connect is true only when the server answers with success; a missing file and an
		// unknown host both give false.
		assertTrue(DCSTools.chcheck_Connect("http://media-main.example/audio/bible/1.mp3"));
		assertFalse(DCSTools.chcheck_Connect("http://media-main.example/audio/bible/999.mp3"));
		assertFalse(DCSTools.chcheck_Connect("http://unknown.invalid/audio/bible/1.mp3"));
	}
}
