/*
 * Turns a small pattern into lists of included and excluded character ranges plus optional length
 * limits, then uses them to clean input strings. The constructor fills the range lists and
 * maxLength once; isAllowed reads the lists for each character that filter checks. filter keeps
 * allowed characters, puts '_' in place of the others or drops them, and stops at the maximum
 * length.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.List;

class CharPattern
{
  private int minLength = -1;
  private int maxLength = -1;

  private List<CharRange> includeRanges;
  private List<CharRange> excludeRanges;

  // parses character classes like [a-z] or [^0-9] and a length like {min,max}
  public CharPattern(String pattern)
    throws Exception
  {
    for (int i = 0; i < pattern.length(); i++)
    {
      int c = pattern.charAt(i);
      if (91 == c)
      {
        i++;
        // A '[' as the last pattern character makes this charAt throw
        // StringIndexOutOfBoundsException.
        c = pattern.charAt(i);
        boolean not = false;
        CharRange editRange = null;
        // A '^' right after '[' sends every range of this class to the exclude list.
        if (94 == c)
        {
          not = true;
          i++;
        }
        boolean dash = false;
        // An unclosed class runs to the end of the pattern.
        for (; i < pattern.length(); i++)
        {
          c = pattern.charAt(i);
          if (93 == c) {
            break;
          }
          // A '-' closes the last open single character into a range, so "a-z" covers a through z;
          // a dash with no open character before it is taken as itself.
          if (45 == c && editRange != null)
            dash = true;
          else
          {
            if (dash)
            {
              if (editRange != null)
              {
                // For "a-z": 'a' opens a range with first 'a', '-' sets dash, and 'z' sets last to
                // 'z' and closes the range.
                editRange.last = ((char)c);
                editRange = null;
              }
            }
            else
            {
              // Any other character opens a single-character range whose last stays 0, so it
              // matches that character only.
              editRange = newRange(not);
              editRange.first = ((char)c);
            }

            dash = false;
          }
        }
      } else { if (123 != c)
          continue;
        // With no closing '}' after the '{', indexOf returns -1 and the length spec is skipped.
        int end = pattern.indexOf(125, i + 1);
        if (end <= i) {
          continue;
        }
        String[] parts = Strings.split(pattern.substring(i + 1, end), false, ',');
        if (parts.length == 1)
        {
          if (Strings.isEmpty(parts[0]))
          {
            continue;
          }

          // "{5}" sets both limits to 5; -1 is the fallback passed to Strings.toInt.
          this.minLength = Strings.toInt(parts[0], -1);
          this.maxLength = this.minLength;

          continue; }
        if (parts.length != 2) {
          continue;
        }
        // "{2,}" sets only the minimum and "{,8}" only the maximum; three or more parts are
        // ignored.
        if (!Strings.isEmpty(parts[0]))
          this.minLength = Strings.toInt(parts[0], -1);
        if (Strings.isEmpty(parts[1]))
          continue;
        this.maxLength = Strings.toInt(parts[1], -1);
      }
    }
  }

  public String filter(String value)
  {
    StringBuilder result = new StringBuilder();

    // disallowed characters become '_' when '_' itself is allowed, else they are dropped
    int charOnInvalid = 0;
    if (isAllowed('_'))
    {
      charOnInvalid = 95;
    }
    int len = value.length();

    for (int i = 0; i < len; i++)
    {
      char c = value.charAt(i);
      if (isAllowed(c))
      {
        result.append(c);
      }
      else if (0 != charOnInvalid)
      {
        result.append((char)charOnInvalid);
      }

      // Substituted characters count toward the limit, so a maximum of 3 on "a#bcd" with '_'
      // allowed gives "a_b".
      if (this.maxLength >= 0 && result.length() >= this.maxLength)
      {
        break;
      }
    }
    return result.toString();
  }

  private boolean isAllowed(char c)
  {
    // With no include ranges every character that is not excluded is allowed; once include ranges
    // exist, only characters matching one of them pass.
    boolean allowed = this.includeRanges == null;
    if (this.excludeRanges != null)
    {
      // Exclusions are checked first and win over any include range.
      for (CharRange range : this.excludeRanges)
      {
        if (range.matches(c))
        {
          return false;
        }
      }
    }
    if (this.includeRanges != null)
    {
      for (CharRange range : this.includeRanges)
      {
        if (range.matches(c))
        {
          return true;
        }
      }
    }
    return allowed;
  }

  /**
   * The target list is created on first use, so a null list means no class of that kind appeared.
   */
  private CharRange newRange(boolean not)
  {
    CharRange range = new CharRange();
    if (not)
    {
      if (this.excludeRanges == null)
      {
        this.excludeRanges = new ArrayList<>();
      }
      this.excludeRanges.add(range);
    }
    else
    {
      if (this.includeRanges == null)
      {
        this.includeRanges = new ArrayList<>();
      }
      this.includeRanges.add(range);
    }
    return range;
  }

  class CharRange
  {
    public char first = '\000';
    public char last = '\000';

    public CharRange()
    {
    }

    public boolean matches(char ch)
    {
      if (this.last == 0)
      {
        return ch == this.first;
      }
      return (ch >= this.first) && (ch <= this.last);
    }
  }
}
