/*
 * Decodes URL-encoded text. A '%' followed by two hex digits becomes one byte, and '+' becomes
 * either a space or stays '+'. Characters above 127 become bytes in the given charset, and the
 * collected bytes are then decoded with that same charset. The byte buffer and the two flags are
 * instance fields, so an instance handles one decode at a time, and the flags can be read after
 * the call.
 */
package com.fenbenia.fc;

import com.fenbenia.systemfile.WebSystem;

import java.io.ByteArrayOutputStream;

public class MyURLDecoder {

	/*------- インスタンス変数 ---------------------------------------------------------------------------------------------------*/
	private char tempChar;
	private ByteArrayOutputStream buf = new ByteArrayOutputStream();
	private boolean needToChange;
	private boolean hasPlus ;

	/*------- アクセサ ---------------------------------------------------------------------------------------------------*/
	public boolean getNeedDecode() {
		return this.needToChange;
	}

	public boolean hasPlus() {
		return this.hasPlus;
	}
	
	/*------- インスタンスメソット ---------------------------------------------------------------------------------------------------*/
	public String decode(final String str, boolean plusChangeSp, String enc) {

		this.needToChange = false;
		this.hasPlus = false ;
		try {
			// Each case advances the index itself: by three for a "%xx" escape and by one
			// otherwise. For example, "a%41+b" with plusChangeSp true gives the bytes a, A, space,
			// b, which decode to "aA b".
			for (int i = 0; i < str.length(); /* 加算なし */) {
				this.tempChar = str.charAt(i);
				switch (this.tempChar) {
				case '+':
					if (plusChangeSp){
						buf.write(' ');
					} else {
						buf.write('+');
					}
					i++;
					this.hasPlus = true ;
					break;
				case '%':
					// If a '%' sits within the last two characters, substring throws an index
					// exception. The outer catch handles it, so the original string is returned.
					int k = 0 ;
					try {
						// 16進として解釈できない場合は'%'をそのまま出力する
						k=Integer.parseInt(str.substring(i + 1, i + 3), 16) ;
						this.buf.write(k);
						i += 3 ;
						this.needToChange = true;
					} catch (NumberFormatException ee){
						this.buf.write('%');
						i++ ;
					}				
					break;
				default:
					if ((this.tempChar > 127) || (this.tempChar < -128)) {
						// ASCII外の文字は指定のCharsetでバイト化する; a surrogate pair is encoded
						// together, as one character.
						int charLen = Character.isHighSurrogate(this.tempChar) && i + 1 < str.length() ? 2 : 1;
						this.buf.write(str.substring(i, i + charLen).getBytes(enc));
						i += charLen - 1;
					} else {
						buf.write(this.tempChar);
					}
					i++;
					break;
				}
			}

			// If no escape or '+' was seen, the input is returned as it is.
			if (needToChange || hasPlus) { // %変換または'+'を含む場合のみ再構築
				return this.buf.toString(enc); // バイト列を指定エンコードで文字列化
			}else{
				return str;
			}
			
		} catch (Exception e) {
			// 不正なエンコード指定などの場合は元の文字列を返す
			this.needToChange = false;

			System.out.println(
					"(Code:E009x0001) [Encode="
					+ enc + "]"
					+ e + " ["
					+ WebSystem.getLg().getE_W_MyURLDecoder( 0 )
					+ "]");
			return str;
		} finally {
			// The buffer is reset on every path, so no bytes carry into the next call.
			this.buf.reset();
		}

	}

}
