/*
 * Text record writer that splits records by count instead of quoting. A record ends once getCount
 * reaches the select's column count or, while a transform length is set, that length. When the
 * count reaches two with no target yet, the text so far becomes the select's name and the select
 * becomes the target.
 */
package NordeLio;

public class LineTerminatingWriter extends TextRecordWriter
{
  private int maxCount;
  private int expectedCount;
  private MultiTableSelect select;

  public LineTerminatingWriter(MultiTableSelect select)
  {
    this.select = select;
    this.maxCount = this.select.getColumnCount();
    this.expectedCount = -1;
  }

  @Override
  public void setTransform(Transform transform)
  {
    super.setTransform(transform);
    if (transform != null)
      this.expectedCount = transform.getLength();
  }

  @Override
  public void finish()
    throws DecodeException
  {
    if ((getRecordCount() == 1) && 
      (getCount() > 0)) {
      // A lone record with pending content gets a closing newline before the base finishes.
      writeChar('\n');
    }

    super.finish();
  }

  @Override
  protected boolean isDelimiter(char c)
  {
    if (this.expectedCount > 0) {
      return getCount() == this.expectedCount;
    }
    return super.isDelimiter(c);
  }

  @Override
  protected boolean isQuoteChar(char c)
  {
    return false;
  }

  @Override
  protected void appendChar(MessageBuffer out, char c)
  {
    super.appendChar(out, c);
    if (getCount() == this.maxCount)
      endRecord(out, false);
  }

  @Override
  protected void endRecord(MessageBuffer out, boolean atDelimiter)
  {
    // Clearing the transform length here means it governs only the record in progress.
    this.expectedCount = -1;
    super.endRecord(out, atDelimiter);
  }

  @Override
  protected void writeChar(char c)
  {
    super.writeChar(c);
    if ((this.select != null) && 
      (getTarget() == null) && 
      (getCount() == 2)) {
      this.select.setName(getText());
      setTarget(this.select);
    }
  }
}
