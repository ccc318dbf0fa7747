package NordeLio;

abstract class HmacDigest extends KeyedHashAlgorithm
{
    private String algorithm;
    /** The Inner Digest Algorithm */
    private DigestEngine innerDigest = null;
    /** The Outer Digest Algorithm */
    private DigestEngine outerDigest = null;
    /** We consider the first 2 Digests to have started once data are added */
    private boolean started = false;
    /** The ipad XOR key value  : K ^ ipad as per RFC */
    private byte[] ipad;
    /** The opad XOR key value  : K ^ opad as per RFC */
    private byte[] opad;
    /** The buffer holding data till they are processed into the digest */
    private byte[] buffer = null;
    /** The current size of the buffer */
    private int bufferLength = 0;
    /** The block size of the current algorithm */
    private int blockSize = 64;

    /**
     * Order matters: the block size sizes the pads, the digests are needed to hash long keys, and
     * only then can the key be set.
     */
    protected HmacDigest(String algorithm, byte[] key)  throws CryptoException
    {
        /* Set block size for this algorithm */
        setBlockSize(algorithm);
        /* Initialize digesters */
        initDigests(algorithm);
        /* set keys to the digesters */
        setKey(key);
    }

    public void setBlockSize(String algorithm) throws CryptoException
    {
        // SHA-384 and SHA-512 use 128-byte blocks; every other supported algorithm uses 64-byte
        // blocks.
        if (AlgorithmNames.sameName(algorithm, "SHA1")){
            this.blockSize = 64;
        }
        else if (AlgorithmNames.sameName(algorithm, "SHA224")){
            this.blockSize = 64;
        }
        else if (AlgorithmNames.sameName(algorithm, "SHA256")){
            this.blockSize = 64;
        }
        else if(AlgorithmNames.sameName(algorithm, "SHA384")){
            this.blockSize = 128;
        }
        else if(AlgorithmNames.sameName(algorithm, "SHA512")){
            this.blockSize = 128;
        }
        else if (AlgorithmNames.sameName(algorithm, "MD5")){
            this.blockSize = 64;
        }
        else if (AlgorithmNames.sameName(algorithm, "RIPEMD160")){
            this.blockSize = 64;
        }
        else
        throw new CryptoException("Keyed hash algorithm " + algorithm + " is not supported.");
        // The pads are reallocated on every call, so setKey must follow to fill them.
        this.ipad = new byte[blockSize];
        this.opad = new byte[blockSize];

    }

    /**
     * Initializes the Inner and Outer Digest for the selected algorithm
     * @param algorithm name of the algorithm required
     * @throws CryptoException if the initialization fails
     */
    public void initDigests(String algorithm) throws CryptoException
    {
        this.algorithm = algorithm;
        innerDigest = createDigest(algorithm);
        outerDigest = createDigest(algorithm);
        started = false;
        // The output size comes from the digest, so 256 bits gives a 32-byte hash value.
        hashSizeBits = Digests.getHashSize(outerDigest);
        hashValue = new byte[hashSizeBits/8];
    }

    /**
     * returns an uninitialized digest for the given algorithm
     * @param algorithm name of the digest algorithm
     * @return the  uninitialized digest
     * @throws CryptoException if algorithm not found
     */
    protected DigestEngine createDigest(String algorithm) throws CryptoException
    {
        return Digests.create(algorithm);
    }

    /**
     * Resets the key or ipad and opad based in its block size
     */
    @Override
    public void setKey(byte[] key) throws CryptoException
    {
        // The pads are already fed into the inner digest, so changing the key mid-stream would mix
        // two keys.
        if (started){
            throw new CryptoException("Cannot set key once hashing has begun.");
        }
        // A null key is treated as empty, giving pads of plain 0x36 and 0x5c bytes.
        if (key == null){
            keyValue = new byte[0];
        }
        else if (key.length > blockSize){
            // Keys longer than a block are hashed down first; keys of exactly block size are used
            // as they are.
            keyValue = innerDigest.computeHash(key);
        }
        else{
            keyValue = key.clone();
        }
        // Zeroing first pads short keys out to the block size before the XOR.
        for (int cnt = 0; cnt < blockSize; cnt++)
            opad[cnt] = ipad[cnt] = (byte) 0x00;
        System.arraycopy(keyValue, 0, ipad, 0, keyValue.length);
        System.arraycopy(keyValue, 0, opad, 0, keyValue.length);
        for (int cnt = 0; cnt < blockSize; cnt++){
            ipad[cnt] ^= 0x36;
            opad[cnt] ^= 0x5c;
        }
    }


    /**
     * resets the state of this digest
     */
    @Override
    public void reset() throws CryptoException
    {
        started = false;
        bufferLength = 0;
        innerDigest.reset();
        outerDigest.reset();
    }

    /**
     * Adds the given bytes to the Inner Digest Algorithm
     * @param inbits the source bytes
     * @param offset the offset of the first byte to add
     * @param length the number of bytes to add
    */
    @Override
    protected void hashCore(byte[] inbits, int offset, int length) throws CryptoException
    {
        // The inner digest is seeded with the key-XOR-ipad block only when the first data arrives.
        if (!started) {
            innerDigest.reset();
            innerDigest.transformBlock(ipad, 0, blockSize, ipad, 0);
            buffer = new byte[blockSize];
            started = true;
        }
        int count = 0, len2;
        // Data is collected into whole blocks; a partial block stays buffered until more data or
        // hashFinal.
        while (count < length) {
            len2 = Math.min(buffer.length - bufferLength, length - count);
            System.arraycopy(inbits, offset + count, buffer, bufferLength, len2);
            bufferLength += len2;
            count += len2;
            if (bufferLength == buffer.length) {
                innerDigest.transformBlock(buffer, 0, buffer.length, buffer, 0);
                bufferLength = 0;
            }
        }
    }


    /**
     * Performs Final computation of the digest and returns the value
     * @return the resulting output digest
     */
    @Override
    protected byte[] hashFinal() throws CryptoException
    {
        // The buffer is allocated on the first hashCore call, so finalizing without any data
        // fails.
        innerDigest.transformFinalBlock(buffer, 0, bufferLength);
        bufferLength = 0;
        started = false;
        byte[] tmp = Digests.getHash(innerDigest);
        outerDigest.reset();
        outerDigest.transformBlock(opad, 0, blockSize, opad, 0);
        // The outer hash covers the opad block followed by the inner hash result.
        outerDigest.transformFinalBlock(tmp, 0, tmp.length);
        System.arraycopy(Digests.getHash(outerDigest), 0, hashValue, 0, hashSizeBits/8);
        return hashValue;
    }
}
