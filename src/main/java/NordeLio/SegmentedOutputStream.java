/*
 * Spreads a written byte stream across an ordered queue of segments, each with a length taken from
 * segmentSource. Every byte goes to the block opened for the current segment, to writeBlock and to
 * an in-memory buffer. When a segment fills, its buffer is stored with putBlock and writing moves
 * to the next segment, skipping zero-length ones. Bytes arriving after the last segment are
 * dropped, and position is only a stored value that writes never change.
 */
package NordeLio;

import java.io.IOException;
import java.io.OutputStream;

class SegmentedOutputStream extends OutputStream implements SegmentedOutput {

	private BlockStore blockStore = null;
	private ParserState segmentLayout = null;
	private SegmentSource segmentSource = null;
	private SegmentBuffer buffer = new SegmentBuffer();

	private long position = 0;

	private int segmentIndex = 0;
	private long segmentOffset = 0;
	private long bytesWritten = 0;

	private boolean inSegment = false;
	private long segmentLength = 0;
	private OutputStream currentStream = null;


	public SegmentedOutputStream(ParserState segmentLayout, SegmentSource segmentSource, BlockStore blocks) {
		this.blockStore = blocks;
		this.segmentLayout = segmentLayout;
		this.segmentSource = segmentSource;
	}

	@Override
	public long getPosition() {
		return position;
	}

	@Override
	public void setPosition(long position) {
		this.position = position;
	}

	@Override
	public void write(int b) throws IOException {

		if (!inSegment) {
			skipEmptySegments();
			startSegment();
		}
		// Past the last segment, startSegment leaves inSegment false, so the byte is dropped.
		if (!inSegment) {
			return;
		}

		if (currentStream != null) {
			currentStream.write(b);
		}
		if (inSegment) {
			blockStore.writeBlock(segmentLayout.queue.intAt(segmentIndex), new byte[] {(byte) b}, 0, 1);
		}

		buffer.write(b);
		segmentOffset++;
		bytesWritten++;

		if (segmentOffset == segmentLength) {
			finishSegment();
			skipEmptySegments();
		}

	}

	@Override
	public void write(byte[] bytes, int offset, int len) {

		int idx = offset;
		int avail = len;
		int keyRef;
		long count, segmentRemaining;

		while (avail !=0) {

			// Once every segment is full, the remaining bytes are discarded without an error.
			if (segmentIndex >= segmentLayout.queue.size()) {
				break;
			}

			if (!inSegment) {
				skipEmptySegments();
				startSegment();
				continue;
			}

			segmentRemaining = segmentLength - segmentOffset;
			// Example: with segmentLength 10, segmentOffset 7 and avail 5, count is 3 and finishes
			// the segment; the next pass writes the remaining 2 bytes to the following segment.
			count = avail < segmentRemaining ? avail : segmentRemaining;

			if (currentStream != null) {
				try {
					currentStream.write(bytes, idx, (int) count);
				} catch (IOException ex) {
					// This override declares no IOException, so the stream's failure is wrapped as
					// a DecodeException.
					throw new DecodeException(ex);
				}
			}

			buffer.write(bytes, idx, (int) count);

			keyRef = segmentLayout.queue.intAt(segmentIndex);
			blockStore.writeBlock(keyRef, bytes, idx, (int) count);

			idx += count;
			segmentOffset += count;
			bytesWritten += count;

			segmentRemaining -= count;
			avail -= count;

			if (segmentRemaining == 0) {
				finishSegment();
				skipEmptySegments();
			}
		}
	}

	private void startSegment() {

		segmentOffset = 0;
		buffer.reset();

		if (segmentIndex >= segmentLayout.queue.size()) {
			return;
		}

		int keyRef = segmentLayout.queue.intAt(segmentIndex);
		SegmentInfo segmentInfo = segmentSource.getSegment(keyRef);

		segmentLength = segmentInfo.length;
		currentStream = blockStore.openBlock(keyRef, segmentInfo.storeKey);

		inSegment = true;
	}

	private void finishSegment() {

		int keyRef = segmentLayout.queue.intAt(segmentIndex);

		blockStore.putBlock(keyRef, buffer.toBytes());

		currentStream = null;
		segmentIndex++;
		segmentOffset = 0;
		segmentLength = 0;
		inSegment = false;
	}

	/**
	 * A zero-length segment is still opened and stored through putBlock, with an empty buffer,
	 * before it is passed over.
	 */
	private void skipEmptySegments() {

		while (segmentIndex < segmentLayout.queue.size()) {
			int keyRef = segmentLayout.queue.intAt(segmentIndex);
			if (segmentSource.getSegment(keyRef).length == 0) {
				startSegment();
				finishSegment();
			} else {
				break;
			}
		}
	}

	@Override
	public void close() throws DecodeException {
		try {
			// A block still being written is closed, and stored below as it stands.
			if (currentStream != null) {
				currentStream.close();
			}
			super.close();
		} catch (IOException ioEx) {
			throw new DecodeException(ioEx);
		}
		// A partly filled segment is stored with the bytes it has; the fields are then reset so
		// the next write starts again at segment 0, while bytesWritten is kept.
		if (inSegment) {
			finishSegment();
		}
		
		currentStream = null;
		segmentIndex = 0;
		segmentOffset = 0;
		segmentLength = 0;
		inSegment = false;
	}

	@Override
	public void flush() {
		return;
	}

	@Override
	public OutputStream asStream() {
		return this;
	}

	@Override
	public long getBytesWritten() {
		return bytesWritten;
	}

}
