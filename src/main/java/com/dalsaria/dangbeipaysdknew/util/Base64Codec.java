/*
 * Converts bytes to standard Base64 text and back. encode packs each three bytes into 24 bits and
 * emits four ALPHABET characters. It adds '=' padding for a one- or two-byte tail and puts a space
 * after every fifteenth group. decode hands the work to decodeTo, which skips whitespace between
 * groups, maps characters back through decodeChar and writes up to three bytes per four-character
 * group, stopping at the first padding.
 */
package com.dalsaria.dangbeipaysdknew.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 该类用于对二进制数据进行base64加密，所产生的字符串只包含ABCDEFG..以及+/=这样的字符
 */
public class Base64Codec {
    private static final char[] ALPHABET = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
        'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
        'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
        'Y', 'Z',
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
        'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
        'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
        'y', 'z',
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9',
        '+', '/'
        
};
    
    
    /**
     * Inverse of ALPHABET: 'a' maps to 26 and '0' maps to 52. '=' maps to 0 so that padded groups
     * can still be combined, and any other character throws.
     */
    private static int decodeChar(char codeChar){
    	if (codeChar>='A' && codeChar<='Z') {
			return codeChar - 'A';
		} else if (codeChar>='a' && codeChar<='z') {
			return codeChar - 'a' + 26;
		} else if (codeChar>='0' && codeChar<='9') {
			return codeChar - '0' + 26 + 26;
		} else if (codeChar=='+'){	// 62
			return 62;
		} else if (codeChar=='/'){	// 63
			return 63;
		} else if (codeChar=='='){	
			return 0;
		} else {
			throw new RuntimeException("unexpected code: " + codeChar);
		}
    }

    /**
     * 将二进制数据进行base64加密
     *
     * 采用base64加密，每15组输出后追加一个空格
     * @param binaryData  需要加密的二进制数据
     * @return base64字符串
     */
    public static String encode(byte binaryData[]) {
    	
        // countLine is tested after it is incremented, so the space follows the 15th group, not
        // the 14th, which gives runs of 60 characters.
        int lineLimit = 14;
        StringBuffer oBuf = new StringBuffer(binaryData.length *3 / 2);
        int countLine = 0;
        int i = 0;
        // The loop runs while three whole bytes remain. For a 5-byte array end is 2, so only i=0
        // runs, which leaves i=3 and takes the two-byte tail branch.
        int end = binaryData.length - 3;
        while (i <= end){
        	int valueSet = (((binaryData[i] & 0xff) << 16) | ((binaryData[i + 1] & 0xff) << 8) |
            			((binaryData[i + 2] & 0xff) << 0));
        	
        	oBuf.append(ALPHABET[(valueSet >> 18) & 0x3f]);
        	oBuf.append(ALPHABET[(valueSet >> 12) & 0x3f]);
        	oBuf.append(ALPHABET[(valueSet >> 6) & 0x3f]);
        	oBuf.append(ALPHABET[(valueSet >> 0) & 0x3f]);
        	
            countLine++;
            if (countLine > lineLimit) {
            	oBuf.append(" ");
                countLine = 0;
            }
            
            i = i + 3;	// set up next 3 bytes for encoding
        }
        
        // With two bytes left, their 16 bits give three characters, the last one holding 4 data
        // bits plus zero fill, followed by one '='.
        if (i == binaryData.length - 2) {
        	int a = (binaryData[i] & 0xFF) << 16;
        	int b = (binaryData[i + 1] & 0xFF) << 8;
        	int valueSet = a | b;
        	oBuf.append(ALPHABET[(valueSet >> 18) & 0x3f]);
        	oBuf.append(ALPHABET[(valueSet >> 12) & 0x3f]);
        	oBuf.append(ALPHABET[(valueSet >> 6 ) & 0x3f]);
        	oBuf.append("=");  // 追加显示符
		} else if (i == binaryData.length - 1){	// one byte left, two padding chars
			int a = (binaryData[i] & 0xFF) << 16;
			int valueSet = a;
			oBuf.append(ALPHABET[(valueSet >> 18) & 0x3f]);
        	oBuf.append(ALPHABET[(valueSet >> 12) & 0x3f]);
        	oBuf.append("==");  // 追加显示符
		}

        return oBuf.toString();
    }

    private static void decodeTo(String codeText, OutputStream binaryStream) throws IOException{
    	int len = codeText.length();
    	int i = 0;

		while (true) {
			// Characters at or below space, including newlines and the spaces encode inserts, are
			// skipped only at group boundaries.
			while(i < len && codeText.charAt(i) <= ' ')  {
				i = i + 1;	// skip white space
			}

			if (i == len) {
				return;	// reach end
			}

			// Example: "TWE=" gives 19<<18 | 22<<12 | 4<<6 | 0, which is 0x4D6100, whose top two
			// bytes are 'M' and 'a'.
			int valueSet = (decodeChar(codeText.charAt(i))<<18)  				// get first 6 bits
					+ (decodeChar(codeText.charAt(i + 1))<<12)   				// second 6 bits
					+ (decodeChar(codeText.charAt(i + 2))<<6)				// third 6 bits
					+ (decodeChar(codeText.charAt(i + 3)));		   			// fourth 6 bits
			binaryStream.write((valueSet >> 16) & 0xff);						// get 8 bits 
			// A padded third character means only one real byte was encoded, so decoding stops
			// here and any text after this group is ignored.
			if (codeText.charAt(i + 2) == '=') {
				break;	// ending, 2 padding chars left
			}

			binaryStream.write((valueSet >> 8) & 0xff); 
			if (codeText.charAt(i + 3) == '=') {
				break;	// ending, one padding char left
			}

			binaryStream.write(valueSet & 0xff); 
			i = i + 4;			// next 4 bytes of base64 representation
		}
    }

    /**
     * 解码器
     * @param codeText  要被解码的base64字符串
     * @return 解码后的二进制数据
     */
    public static byte[] decode(String codeText) {
        // Exceptions from decodeTo other than IOException, such as the RuntimeException from
        // decodeChar, propagate to the caller unchanged.
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        try{
        	decodeTo(codeText, oStream);
        } catch(IOException e){
        	throw new RuntimeException();
        }
        
        byte[] bOut = oStream.toByteArray();
        
        try {
			oStream.close();
		} catch (IOException e) {
			System.err.println("Error while decoding BASE64: " + e.toString());
		}
        
        return bOut;
    }
}
