/*
 * Single static helper that combines a repeating XOR key with standard Base64 output written into
 * a buffer the caller supplies.
 */
package com.k7k7.androider;

public final class XorBase64 {
	// XORs original in place with the repeating key, then writes its Base64 form
	// into baseSixty followed by a 0 byte; returns the encoded length.
	public static int xorAndEncodeBase64(byte[] baseSixty, byte[] original, byte[] xor) {
		int orinLen = original.length;
		int xorLen = xor.length;
		int difLen = orinLen;
		int tempOrin = 0;
		// The key repeats across the input, so 5 bytes with a 2-byte key use key[0], key[1],
		// key[0], key[1], key[0]. The key must not be empty when original is not, since an empty
		// key never advances tempOrin.
		while (tempOrin < difLen) {
			for (int j = 0; j < xorLen && tempOrin < difLen; j++, tempOrin++) {
				original[tempOrin] ^= xor[j];
			}
		}
		byte[] ALPHABET = { (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',
				(byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J',
				(byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
				(byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
				(byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y',
				(byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd',
				(byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i',
				(byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
				(byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's',
				(byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x',
				(byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2',
				(byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
				(byte) '8', (byte) '9', (byte) '+', (byte) '/', };
		int len = original.length;
		int length = len - len % 3;
		int nCurPos = 0;
		// Bytes are widened to 0..255, so -1 becomes 255, and the shifts below then give indexes 0
		// to 63.
		char[] dbSource = new char[len];
		for (int i = 0; i < len; i++) {
			int value = original[i];
			if (value < 0) {
				value += 256;
			}
			dbSource[i] = (char) value;
		}

		int nDestPos = 0;
		// Each 3 input bytes give 4 characters. Example: 0x4D 0x61 0x6E give indexes 19, 22, 5 and
		// 46, which is "TWFu".
		for (nCurPos = 0; nCurPos < length; nCurPos += 3) {
			baseSixty[nDestPos++] = (byte) ALPHABET[(dbSource[nCurPos] >> 2)];
			baseSixty[nDestPos++] = (byte) ALPHABET[((dbSource[nCurPos] & 0x3) << 4)
					+ (dbSource[nCurPos + 1] >> 4)];
			baseSixty[nDestPos++] = (byte) ALPHABET[((dbSource[nCurPos + 1] & 0xf) << 2)
					+ (dbSource[nCurPos + 2] >> 6)];
			baseSixty[nDestPos++] = (byte) ALPHABET[(dbSource[nCurPos + 2] & 0x3f)];
		}
		// A remainder of 1 byte gives 2 characters and "==", and a remainder of 2 bytes gives 3
		// and "=". baseSixty needs room for 4 * ceil(len / 3) bytes plus the 0 terminator. Empty
		// input writes only the 0 and returns 0.
		if (original.length - length == 1) {
			baseSixty[nDestPos++] = (byte) ALPHABET[(dbSource[nCurPos] >> 2)];
			baseSixty[nDestPos++] = (byte) ALPHABET[(dbSource[nCurPos] & 0x3) << 4];
			baseSixty[nDestPos++] = '=';
			baseSixty[nDestPos++] = '=';
		} else if (original.length - length == 2) {
			baseSixty[nDestPos++] = (byte) ALPHABET[(dbSource[nCurPos] >> 2)];
			baseSixty[nDestPos++] = (byte) ALPHABET[((dbSource[nCurPos] & 0x3) << 4)
					+ (dbSource[nCurPos + 1] >> 4)];
			baseSixty[nDestPos++] = (byte) ALPHABET[((dbSource[nCurPos + 1] & 0x0f) << 2)];
			baseSixty[nDestPos++] = '=';
		}
		baseSixty[nDestPos] = 0;

		return nDestPos;
	}

}
