/*
 * Streams a BER-encoded ContentInfo that wraps CompressedData and produces it on demand, so the
 * output never needs to be held in memory at once. The constructor encodes the wrapper with
 * placeholder content and splits it into header and trailer bytes. fillBuffer is a state machine
 * that the read methods drive: header, then the optional leading text, then zlib blocks of the
 * source, then trailer, then end of stream. Each compressed block goes out as its own OCTET
 * STRING. The buffer, position, limit and state fields are shared by every read method.
 */
package NordeLio;

import java.io.IOException;
import java.io.InputStream;

public class CompressedInputStream extends InputStream
{
  private InputStream source = null;
  private byte[] buffer = new byte[0];
  /**
   * A limit of -1 marks end of stream; 0 means the last fill produced nothing and another fill is
   * needed.
   */
  private int limit;
  private int position = 0;
  private byte[] header = null;
  private byte[] trailer = null;
  /**
   * Stages: 0 header, 1 leading text, 2 source data, 3 trailer, 4 end logging, 5 finished.
   */
  private int state = 0;
  private String leadingText = "";
  private ZlibCompressor compressor = null;
  private LogSink logger = null;

  CompressedInputStream(InputStream source, String leadingText, LogSink logger)
  {
    this.source = source;
    this.leadingText = leadingText;
    this.logger = logger;
    CompressedData compressedData = new CompressedData();
    compressedData.compressionAlgorithm.algorithm.oid = "1.2.840.113549.1.9.16.3.8";
    compressedData.compressionAlgorithm.parameters.setPresent(false);
    compressedData.encapsulatedContent.content.inner = new ContentPlaceholder();
    compressedData.encapsulatedContent.contentType.oid = "1.2.840.113549.1.7.1";
    ContentInfo contentInfo = new ContentInfo();
    contentInfo.content.inner = compressedData;
    contentInfo.contentType.oid = "1.2.840.113549.1.9.16.1.9";
    // the encoded wrapper is split at its content; the compressed blocks are streamed in between
    EncodedData encoded = contentInfo.encode();
    header = Bytes.slice(encoded.bytes, 0, encoded.contentOffset);
    trailer = Bytes.slice(encoded.bytes, encoded.contentOffset, encoded.bytes.length - encoded.contentOffset);
    compressor = new ZlibCompressor();
  }

  @Override
  public int read()
    throws IOException
  {
    // A fill can yield zero bytes when the compressor holds its output back, so the loop keeps
    // refilling until bytes arrive or the end is reached.
    while (position >= limit) // buffer used up
    {
      fillBuffer();
      if (limit < 0)
      {
        return -1;
      }
    }
    return buffer[position++] & 0xFF;
  }

  @Override
  public int read(byte[] b)
    throws IOException
  {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte[] b, int offset, int len)
    throws IOException
  {
    int totalLength = 0;
    while (totalLength < len)
    {
      if (position >= limit)
      {
        fillBuffer();
      }
      if (limit < 0)
      {
        break;
      }
      // After an empty fill, limit - position is 0, so nothing is copied and the loop refills.
      int batchSize = Math.min(len - totalLength, limit - position);
      System.arraycopy(buffer, position, b, offset + totalLength, batchSize);
      totalLength += batchSize;
      position += batchSize;
    }
    // -1 is returned only if no bytes were copied; a partial read at the end returns its count,
    // and the next call returns -1.
    if (totalLength == 0 && len > 0 && limit < 0)
    {
      return -1;
    }
    return totalLength;
  }

  @Override
  public int available()
    throws IOException
  {
    // Adds the unread buffered output to the raw source's available count, which is uncompressed
    // input; a negative sum is reported as 0.
    int count = limit - position + source.available();
    return count > 0 ? count : 0;
  }

  @Override
  public void close()
    throws IOException
  {
    // Only the source is closed; the buffers and compressor are left as they are.
    source.close();
  }

  private void fillBuffer()
    throws IOException
  {
    // Resetting position and limit first means a stage that makes no output leaves an empty
    // buffer, and the caller then refills.
    position = 0;
    limit = 0;
    switch (state)
    {
      case 0: // generating header record
        buffer = Bytes.copy(header);
        limit = buffer.length;
        // The leading-text step runs only when the leading text is non-empty.
        state = leadingText.length() > 0 ? 1 : 2;
      break;
      case 1: // compressing the leading text
        state = 2; // transfer to compression immediately
        // The leading text goes through the same compressor ahead of the source bytes, so it comes
        // first in the compressed content.
        byte[] compressed = compressor.compress(Bytes.fromString(this.leadingText));
        if (compressed.length > 0)
        {
          // Six spare bytes cover the largest header writeLength can emit: one tag byte, one
          // length-of-length byte and four length bytes.
          buffer = new byte[compressed.length + 6];
          int r = writeLength(buffer, compressed.length);
          System.arraycopy(compressed, 0, buffer, r, compressed.length);
          limit = compressed.length + r;
        }
      break;
      case 2: // compressing
      {
        byte[] block;
        // Reads at most 64 KiB of source per fill; a read of 0 or -1 is treated as end of input.
        byte[] input = new byte[65536];
        int inputLength = source.read(input);
        if (inputLength > 0)
        {
          block = compressor.compressRange(input, 0, inputLength);
        }
        else // end of input source
        {
          // finish flushes whatever the compressor still holds; the trailer follows on the next
          // fill.
          block = compressor.finish();
          state = 3;
        }
        if (block.length > 0)
        {
          buffer = new byte[block.length + 6];
          int r = writeLength(buffer, block.length);
          System.arraycopy(block, 0, buffer, r, block.length);
          limit = block.length + r;
        }
      }
      break;
      case 3: // filling trailer record
        buffer = Bytes.copy(trailer);
        limit = buffer.length;
        state = 4;
      break;
      case 4: // finishing
        buffer = new byte[0];
        // Setting limit to -1 makes reads return -1, and the completion message is logged once
        // because state moves to 5.
        limit = -1;
        logProgress(logger, 1, "Compression complete", "INFO");
        state = 5;
      break;
      case 5: // finished
        limit = -1;
      break;
    }
  }

  /**
   * Writes an OCTET STRING tag and definite length and returns the header size. For example, 100
   * gives 04 64 (2 bytes); 300 (0x12C) gives size 2 and 04 82 01 2C (4 bytes).
   */
  private static int writeLength(byte[] target, int length)
  {
    int offset = 0;
    target[offset++] = 4; // OCTET STRING tag
    if (length < 128)
    {
      target[offset++] = (byte)length;
    }
    else
    {
      int size = 0;
      // size ends as the count of bytes needed to hold length: the highest i where length shifted
      // right by 8*i is still nonzero, plus one.
      for (int i = 0; i < 4; i++)
      {
        if (length >>> (8 * i) != 0)
        {
          size = i + 1;
        }
      }
      target[offset++] = (byte)(size | 0x80);
      // Length bytes are written most significant first.
      for (int i = size; i > 0; i--)
      {
        target[offset++] = (byte)(length >>> ((8 * i) - 8) & 0xFF);
      }
    }
    return offset;
  }

  private static void logProgress(
      LogSink logger, int verbosityLevel, String text, String level)
  {
    // Logs only if a logger is set, its level reaches verbosityLevel and it is enabled.
    if (logger != null && logger.getLevel() >= verbosityLevel && logger.isEnabled())
    {
      logger.log(verbosityLevel, text, level);
    }
  }

}
