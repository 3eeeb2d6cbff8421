package org.vellevio.devicefp;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 负责加密：上传数据用 AES-128 加密，结果为 Base64 文本
 */
public class CipherUtil {

	public static String encrypt(String plain, String key16) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are used as the AES key, so key16 must encode to 16, 24 or 32
		// bytes or init throws.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16.getBytes("UTF-8"), "AES"));
		return EncodeUtil.base64Encode(cipher.doFinal(plain.getBytes("UTF-8")));
	}
}
