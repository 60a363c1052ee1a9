/*
 * Loads a DSA key pair from two files in the app's data directory, a PKCS#8 private key and an
 * X.509 public key, and caches it in a static field. getKeyPair loads it on first use.
 */
package com.torsazo.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 签名工具类
 */
public final class SignatureUtils {
	private static final String USER_DIR = "/data/data/com.torsazo.android/";
	private static final String TAG = "SignatureUtils";
	private static final String PRIVATE_KEY_FILE_NAME = "private.key";
	private static final String PUBLIC_KEY_FILE_NAME = "public.key";

	private static KeyPair keyPair = null;

	private static KeyPair loadKeyPair() {
		KeyPair keyPair = null;
		try {
			File privateKeyFile = new File(USER_DIR + PRIVATE_KEY_FILE_NAME);
			File publicKeyFile = new File(USER_DIR + PUBLIC_KEY_FILE_NAME);
			// Both files must exist and be regular files, otherwise null is returned without
			// reading either one.
			if (!(privateKeyFile.exists() && privateKeyFile.isFile() && publicKeyFile
					.exists() && publicKeyFile.isFile())) {
				return null;
			}
			FileInputStream privateKeyIS = new FileInputStream(privateKeyFile);
			// The buffer is sized by available() and filled by one read call.
			byte[] priKey = new byte[privateKeyIS.available()]; // 私钥
			privateKeyIS.read(priKey);
			privateKeyIS.close();
			FileInputStream publicKeyIS = new FileInputStream(publicKeyFile);
			byte[] pubKey = new byte[publicKeyIS.available()]; // 公钥
			publicKeyIS.read(pubKey);
			publicKeyIS.close();

			KeySpec keySpecPrivate = new PKCS8EncodedKeySpec(priKey);
			KeySpec keySpecPublic = new X509EncodedKeySpec(pubKey);

			// Both files must hold DSA key encodings, or generatePrivate and generatePublic throw.
			KeyFactory keyFactory = KeyFactory.getInstance("DSA");

			PrivateKey privateKey = keyFactory.generatePrivate(keySpecPrivate); // 私钥
			PublicKey publicKey = keyFactory.generatePublic(keySpecPublic); // 公钥

			keyPair = new KeyPair(publicKey, privateKey);
		} catch (Exception e) {
			e.printStackTrace();
			keyPair = null;
		}
		return keyPair;
	}

	public static KeyPair getKeyPair() {
		// A null result is not cached, so each call retries the load until both files exist and
		// parse.
		if (keyPair == null) {
			keyPair = loadKeyPair();
		}
		return keyPair;
	}

}
