/*
 * String helpers, plus the loader for the localized word list. getWordsProperties picks
 * Chi.properties or Eng.properties from the classpath by LocalLanguage's current code.
 * decodeISO88591 turns each loaded value back into readable text: Properties.load reads bytes as
 * ISO-8859-1, so taking those bytes back and decoding them as UTF-8 recovers text from a UTF-8
 * file. The URL, encode and decode helpers return null, not an empty string, for null or blank
 * input.
 */
package net.jaldalia.prov.android.apns.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Properties;

class StringUtil {
	private static final String TAG = LogUtil.makeLogTag(StringUtil.class);
	
	private static final String ENG_WORDS_FILE = "/net/jaldalia/prov/android/apns/client/Eng.properties";
	private static final String CHI_WORDS_FILE = "/net/jaldalia/prov/android/apns/client/Chi.properties";

	public static String urlDecode(String str){
		String decodeStr = null;
		
		if(!StringUtil.isEmpty(str)){
			try {
				decodeStr = URLDecoder.decode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtil.e(TAG, e + "");
			}
		}
		
		return decodeStr;
	}
	
	public static boolean isEmpty(String str){
		// Whitespace-only strings count as empty; for example, "  " gives true.
		return (null == str || ("").equals(str.trim())) ? true : false;
	}
	
	public static String getFileType(File file){ 
        String fileName = file.getName(); 
        // Takes the text after the last dot: "a.tar.gz" gives "gz". With no dot, lastIndexOf is
        // -1, so the whole name is returned; "readme" gives "readme".
        String fileType = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
        return fileType;
	}
	
	public static String getFileType(String fileUri){ 
        File file = new File(fileUri);
        String fileName = file.getName(); 
        String fileType = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
        return fileType;
	}
	
	public static String encodeISO88591(String str){
		String encodeStr = null;
		
		if(!StringUtil.isEmpty(str)){
			try {
				// The reverse of decodeISO88591: it turns real text into the form Properties.load
				// would have produced from UTF-8 bytes.
				encodeStr = new String(str.getBytes("utf8"), "ISO-8859-1"); 
			} catch (UnsupportedEncodingException e) {
				LogUtil.e(TAG, e + "");
			}
		}
		
		return encodeStr;
	}
	
	public static String decodeISO88591(String str){
		String decodeStr = null;
		
		if(!StringUtil.isEmpty(str)){
			try {
				// Example: "é" saved as the UTF-8 bytes C3 A9 is loaded as the two characters
				// "Ã©"; getBytes in ISO-8859-1 gives C3 A9 again, and decoding those as UTF-8
				// yields "é".
				decodeStr = new String(str.getBytes("ISO-8859-1"), "utf8");
			} catch (UnsupportedEncodingException e) {
				LogUtil.e(TAG, e + "");
			}
		}
		
		return decodeStr;
	}
	
	public static boolean isNumeric(String str){ 
		// \d* also matches the empty string, so "" gives true and "12a" gives false; a null
		// argument throws NullPointerException.
		String pattern = "\\d*";
		return str.matches(pattern); 
		 
	} 
	
	public static Properties getWordsProperties(){
		InputStream in = null;
		Properties props = null;
		
    	// The language is read on each call, so each caller gets the words of the language set at
    	// that moment.
    	boolean isZhLang = (LocalLanguage.getLocalLanguage() == LocalLanguage.LocalLanguageCode.zh);
		
		// I/O errors are logged, not thrown. props stays null if opening fails, and holds whatever
		// was read if load fails.
		try {
			if(isZhLang){
			    in = StringUtil.class.getResource(CHI_WORDS_FILE).openStream();
			}else{
			    in = StringUtil.class.getResource(ENG_WORDS_FILE).openStream();
			}
			
			if (in == null)
		    {
		        LogUtil.e(TAG, "Could not find the properties file.");
		        return props;
		    }

		    props = new Properties();
		    props.load(in);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, "Load Words Properties Error: " + e);
		} catch (IOException e) {
			LogUtil.e(TAG, "Load Words Properties Error: " + e);
		} finally{
			// Errors while closing are ignored, so they never hide the result.
			try {
				if(in != null){
					in.close();
				}
			} catch (Throwable e) {
			}
		}
	    return props;
	}
}
