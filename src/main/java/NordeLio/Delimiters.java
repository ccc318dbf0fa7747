/*
 * Holds the separator characters of a delimited text format and answers which role a given
 * character plays; 0 in any field means that role is unset. The value delimiter falls back to the
 * field delimiter. When values are written, appendEscaped prefixes each special character with the
 * release character. copyFrom duplicates every setting, including those of the base class.
 */
package NordeLio;

public class Delimiters extends FormatSettings {
	private char recordDelimiter = 0;
	private char fieldDelimiter = 0;
	private char quoteChar = 0;
	private char escapeChar = 0;
	private char suffixChar = 0;
	private char releaseChar = 0;
	private char valueDelimiter = 0;

	public char getReleaseChar() {
		return this.releaseChar;
	}

	public void setReleaseChar(char value) {
		this.releaseChar = value;
	}

	public char getSuffixChar() {
		return this.suffixChar;
	}

	public void setSuffixChar(char value){
		this.suffixChar = value;
	}

	public char getQuoteChar() {
		return this.quoteChar;
	}

	public void setQuoteChar(char value) {
		this.quoteChar = value;
	}

	public char getEscapeChar() {
		return this.escapeChar;
	}

	public void setEscapeChar(char value) {
		this.escapeChar = value;
	}

	public char getFieldDelimiter() {
		return this.fieldDelimiter;
	}

	public void setFieldDelimiter(char value) {
		this.fieldDelimiter = value;
	}

	public char getRecordDelimiter() {
		return this.recordDelimiter;
	}

	public void setRecordDelimiter(char value) {
		this.recordDelimiter = value;
	}

	public char getValueDelimiter() {
		// A zero value delimiter means none was set, so the field delimiter stands in; for
		// example, field ',' with value 0 gives ','.
		return this.valueDelimiter == 0 ? this.getFieldDelimiter() : this.valueDelimiter;
	}
	public void setValueDelimiter(char value){ this.valueDelimiter = value;}

	public boolean isDelimiter(char c) {
		return this.isRecordDelimiter(c) || c == this.getFieldDelimiter() || c == this.getSuffixChar() || c == this.getValueDelimiter();
	}

	public boolean isEmpty() {
		// True only when all seven roles are unset; the value delimiter is read raw here, without
		// the field fallback.
		return this.recordDelimiter == 0 && this.fieldDelimiter == 0 && this.quoteChar == 0 && this.escapeChar == 0 && this.suffixChar == 0 && this.releaseChar == 0 && this.valueDelimiter == 0;
	}

	public boolean isSeparatorOrQuote(char c) {
		return this.isQuoteChar(c) || this.isDelimiter(c);
	}

	public boolean isAnyDelimiter(char c) {
		return this.isEscapeChar(c) || this.isSeparatorOrQuote(c);
	}

	// Without an explicit record delimiter, CR and LF end a record.
	public boolean isRecordDelimiter(char c) {
		return c == this.getRecordDelimiter() || this.getRecordDelimiter() == 0 && (c == '\r' || c == '\n');
	}

	public boolean isReleaseChar(char c) {
		return c == this.getReleaseChar();
	}

	public boolean isQuoteChar(char c) {
		return c == this.getQuoteChar();
	}

	public boolean isEscapeChar(char c) {
		return c == this.getEscapeChar();
	}

	public boolean isSpecialChar(char c) {
		// Unlike isDelimiter, this includes the release, quote and escape characters, but it
		// treats CR and LF as ordinary characters. Unset roles hold 0, so a NUL character counts
		// as special whenever any role is unset.
		return c == this.getRecordDelimiter() || c == this.getFieldDelimiter() || c == this.getSuffixChar() || c == this.getReleaseChar() || c == this.getQuoteChar() || c == this.getEscapeChar() || c == this.getValueDelimiter();
	}

	public void appendEscaped(String str, StringBuilder sb) {
		if (str == null) {
			return;
		}

		int l = str.length();

		for (int i = 0; i < l; i++) {
			char c = str.charAt(i);

			// With release '?' and field '+', "a+b" becomes "a?+b". The release character is
			// itself special, so it is doubled.
			if (this.isSpecialChar(c)) {
				if (this.getReleaseChar() != 0) {
					sb.append(this.getReleaseChar());
				} else {
					String msg = "A delimiter is present in the document (" + c + "), but no release character has been set, or this standard does not support it. If the standard allows for a release character, define it, or remove the delimiter (" + c + ") from the values to translate this document.";
					// The first special character found without a release character aborts the
					// call, and sb keeps whatever was appended before it.
					throw new DecodeException(1099, msg);
				}
			}

			sb.append(c);
		}
	}

	public void copyFrom(Delimiters item) {
		// Base settings are copied first. The char fields are then read directly rather than
		// through the getters, so an unset value delimiter stays unset instead of taking the field
		// delimiter.
		super.copyFrom(item);
		this.recordDelimiter = item.recordDelimiter;
		this.fieldDelimiter = item.fieldDelimiter;
		this.quoteChar = item.quoteChar;
		this.escapeChar = item.escapeChar;
		this.suffixChar = item.suffixChar;
		this.releaseChar = item.releaseChar;
		this.valueDelimiter = item.valueDelimiter;
	}
}
