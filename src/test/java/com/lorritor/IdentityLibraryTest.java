package com.lorritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorritor.component.AuthComponentFactory;
import com.lorritor.component.OCRComponent;
import com.lorritor.crypto.AesDecryptor;
import com.lorritor.log.LogEngine;
import com.lorritor.log.LogFactory;
import com.lorritor.log.LogLevel;
import com.lorritor.net.ApiClient;
import com.lorritor.util.FormatValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.IdentityRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IdentityLibraryTest {

    @Test
    public void logEngineSendsBatchesOfThreeAndKeepsFailedOnesForTheNextSend() throws Exception {
        StandInServer.start();
        // uploads of earlier tests read LogEngine.url after a 500 ms wait: let them finish first
        Thread.sleep(1200);
        // Batches parked by earlier tests would be sent along with this one and change the counts.
        LogEngine.pendingBodies.clear();
        ApiClient.INSTANCE.init(RuntimeEnvironment.getApplication());
        String logServer = LogEngine.url;
        assertTrue(logServer.startsWith(StandInServer.BASE));
        // An unserved path makes the upload fail, so the batch is kept for later.
        LogEngine.url = StandInServer.BASE + "/identity-log/unserved";
        LogEngine.addOcrFrontBody(LogFactory.buildBody("a1", LogLevel.I, "k", "v"));
        LogEngine.addOcrFrontBody(LogFactory.buildBody("a2", LogLevel.I));
        assertEquals(2, LogEngine.ocrFrontLog.getBody().size());
        // The third body completes a batch: it is sent and ocrFrontLog goes back to null.
        LogEngine.addOcrFrontBody(LogFactory.buildBody("a3", LogLevel.I));
        assertEquals(null, LogEngine.ocrFrontLog);
        // Polls up to 4 s for the failed send to park the batch under its stage.
        for (int i = 0; i < 200 && !LogEngine.pendingBodies.containsKey("sdk_ocr_front"); i++) {
            Thread.sleep(20);
        }
        assertEquals(3, LogEngine.pendingBodies.get("sdk_ocr_front").size());

        LogEngine.url = logServer;
        int before = IdentityRoutes.receivedLogs.size();
        // The next successful send also delivers the parked batch. Its four entries are the three
        // kept bodies plus one more, with a1 second.
        LogEngine.addStepBody(LogFactory.buildBody("b1", LogLevel.I), 1, true);
        for (int i = 0; i < 200 && IdentityRoutes.receivedLogs.size() == before; i++) {
            Thread.sleep(20);
        }
        JsonObject batch = JsonParser.parseString(IdentityRoutes.receivedLogs.get(before)).getAsJsonObject();
        assertEquals("sdk_ocr_front", batch.getAsJsonObject("header").get("stage").getAsString());
        assertEquals(4, batch.getAsJsonArray("body").size());
        assertEquals("a1", batch.getAsJsonArray("body").get(1).getAsJsonObject().get("action").getAsString());
        // A delivered batch is no longer pending.
        assertFalse(LogEngine.pendingBodies.containsKey("sdk_ocr_front"));
    }

    @Test
    public void aesVerifyAndDecrypt() throws Exception {
        byte[] signKey = "sign-key-0123456789".getBytes(StandardCharsets.UTF_8);
        byte[] aesKey = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] nonce = {1, 2, 3, 4, 5, 6, 7, 8};
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        // The CTR counter block is the 8-byte nonce followed by 8 zero bytes.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 0, 0, 0, 0, 0, 0}));
        String ciphertext = Base64.getEncoder().encodeToString(cipher.doFinal("身份证 ok".getBytes(StandardCharsets.UTF_8)));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
        // The signature is HMAC-SHA256 over base64(nonce) + "$" + base64(ciphertext). The message
        // is sign$ciphertext.
        String sign = Base64.getEncoder().encodeToString(mac.doFinal((Base64.getEncoder().encodeToString(nonce) + "$" + ciphertext).getBytes(StandardCharsets.UTF_8)));

        assertEquals("身份证 ok", AesDecryptor.verifyAndDecrypt(sign + "$" + ciphertext, signKey, aesKey, nonce));
        // Every failure returns "" rather than throwing: an altered signature, a wrong signing
        // key, or a missing signature part.
        assertEquals("", AesDecryptor.verifyAndDecrypt("x" + sign + "$" + ciphertext, signKey, aesKey, nonce));
        assertEquals("", AesDecryptor.verifyAndDecrypt(sign + "$" + ciphertext, "other".getBytes(StandardCharsets.UTF_8), aesKey, nonce));
        assertEquals("", AesDecryptor.verifyAndDecrypt(ciphertext, signKey, aesKey, nonce));
    }

    @Test
    public void formatValidatorRules() {
        assertTrue(FormatValidator.isValidName("王小明"));
        // The middle dot between name parts is allowed; a single character is not.
        assertTrue(FormatValidator.isValidName("买买提·艾力"));
        assertFalse(FormatValidator.isValidName("王"));
        assertFalse(FormatValidator.isValidName("Wang Xiaoming"));
        assertFalse(FormatValidator.isValidName(null));
        assertTrue(FormatValidator.isValidIdNumber("11010519491231002X"));
        // A lower-case x is accepted in the last place.
        assertTrue(FormatValidator.isValidIdNumber("11010519491231002x"));
        // Only the last character differs from the valid number, so it is checked against the
        // first seventeen.
        assertFalse(FormatValidator.isValidIdNumber("110105194912310021"));
        assertFalse(FormatValidator.isValidIdNumber("1101051949123100"));
        assertFalse(FormatValidator.isValidIdNumber("1101051949123100AX"));
        assertFalse(FormatValidator.isValidIdNumber(null));
    }

    @Test
    public void unmaskingOneFieldKeepsTheOtherHiddenFields() {
        OCRComponent ocr = AuthComponentFactory.getOcrComponenet();
        // Hidden fields are a comma-separated list. Hiding and then showing the number leaves it
        // unchanged, and showing the name removes only id_name.
        ocr.setHideSensitive("id_name,address");
        assertEquals("id_name,address", ocr.mosaicIdNumber(true).mosaicIdNumber(false).getHideSensitive());
        assertEquals("address", ocr.mosaicIdName(false).getHideSensitive());
    }
}
