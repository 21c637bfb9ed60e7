// Stand-in for the China Unicom pay SDK's signature check: a real SHA1withRSA verification with java.security.
package com.unicom.woopenoneway.utiltools;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RSACoder {
	/** True when base64Sign is the SHA1withRSA signature of data under the X.509 base64PublicKey. */
	public static boolean verify(byte[] data, String base64PublicKey, String base64Sign) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(key);
		signature.update(data);
		return signature.verify(Base64.decode(base64Sign, Base64.DEFAULT));
	}
}
