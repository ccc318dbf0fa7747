/*
 * Capitalizes the first letter at the start of the string and after each space, period, double
 * quote, CR or LF; every other character keeps its case. Empty or null-like input, as
 * Strings.isEmpty judges it, returns an empty string.
 */
package NordeLio;

public class ProperCaseFunction extends FormulaFunction implements ValueResolver2 {

  @Override
  public String evaluate(String str, String[] args)
      throws ContextException {

    if (Strings.isEmpty(str)) {
      return "";
    }

    StringBuffer buffer = new StringBuffer();

    char[] datas = str.toCharArray();

    boolean canCap = true;

    for (int i = 0; i < datas.length; i++) {

      char ch = datas[i];

      // A non-letter does not use up the flag, so the next letter is still capitalized: "3rd"
      // becomes "3Rd" and "hello.world" becomes "Hello.World".
      if (canCap && Character.isLetter(ch)) {
        buffer.append(Character.toUpperCase(ch));
        canCap = false;
      } else {
        buffer.append(ch);
      }

      if (ch == ' ' ||
          ch == '.' ||
          ch == '\"'||
          ch == '\r'||
          ch == '\n') {
        canCap = true;
      }

    }

    return buffer.toString();
  }

}
