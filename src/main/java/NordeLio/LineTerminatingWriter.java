package NordeLio;

/**
 * Splits text into fixed-width records with no quoting; the record width comes from the select's
 * column count.
 */
public class LineTerminatingWriter extends TextRecordWriter
{
  private int maxCount;
  private int expectedCount;
  private MultiTableSelect select;

  public LineTerminatingWriter(MultiTableSelect paramMultiTableSelect)
  {
    this.select = paramMultiTableSelect;
    this.maxCount = this.select.getColumnCount();
    this.expectedCount = -1;
  }

  @Override
  public void setTransform(Transform paramTransform)
  {
    super.setTransform(paramTransform);
    if (paramTransform != null)
      this.expectedCount = paramTransform.getLength();
  }

  @Override
  public void finish()
    throws DecodeException
  {
    // A single record with pending text gets a newline, so that it is closed before the base class
    // finishes.
    if ((getRecordCount() == 1) && 
      (getCount() > 0)) {
      writeChar('\n');
    }

    super.finish();
  }

  @Override
  protected boolean isDelimiter(char paramChar)
  {
    // While the transform gives a length, a field ends at that count instead of at a delimiter
    // character.
    if (this.expectedCount > 0) {
      return getCount() == this.expectedCount;
    }
    return super.isDelimiter(paramChar);
  }

  @Override
  protected boolean isQuoteChar(char paramChar)
  {
    return false;
  }

  @Override
  protected void appendChar(MessageBuffer paramMessageBuffer, char paramChar)
  {
    super.appendChar(paramMessageBuffer, paramChar);
    // A record closes on its own once it reaches the column count, even with no line break.
    if (getCount() == this.maxCount)
      endRecord(paramMessageBuffer, false);
  }

  @Override
  protected void endRecord(MessageBuffer paramMessageBuffer, boolean paramBoolean)
  {
    // The transform length covers only one record, so it is reset before the next one starts.
    this.expectedCount = -1;
    super.endRecord(paramMessageBuffer, paramBoolean);
  }

  @Override
  protected void writeChar(char paramChar)
  {
    super.writeChar(paramChar);
    // After two characters the text so far names the select, which then becomes the target, once
    // only.
    if ((this.select != null) && 
      (getTarget() == null) && 
      (getCount() == 2)) {
      this.select.setName(getText());
      setTarget(this.select);
    }
  }
}
