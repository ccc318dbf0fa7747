package NordeLio;

abstract class DualBufferStream extends Channel
{
    private CipherParam inputBuffer = new CipherParam();

    private CipherParam outputBuffer = new CipherParam();

    /**
     * A buffer that reaches this many bytes (16 MiB) signals backpressure through
     * onDeliveryChanged.
     */
    private int maxBufferSize = 16777216;

    private int defaultTimeout = 60;

    private boolean processing = false;

    private boolean deliveryEnabled = true;

    private boolean readingEnabled = true;

    private int enabled = 0;

    public DualBufferStream(Object paramObject1, Object paramObject2)
    {
        super(paramObject1, paramObject2);
    }

    public void setEnabled(boolean paramBoolean)
    {
        if (paramBoolean)
            this.enabled = 1;
        else
            this.enabled = 0;
    }

    public boolean isEnabled()
    {
        return this.enabled == 1;
    }

    public void setMaxBufferSize(int paramInt)
    {
        this.maxBufferSize = paramInt;
    }

    @Override
    public int getTimeout()
    {
        return this.defaultTimeout;
    }

    @Override
    public void setTimeout(int paramInt)
    {
        this.defaultTimeout = paramInt;
    }

    public void setReadingEnabled(boolean paramBoolean)
    {
        synchronized (this.lock) {
            this.readingEnabled = paramBoolean;
        }
    }

    public void setDeliveryEnabled(boolean paramBoolean)
    {
        this.deliveryEnabled = paramBoolean;
    }

    private void appendToOutput(byte[] paramArrayOfByte)
    {
        synchronized (this.outputBuffer) {
            this.outputBuffer.append(paramArrayOfByte);
        }
    }

    private void appendToInput(byte[] paramArrayOfByte)
    {
        synchronized (this.inputBuffer) {
            this.inputBuffer.append(paramArrayOfByte);
        }
    }

    protected void flushOutput()
    {
        // Guards against re-entry when send triggers more progress callbacks.
        if (this.processing) {
            return;
        }
        if ((!isOpen()) || (!this.deliveryEnabled)) {
            return;
        }

        this.processing = true;
        Object localObject1 = null;
        byte[] arrayOfByte;
        synchronized (this.outputBuffer) {
            arrayOfByte = this.outputBuffer.toByteArray();
        }
        int i = arrayOfByte.length;
        try {
            if ((arrayOfByte != null) && (arrayOfByte.length > 0)) {
                send(arrayOfByte);
            }
        } catch (DecodeException localDecodeException) {
            // Code 135 stops delivery, and only the bytes actually sent are removed; any other
            // error is rethrown.
            if (localDecodeException.getCode() != 135) {
                throw localDecodeException;
            }
            this.deliveryEnabled = false;
            i = getBytesSent();
        }
        finally {
            this.processing = false;
        }
        synchronized (this.outputBuffer) {
            // Removes only the bytes taken in the snapshot, so data appended meanwhile is kept.
            if (i == this.outputBuffer.size())
                this.outputBuffer.clear();
            else
                this.outputBuffer.remove(0, i);
        }
        boolean bool = this.outputBuffer.size() < this.maxBufferSize;
        onDeliveryChanged(bool);
    }

    protected void flushInput()
    {
        if (!this.readingEnabled)
            return;
        Object localObject1 = null;
        int i = -1;
        try {
            synchronized (this.inputBuffer) {
                localObject1 = this.inputBuffer.toByteArray();
                i = ((byte[])localObject1).length;
            }

            if ((localObject1 != null) && (((byte[])localObject1).length > 0))
                deliver((byte[])localObject1);
        }
        catch (DecodeException localDecodeException) {
            // Code 135 pauses reading; the snapshot is still removed from the buffer below.
            if (localDecodeException.getCode() != 135)
                throw localDecodeException;
            this.readingEnabled = false;
        }

        synchronized (this.inputBuffer) {
            this.inputBuffer.remove(0, i);
        }

        // Receiving resumes only once the buffer is back under the limit and the channel is open.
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

    public void write(byte[] paramArrayOfByte)
    {
        if ((!isOpen()) && (!isConnecting())) {
            return;
        }
        appendToOutput(paramArrayOfByte);
        boolean bool = this.outputBuffer.size() < this.maxBufferSize;
        onDeliveryChanged(bool);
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
    public void receive(byte[] paramArrayOfByte, boolean paramBoolean)
    {
        appendToInput(paramArrayOfByte);
        // Receiving pauses once input goes over the limit; the bytes are still stored.
        if ((this.inputBuffer.size() > this.maxBufferSize) && (isOpen()) && (isReceiving())) {
            setReceiving(false);
        }
        super.receive(paramArrayOfByte, paramBoolean);
    }

    @Override
    public void closeStream()
    {
        // Delivery is re-enabled first, so a close can still flush pending output.
        setDeliveryEnabled(true);
        super.closeStream();
    }

    protected abstract void onDeliveryChanged(boolean paramBoolean);

    protected abstract void deliver(byte[] paramArrayOfByte);

    @Override
    void onProgress(int paramInt)
            throws DecodeException
    {
        super.onProgress(paramInt);
        pump();
    }
}
