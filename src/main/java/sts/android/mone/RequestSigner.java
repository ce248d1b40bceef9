/*
 * Produces SHA-1 hex signatures of username, password and a seconds-based nonce. signRequest and
 * signSecondary run the same steps but store their results in separate fields. Both overwrite the
 * one shared nonce, so getNonce returns the nonce of whichever ran last. Each signature getter
 * expects its sign method to have run first.
 */
package sts.android.mone;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

public class RequestSigner {

	   private String signature;
	   
	   private String secondarySignature;

	   private String nonce;
	   
	   /**
	    * Subtracts the epoch's midnight, as read in the default time zone, from now, so the result
	    * is epoch millis plus that zone's offset at the epoch rather than plain UTC millis.
	    */
	   private long millisSinceEpoch() {
		   Calendar cal = Calendar.getInstance();
		   cal.set(Calendar.AM_PM, Calendar.AM);
		   cal.set(Calendar.YEAR, 1970);
		   cal.set(Calendar.MONTH, Calendar.JANUARY);
		   cal.set(Calendar.DAY_OF_MONTH, 1);
		   cal.set(Calendar.HOUR, 0);
		   cal.set(Calendar.MINUTE, 0);
		   cal.set(Calendar.SECOND, 0);
		   cal.set(Calendar.MILLISECOND, 0);
		   Date s = cal.getTime();
		   long startTime = s.getTime();
		   
		   Calendar calset = Calendar.getInstance();
		   
		   Date now = calset.getTime();
		   long nowTime = now.getTime();
		   
		   long globalTime = nowTime-startTime;
		   
		   return globalTime;
		}

	   public String getNonce() {
		return nonce;
	}

	public void signRequest(String username, String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
	      long timeOfDay = millisSinceEpoch();
	      String nonceStr = String.valueOf(timeOfDay);
	      
	      // Dropping the last three digits truncates to whole seconds: 1700000000123 becomes
	      // "1700000000".
	      this.nonce = nonceStr.substring(0, nonceStr.length()-3);
	      
	      StringBuffer input = new StringBuffer().append(username).append(password).append(this.nonce);
	      MessageDigest digest = MessageDigest.getInstance("SHA-1");
	      byte[] inputBytes = input.toString().getBytes("UTF-8");
	      digest.update(inputBytes, 0, inputBytes.length);
	      byte[] sha = digest.digest();
	      StringBuffer hexStr = new StringBuffer();
		   for (int i = 0; i < sha.length; i++) {
			   // "%x" writes no leading zero, so byte 0x0a becomes "a" and the hex string can be
			   // shorter than 40 characters.
			   hexStr.append(String.format("%x", (sha[i]&0xFF)));
		   }
		   this.signature = hexStr.toString();
	}
	
	public String getSignature() {
		return this.signature.toLowerCase();
	}
	
	/**
	 * Same steps as signRequest; only the stored field differs.
	 */
	public void signSecondary(String username, String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
	      long timeOfDay = millisSinceEpoch();
	      String nonceStr = String.valueOf(timeOfDay);
	      
	      this.nonce = nonceStr.substring(0, nonceStr.length()-3);
	      
	      StringBuffer input = new StringBuffer().append(username).append(password).append(this.nonce);
	      MessageDigest digest = MessageDigest.getInstance("SHA-1");
	      byte[] inputBytes = input.toString().getBytes("UTF-8");
	      digest.update(inputBytes, 0, inputBytes.length);
	      byte[] sha = digest.digest();
	      StringBuffer hexStr = new StringBuffer();
		   for (int i = 0; i < sha.length; i++) {
			   hexStr.append(String.format("%x", (sha[i]&0xFF)));
		   }
		   this.secondarySignature = hexStr.toString();
	}
	
	public String getSecondarySignature() {
		return this.secondarySignature.toLowerCase();
	}

}
