/*
 * Channel that queues outgoing bytes from write and incoming bytes from receive in two buffers,
 * and drains both in pump, which runs on every progress event. Output goes to send and input to
 * the subclass's deliver. The handled prefix is then removed, while bytes appended meanwhile stay
 * queued. maxBufferSize drives back-pressure: receiving pauses when input grows past it, and
 * onDeliveryChanged tells the subclass whether output is still below it.
 */
package NordeLio;

abstract class DualBufferStream extends Channel
{
    private CipherParam inputBuffer = new CipherParam();

    private CipherParam outputBuffer = new CipherParam();

    /**
     * 16 MiB, the back-pressure limit for both buffers.
     */
    private int maxBufferSize = 16777216;

    private int defaultTimeout = 60;

    /**
     * Keeps flushOutput from starting again while a send it began is still running.
     */
    private boolean processing = false;

    private boolean deliveryEnabled = true;

    private boolean readingEnabled = true;

    private int enabled = 0;

    public DualBufferStream(Object owner, Object settings)
    {
        super(owner, settings);
    }

    public void setEnabled(boolean enabled)
    {
        if (enabled)
            this.enabled = 1;
        else
            this.enabled = 0;
    }

    public boolean isEnabled()
    {
        return this.enabled == 1;
    }

    public void setMaxBufferSize(int size)
    {
        this.maxBufferSize = size;
    }

    @Override
    public int getTimeout()
    {
        return this.defaultTimeout;
    }

    @Override
    public void setTimeout(int seconds)
    {
        this.defaultTimeout = seconds;
    }

    public void setReadingEnabled(boolean enabled)
    {
        synchronized (this.lock) {
            this.readingEnabled = enabled;
        }
    }

    public void setDeliveryEnabled(boolean enabled)
    {
        this.deliveryEnabled = enabled;
    }

    private void appendToOutput(byte[] data)
    {
        synchronized (this.outputBuffer) {
            this.outputBuffer.append(data);
        }
    }

    private void appendToInput(byte[] data)
    {
        synchronized (this.inputBuffer) {
            this.inputBuffer.append(data);
        }
    }

    protected void flushOutput()
    {
        if (this.processing) {
            return;
        }
        if ((!isOpen()) || (!this.deliveryEnabled)) {
            return;
        }

        this.processing = true;
        byte[] snapshot;
        // Copying under the lock lets write keep appending during send; those bytes sit after the
        // snapshot and survive the removal below.
        synchronized (this.outputBuffer) {
            snapshot = this.outputBuffer.toByteArray();
        }
        int sent = snapshot.length;
        try {
            if ((snapshot != null) && (snapshot.length > 0)) {
                send(snapshot);
            }
        } catch (DecodeException e) {
            // Only code 135 is absorbed: delivery stays off until setDeliveryEnabled(true), and
            // the removed count is taken from getBytesSent instead of the snapshot length.
            if (e.getCode() != 135) {
                throw e;
            }
            this.deliveryEnabled = false;
            sent = getBytesSent();
        }
        finally {
            this.processing = false;
        }
        synchronized (this.outputBuffer) {
            // Drops only the sent prefix: with 100 queued and a sent count of 40, the first 40 go
            // and 60 remain.
            if (sent == this.outputBuffer.size())
                this.outputBuffer.clear();
            else
                this.outputBuffer.remove(0, sent);
        }
        onDeliveryChanged(this.outputBuffer.size() < this.maxBufferSize);
    }

    protected void flushInput()
    {
        if (!this.readingEnabled)
            return;
        byte[] snapshot = null;
        int length = -1;
        try {
            synchronized (this.inputBuffer) {
                snapshot = this.inputBuffer.toByteArray();
                length = snapshot.length;
            }

            if ((snapshot != null) && (snapshot.length > 0))
                deliver(snapshot);
        }
        catch (DecodeException e) {
            if (e.getCode() != 135)
                throw e;
            // As with output, code 135 stops further reading until setReadingEnabled(true); other
            // codes propagate.
            this.readingEnabled = false;
        }

        synchronized (this.inputBuffer) {
            this.inputBuffer.remove(0, length);
        }

        // Receiving resumes only when input is below the cap, the channel is open and it is not
        // already receiving. receive pauses it only once input exceeds the cap.
        if ((this.inputBuffer.size() >= this.maxBufferSize) || 
                (!isOpen()) || 
                (isReceiving()))
            return;
        setReceiving(true);
    }

    public void pump()
    {
        // The fuller buffer is drained first.
        if (this.outputBuffer.size() > this.inputBuffer.size()) {
            flushOutput();
            flushInput();
        } else {
            flushInput();
            flushOutput();
        }
    }

    public void write(byte[] data)
    {
        // Writes made while the channel is neither open nor connecting are dropped without notice.
        if ((!isOpen()) && (!isConnecting())) {
            return;
        }
        appendToOutput(data);
        onDeliveryChanged(this.outputBuffer.size() < this.maxBufferSize);
    }

    public boolean isOutputEmpty()
    {
        return this.outputBuffer.size() == 0;
    }

    public boolean isInputEmpty()
    {
        return this.inputBuffer.size() == 0;
    }

    @Override
    public void receive(byte[] data, boolean last)
    {
        appendToInput(data);
        if ((this.inputBuffer.size() > this.maxBufferSize) && (isOpen()) && (isReceiving())) {
            setReceiving(false);
        }
        super.receive(data, last);
    }

    @Override
    public void closeStream()
    {
        setDeliveryEnabled(true);
        super.closeStream();
    }

    protected abstract void onDeliveryChanged(boolean canWrite);

    protected abstract void deliver(byte[] data);

    @Override
    void onProgress(int count)
            throws DecodeException
    {
        super.onProgress(count);
        pump();
    }
}
